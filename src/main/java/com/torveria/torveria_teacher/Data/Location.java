/*
 * A province and city pair, read from a server JSON object by resolveData and exposed through
 * plain getters and setters.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 位置: the province and city the server list call reports (provinceName, cityName).
 */
@SuppressWarnings("serial")
public class Location extends Bean implements Serializable {
    private String province;
    private String city;

    /**
     * Absent or null keys leave the field as it was.
     */
    @Override
    public Object resolveData(Object jsonData) throws Exception {
        JSONObject json = (JSONObject) jsonData;
        // isNull is true both for a missing key and for a JSON null, so in either case the old
        // value survives. One instance can therefore be filled from several partial objects.
        if (!json.isNull("provinceName"))
            province = json.getString("provinceName");
        if (!json.isNull("cityName"))
            city = json.getString("cityName");
        // Returns this, so the caller can cast the result straight back to Location.
        return this;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
