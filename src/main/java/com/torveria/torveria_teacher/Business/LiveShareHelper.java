/*
 * Builds ShareFacade.ShareData for three cases: the user's own live room, another user's live
 * room, and a replay. Each sets the text-and-image type, the app name, and a title and content
 * taken from string resources with formatted arguments. Each also sets the room or replay web URL,
 * the app icon as the small image, and a logo path under the public server domain.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;

import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.R;

public class LiveShareHelper {

    /**
     * For the user's own room, the title is formatted with the room owner's user name and the
     * content with the room name.
     */
    public static ShareFacade.ShareData getMineLiveShareData(Context context, LiveHomeDetail liveHomeDetail) {
        ShareFacade.ShareData shareData = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG,
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.liveHomeShareTitle,
                        liveHomeDetail.getLiveUser().getUserName()));
        shareData.shareContent = context.getResources().getString(R.string.liveHomeShareContent,
                liveHomeDetail.getLiveHome().getLiveHomeName());
        shareData.shareUrl = liveHomeDetail.getLiveHome().getLiveHomeWebUrl();
        shareData.smallImgRes = R.drawable.ico;
        // The image path is rebuilt from the current public domain on each call, so a domain
        // change applies to the next share.
        shareData.shareImgPath = ApplicationData.getPublicServerDomain() + "/uploads/appupdate/app_logo1.0.png";
        return shareData;
    }

    /**
     * For another user's room, the title is a fixed resource string and only the content takes the
     * room name.
     */
    public static ShareFacade.ShareData getOtherLiveShareData(Context context, LiveHomeDetail liveHomeDetail) {
        ShareFacade.ShareData shareData = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG,
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.liveHomeOtherShareTitle));
        shareData.shareContent = context.getResources().getString(R.string.liveHomeOtherContent,
                liveHomeDetail.getLiveHome().getLiveHomeName());
        shareData.shareUrl = liveHomeDetail.getLiveHome().getLiveHomeWebUrl();
        shareData.smallImgRes = R.drawable.ico;
        shareData.shareImgPath = ApplicationData.getPublicServerDomain() + "/uploads/appupdate/app_logo1.0.png";
        return shareData;
    }

    /**
     * For a replay, the content takes two arguments in order: the replay detail's user name, then
     * the replay name. The resource format therefore needs two placeholders.
     */
    public static ShareFacade.ShareData getReplayShareData(Context context, LiveReplayDetail liveReplayDetail){
        ShareFacade.ShareData shareData = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG,
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.liveOtherReplayTitle));
        shareData.shareContent = context.getResources().getString(R.string.liveOtherReplayContext,
                liveReplayDetail.getLiveUser().getUserName(),
                liveReplayDetail.getLiveReplay().getLiveReplayName());
        shareData.shareUrl = liveReplayDetail.getLiveReplay().getLiveReplayWebUrl();
        shareData.smallImgRes = R.drawable.ico;
        shareData.shareImgPath = ApplicationData.getPublicServerDomain()+"/uploads/appupdate/app_logo1.0.png";
        return shareData;
    }
}
