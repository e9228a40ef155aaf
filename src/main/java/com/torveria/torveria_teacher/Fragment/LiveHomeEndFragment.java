/*
 * Shows the end-of-broadcast screen. onCreateView binds a back button and two text views, and
 * initData fills them from the arguments built by getArgumentsData. initData then sends a
 * "live_home_getTotalCount" request. When that request returns a non-null totalCount, it
 * overwrites the people count taken from the arguments, so the argument value only shows until the
 * server answers. The request reads the token from the shared ApplicationData live-home detail, so
 * that must already be set when this fragment is created.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHomeEndFragment extends Fragment
{
    private Button back;
    private TextView livepeoplecount,livetime;
    /**
     * Room id read from the arguments and sent as the "liveHomeId" request parameter; it stays
     * null when no arguments were set.
     */
    private String liveHomeId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_live_home_end,container,false);
        back = (Button) view.findViewById(R.id.back);
        livepeoplecount = (TextView) view.findViewById(R.id.live_people_count);
        livetime = (TextView) view.findViewById(R.id.live_time);
        // initData must run after the findViewById calls above, because it writes to these views
        // and sets the back listener.
        initData();
        return view;
    }
    private void initData()
    {
        Bundle bundle = getArguments();
        //数据初始化
        if (bundle != null)
        {
            String time = bundle.getString("time");
            String count = bundle.getString("peopleCount");
            liveHomeId = bundle.getString("liveHomeId");
            livetime.setText(StringManagerUtil.CheckEmpty(time));
            livepeoplecount.setText(StringManagerUtil.CheckEmpty(count));
        }
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back ends the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        RequestParams requestParams = new ParamsBuilder(getActivity()).setMethod("live_home_getTotalCount").build();
        requestParams.put("token",ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("liveHomeId",liveHomeId);
        // A null data model makes resolveFinish receive the raw JSONObject that is cast below.
        ResolveDataHelperLib helperLib = new ResolveDataHelperNoAlertLib(getActivity(),null,requestParams);
        helperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object Data)
            {
                JSONObject data = (JSONObject) Data;
                // Skips both a missing key and a JSON null, so the count from the arguments stays
                // on screen.
                if (!data.isNull("totalCount"))
                {
                    try
                    {
                        String totalCount = data.getString("totalCount");
                        livepeoplecount.setText(StringManagerUtil.CheckEmpty(totalCount));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error)
            {

            }
        });
        helperLib.setUrlType(1);
        // Sends the request with the token and room id put into requestParams above; the result
        // arrives through the listener set earlier.
        helperLib.StartGetData();
    }

    /**
     * Builds the arguments read by initData; these keys must match the getString keys used there.
     */
    public static Bundle getArgumentsData(String time,String peopleCount,String liveHomeId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("time",time);
        bundle.putString("peopleCount",peopleCount);
        bundle.putString("liveHomeId",liveHomeId);
        return bundle;
    }

}
