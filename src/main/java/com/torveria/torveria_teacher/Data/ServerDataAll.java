/*
 * Parses a response that carries an optional location and a list of server entries, and builds a
 * two-key request. resolveData hands the same top-level object to Location and the "serverList"
 * array to ServerData.resolveDataByList, then returns this instance.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerDataAll extends Bean implements Serializable,RequestData{
    private Location location;
    /**
     * Starts as an empty list, so it is non-null unless setServerDataList is given null.
     */
    private List<ServerData> serverDataList = new ArrayList<>();

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<ServerData> getServerDataList() {
        return serverDataList;
    }

    public void setServerDataList(List<ServerData> serverDataList) {
        this.serverDataList = serverDataList;
    }

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        // Location is parsed only when both "provinceName" and "cityName" are present and
        // non-null; otherwise location keeps its current value.
        if(!jsonObject.isNull("provinceName") && !jsonObject.isNull("cityName")){
            location = (Location) new Location().resolveData(jsonObject);
        }

        if(!jsonObject.isNull("serverList")){
            // Entries built from empty objects in the array come back as null.
            serverDataList = (List<ServerData>) new ServerData().resolveDataByList(jsonObject.getJSONArray("serverList"));
        }

        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        requestParams.put("m",strings[0]);
        requestParams.put("serverName",strings[1]);
        return requestParams;
    }
}
