/*
 * Tracks whether the device is on Wi-Fi, mobile data or no network, and reports changes between
 * those three states to a listener. The constructor takes a first reading. startWatch registers a
 * receiver for connectivity broadcasts, and each broadcast takes a new reading and compares it
 * with the one held in currentConnectState, the only state the constructor and receiver share. The
 * static checks scan every network the ConnectivityManager lists and can be used without an
 * instance. Pair startWatch and stopWatch on the same instance, since both use the context given
 * at construction.
 */
package com.torveria.lzclib.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络监听器
 */
public class NetWatchdog {

    /**
     * At most one callback fires per broadcast, chosen from the old and new state, and none fires
     * when the state is unchanged.
     */
    public interface NetChangeListener{
        void onMobileToWifi();
        void onWifiToMobile();
        void onNetDisconnected();
        /**
         * Receives Wifi or Mobile, never None, because it is only called when leaving None.
         */
        void onNetConnect(ConnectState state);
    }

    public enum ConnectState{
        Wifi,
        Mobile,
        None
    }

    private NetChangeListener listener;

    private Context context;
    /**
     * Holds the last reading; the receiver compares against it to decide which callback, if any,
     * to fire.
     */
    private ConnectState currentConnectState = ConnectState.None;

    private IntentFilter filter;

    public NetWatchdog(Context context) {
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context = context;

        // Mobile is tested first, so when both Wi-Fi and mobile report CONNECTED the state is
        // Mobile. The receiver uses the same order, so readings stay comparable.
        if(isMobileConnect(context)){
            currentConnectState = ConnectState.Mobile;
        }else if(isWifiConnect(context)){
            currentConnectState = ConnectState.Wifi;
        }else{
            currentConnectState = ConnectState.None;
        }
    }

    public static boolean hasNet(Context context){
        // True when either transport reports CONNECTED; the order does not matter here since only
        // a yes or no is returned.
        return isWifiConnect(context) || isMobileConnect(context);
    }

    public static boolean isWifiConnect(Context context) {
        boolean isConnect=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取WIFI连接的信息
        NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
        Network[] networks = connectivityManager.getAllNetworks();
        // If several Wi-Fi networks are listed, the last one's state wins. With none listed,
        // wifiState stays UNKNOWN and the method returns false.
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiState = networkInfo.getState();
            }
        }
        if (wifiState != NetworkInfo.State.CONNECTED) {
            isConnect = false;
        }else{
            isConnect = true;
        }
        return isConnect;
    }

    public static boolean isMobileConnect(Context context) {
        boolean isConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取GPRS连接的信息
        NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;


        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // Same scan as for Wi-Fi but for TYPE_MOBILE; only CONNECTED counts, so CONNECTING or
            // SUSPENDED give false.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileState = networkInfo.getState();
            }
        }

        if (mobileState == NetworkInfo.State.CONNECTED) {
            isConnect = true;
        }else{
            isConnect = false;
        }
        return isConnect;
    }

    /**
     * 判断网络是否属于快速数据网络
     * @param subType
     * @return
     */
    private static boolean isFastMobileNetwork(int subType) {
        // Maps a TelephonyManager network subtype to true for the faster listed ones. Any subtype
        // not listed here falls to default and yields false.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    /**
     *  注册网络监听器
     * @param l
     */
    public void setNetChangeListener(NetChangeListener l){
        listener = l;
    }

    /**
     * 启动网络监听器
     */
    public void startWatch(){
        try{
            // If registering throws, the error is printed and watching simply does not start.
            context.registerReceiver(receiver, filter);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 停止网络监听器
     */
    public void stopWatch(){
        try {
            // Unregistering a receiver that is not registered, for example calling stopWatch twice
            // or before startWatch, throws IllegalArgumentException, which is caught here.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The state is updated even when no listener is set, so a listener added later only
            // sees changes after that point.
            ConnectState lastState = currentConnectState;
            // Uses the stored context rather than the broadcast's, so readings come from the same
            // context as the constructor's.
            if(isMobileConnect(NetWatchdog.this.context)){
                currentConnectState = ConnectState.Mobile;
            }else if(isWifiConnect(NetWatchdog.this.context)){
                currentConnectState = ConnectState.Wifi;
            }else{
                currentConnectState = ConnectState.None;
            }

            if(listener != null && currentConnectState != lastState){
                // Example: Wifi to Mobile calls onWifiToMobile, Wifi or Mobile to None calls
                // onNetDisconnected, and None to Mobile calls onNetConnect(Mobile). Each of the
                // six possible changes between the three states reaches exactly one branch.
                if(currentConnectState == ConnectState.Mobile && lastState == ConnectState.Wifi){
                    listener.onWifiToMobile();
                }else if(currentConnectState == ConnectState.Wifi && lastState == ConnectState.Mobile){
                    listener.onMobileToWifi();
                }else if(currentConnectState == ConnectState.None){
                    listener.onNetDisconnected();
                }else if(lastState == ConnectState.None && (currentConnectState == ConnectState.Wifi || currentConnectState == ConnectState.Mobile)){
                    listener.onNetConnect(currentConnectState);
                }
            }
        }
    };
}
