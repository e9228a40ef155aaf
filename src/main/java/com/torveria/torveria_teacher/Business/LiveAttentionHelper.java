/*
 * Keeps a follow button in step with a live user's follow flag and sends each change to the
 * server. The constructor draws the starting state and routes clicks to requestAttention. That
 * method flips the flag on the shared LiveUser first, redraws the button, then sends the request.
 * A failure flips the flag back; a success posts an EventBusAttentionMsg so other screens can
 * update.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;

import org.greenrobot.eventbus.EventBus;

public class LiveAttentionHelper {
    private TextView attentionView;
    private LiveUser liveUser;
    private Context context;

    public LiveAttentionHelper(Context context, TextView attentionView, LiveUser liveUser) {
        this.attentionView = attentionView;
        this.liveUser = liveUser;
        this.context = context;
        // Only the followed state is drawn here; the not-followed look is whatever the view starts
        // with.
        if (liveUser.isLiveUserAttention()) {
            setAttentionState(true);
        }
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAttention();
            }
        });
    }

    private void requestAttention() {
        // Earlier requests tagged attention are cancelled first, so rapid taps do not leave
        // several change requests in flight.
        HttpUtil.cancelAllHttpRequest("attention");
        liveUser.setLiveUserAttention(!liveUser.isLiveUserAttention());
        setAttentionState(liveUser.isLiveUserAttention());
        RequestParams requestParams = new ParamsBuilder(context).setMethod("live_change_attention").build();
        // The token belongs to the signed-in account held in ApplicationData, not to the user
        // being followed.
        requestParams.put("token",ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("beHandleUserId", liveUser.getUserLiveId());
        requestParams.put("attention", liveUser.isLiveUserAttention() ? "0" : "1");

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context,null,requestParams);
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setTAG("attention");
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object entityData) {
                EventBus.getDefault().post(new EventBusAttentionMsg(liveUser.getUserLiveId(), liveUser.isLiveUserAttention()));
            }

            @Override
            public void onFail(String errorCode) {
                // Undoes the early flip so the flag and the button return to their state before
                // the tap.
                liveUser.setLiveUserAttention(!liveUser.isLiveUserAttention());
                setAttentionState(liveUser.isLiveUserAttention());
            }
        });
        resolveDataHelperLib.StartGetData();

    }

    /**
     * Level 1 means followed and level 0 means not followed on the background drawable;
     * invalidateSelf makes it redraw.
     */
    public void setAttentionState(boolean attention) {
        Drawable drawable = attentionView.getBackground();
        drawable.setLevel(attention ? 1 : 0);
        drawable.invalidateSelf();
        attentionView.setText(attention ? "已关注" : "关注");
    }


}
