/*
 * Describes a server point. It parses one JSON object or an array of them, persists a single
 * chosen entry in the private SharedPreferences file "server", and builds province and city
 * request parameters. saveServer writes every field except isCurrent, plus a "haveSave" flag.
 * getSaveServer rebuilds an instance only when that flag is set, and clearSaveServer wipes the
 * file so the next read returns null. resolveData fills this instance in place and returns null
 * for an empty object, and resolveDataByList collects one fresh instance per array element.
 */
package com.torveria.torveria_teacher.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器数据
 */
public class ServerData extends Bean implements Serializable,RequestData,RequestDataByList{
    /**
     * The string fields start as "", so getters return an empty string rather than null when the
     * JSON lacks a key; serverType alone starts as null.
     */
    private String serverKey = "";
    private String serverHome = "";
    private String serverName = "";
    private String serverContacts = "";
    private String serverPhone = "";
    private String serverImg = "";
    private String serverProvince = "";
    private String serverCity = "";
    private String serverType ;
    /**
     * Not parsed from JSON and not persisted; only setCurrent changes it.
     */
    private boolean isCurrent = false;

    public String getServerContacts() {
        return serverContacts;
    }

    public void setServerContacts(String serverContacts) {
        this.serverContacts = serverContacts;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }

    public String getServerImg() {
        return serverImg;
    }

    public void setServerImg(String serverImg) {
        this.serverImg = serverImg;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getServerHome() {
        return serverHome;
    }

    public void setServerHome(String serverHome) {
        this.serverHome = serverHome;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerProvince() {
        return serverProvince;
    }

    public void setServerProvince(String serverProvince) {
        this.serverProvince = serverProvince;
    }

    public String getServerCity() {
        return serverCity;
    }

    public void setServerCity(String serverCity) {
        this.serverCity = serverCity;
    }

    /**
     * 保存数据
     * @param context  上下文
     * @param serverData  服务点实体类
     */
    public static void saveServer(Context context,ServerData serverData){
        SharedPreferences preferences = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        // getSaveServer checks this flag; without it, the saved values would be ignored.
        edit.putBoolean("haveSave",true);
        edit.putString("serverKey",serverData.getServerKey());
        edit.putString("serverHome",serverData.getServerHome());
        edit.putString("serverName",serverData.getServerName());
        edit.putString("serverContacts",serverData.getServerContacts());
        edit.putString("serverPhone",serverData.getServerPhone());
        edit.putString("serverImg",serverData.getServerImg());
        edit.putString("serverProvince",serverData.getServerProvince());
        edit.putString("serverCity",serverData.getServerCity());
        // serverType may be null; putString with null removes the key, so it reads back as "".
        edit.putString("serverType",serverData.getServerType());
        // apply writes to disk asynchronously, but later reads through SharedPreferences in the
        // same process already see the new values.
        edit.apply();
    }

    /**
     * 获取 保存的 服务点信息
     * @param context  上下文
     * @return ServerData
     */
    public static ServerData getSaveServer(Context context){
        ServerData serverData = null;
        SharedPreferences preferences = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        // With no saved flag (never saved, or cleared), the method returns null, so callers must
        // handle null.
        boolean haveSave = preferences.getBoolean("haveSave", false);
        if(haveSave){
            serverData = new ServerData();
            serverData.setServerCity(preferences.getString("serverCity",""));
            serverData.setServerContacts(preferences.getString("serverContacts",""));
            serverData.setServerHome(preferences.getString("serverHome",""));
            serverData.setServerImg(preferences.getString("serverImg",""));
            serverData.setServerKey(preferences.getString("serverKey",""));
            serverData.setServerName(preferences.getString("serverName",""));
            serverData.setServerPhone(preferences.getString("serverPhone",""));
            serverData.setServerProvince(preferences.getString("serverProvince",""));
            // Every key falls back to "", so a restored entry always has non-null strings, and
            // isCurrent is false.
            serverData.setServerType(preferences.getString("serverType",""));
        }
        return serverData;
    }

    public static void clearSaveServer(Context context){
        SharedPreferences preferences = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Removes all keys in the file, including "haveSave".
        edit.clear();
        edit.apply();
    }

    @Override
    public Object resolveData(Object o) throws Exception {
        ServerData serverData = null;
        JSONObject jsonObject = (JSONObject) o;
        // An empty object returns null and leaves this instance untouched; a non-empty one returns
        // this with the present keys applied.
        if(jsonObject.length() != 0){
            serverData = this;
            if(!jsonObject.isNull("serverKey")){
                serverKey = jsonObject.getString("serverKey");
            }
            if(!jsonObject.isNull("serverHome")){
                serverHome = jsonObject.getString("serverHome");
                serverHome = serverHome.replaceAll("http://","");
                if(serverHome.endsWith("/")){
                    serverHome = serverHome.substring(0,serverHome.length()-1);
                }
            }
            if(!jsonObject.isNull("serverName")){
                serverName = jsonObject.getString("serverName");
            }
            if(!jsonObject.isNull("serverContacts")){
                serverContacts = jsonObject.getString("serverContacts");
            }
            if(!jsonObject.isNull("serverPhone")){
                serverPhone = jsonObject.getString("serverPhone");
            }
            if(!jsonObject.isNull("serverImg")){
                serverImg = jsonObject.getString("serverImg");
            }
            if(!jsonObject.isNull("serverProvince")){
                serverProvince = jsonObject.getString("serverProvince");
            }
            if(!jsonObject.isNull("serverCity")){
                serverCity = jsonObject.getString("serverCity");
            }
            if(!jsonObject.isNull("serverType")){
                serverType = jsonObject.getString("serverType");
            }
        }
        return serverData;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        // strings[0] is sent as "province" and strings[1] as "city"; at least two strings are
        // needed.
        requestParams.put("province",strings[0]);
        requestParams.put("city",strings[1]);

        return requestParams;
    }

    @Override
    public Object resolveDataByList(Object o) throws Exception {
        JSONArray jsonArray = (JSONArray) o;
        List<ServerData> list = new ArrayList<>();
        // Each element gets a new instance, so an empty JSON object in the array adds a null entry
        // to the list.
        for(int i= 0;i<jsonArray.length();i++){
            ServerData serverData = new ServerData();
            list.add((ServerData) serverData.resolveData(jsonArray.get(i)));
        }
        return list;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
}
