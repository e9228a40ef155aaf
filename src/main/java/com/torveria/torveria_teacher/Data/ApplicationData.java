/*
 * Holds app-wide state in static fields. The login wrapper, server data and home detail are cached
 * in memory and also saved with LzcDbHelper under fixed keys. The IP and GPS locations live only
 * in memory. Each persisted getter reloads from storage when its cached field is empty, so
 * applicationContext must be assigned before the first getter or setter runs. The class also
 * exposes fixed server addresses and an activity counter.
 */
package com.torveria.torveria_teacher.Data;

import android.content.Context;

import com.torveria.lzclib.Helper.LzcDbHelper;

public class ApplicationData {

    /**
     * Passed to every LzcDbHelper load and save below. Nothing in this class assigns it, so it has
     * to be set from outside first.
     */
    public static Context applicationContext;

    //用户登陆信息
    private static UserWrapper userWrapper = null;

    public static UserWrapper getUserWrapper() {
        // Reloads not only when nothing is cached but also when the cached wrapper has no token. A
        // wrapper set without a token is therefore replaced, on the next read, by whatever is
        // stored under "userWrapper".
        if(userWrapper == null || userWrapper.getToken() == null)
            userWrapper = (UserWrapper) LzcDbHelper.getSerializableFromDB(applicationContext, "userWrapper");
        return userWrapper;
    }

    public static void setUserWrapper(UserWrapper userWrapper) {
        ApplicationData.userWrapper = userWrapper;
        // A null argument clears only the in-memory field and leaves the stored copy, so the next
        // getUserWrapper call loads the stored wrapper again.
        if(userWrapper != null) {
            // clearJsonData is called on the caller's own object before it is saved, so the
            // caller's instance is changed as well.
            userWrapper.clearJsonData();
            LzcDbHelper.saveDataToDB(applicationContext, userWrapper, "userWrapper");
        }
    }

    //服务器信息
    private static ServerData serverData = null;

    public static ServerData getServerData() {
        if(serverData == null)
            serverData = (ServerData) LzcDbHelper.getSerializableFromDB(applicationContext, "serverData");
        return serverData;
    }

    public static void setServerData(ServerData serverData) {
        ApplicationData.serverData = serverData;
        // Same rule as the user wrapper: null empties the cache but keeps the stored copy, which
        // getServerData then reloads.
        if(serverData != null)
            LzcDbHelper.saveDataToDB(applicationContext, serverData, "serverData");
    }

    //主界面数据信息
    private static LiveHomeDetail liveHomeDetail = null;

    public static LiveHomeDetail getLiveHomeDetail() {
        if(liveHomeDetail == null)
            liveHomeDetail = (LiveHomeDetail) LzcDbHelper.getSerializableFromDB(applicationContext, "liveHomeDetail");
        return liveHomeDetail;
    }

    public static void setLiveHomeDetail(LiveHomeDetail liveHomeDetail) {
        ApplicationData.liveHomeDetail = liveHomeDetail;
        if(liveHomeDetail != null)
            LzcDbHelper.saveDataToDB(applicationContext, liveHomeDetail, "liveHomeDetail");
    }

    //IP地址
    private static Location IpLocation = null;

    /**
     * The IP and GPS locations are never saved, so they are null again whenever the process
     * restarts until something sets them.
     */
    public static Location getIpLocation() {
        return IpLocation;
    }

    public static void setIpLocation(Location ipLocation) {
        IpLocation = ipLocation;
    }

    //Gps地址
    private static Location GpsLocation = null;

    public static Location getGpsLocation() {
        return GpsLocation;
    }

    public static void setGpsLocation(Location gpsLocation) {
        GpsLocation = gpsLocation;
    }

    private static final String publicServerHome = "http://sync.app.example/school_server_api.mpl",
            publicServerDomain = "http://sync.app.example";

    /**
     * Public constant, unlike the two addresses above, which are private and read through getters.
     */
    public static final String CDNServerHome = "http://rescdn.app.example/uploads/video_library/video/";

    public static String getPublicServerHome() {
        return publicServerHome;
    }

    public static String getPublicServerDomain() {
        return publicServerDomain;
    }

    /**
     * Public, mutable and static; nothing in this class reads or changes it.
     */
    public static int activityActiveCount = 0;
}
