/*
 * Holds a team id, a name and a local selection flag. Teams are parsed from JSON objects one at a
 * time or from a JSON array into a list. The class also builds the parameters for a paged team
 * search.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Team extends Bean implements RequestData, RequestDataByList {
    private String teamId;
    private String teamName;
    /**
     * Selection is UI state only; resolveData never sets it, so parsed teams start unselected.
     */
    private boolean select;

    public Team(String teamId, String teamName) {//有参构造函数
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public Team() {//无参构造函数

    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public Object resolveData(Object nodeList) throws Exception {
        JSONObject jsonObject=(JSONObject)nodeList;
        // Absent or JSON-null keys leave the current value unchanged, so on a fresh Team the field
        // stays null.
        if(!jsonObject.isNull("teamId")){
            this.teamId=jsonObject.getString("teamId");
        }
        if(!jsonObject.isNull("teamName")){
            this.teamName=jsonObject.getString("teamName");
        }
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int requestFlag, String... args) throws Exception {
        // Expects at least five args in this order and ignores requestFlag; with fewer args it
        // throws ArrayIndexOutOfBoundsException.
        params.put("token", args[0]);
        params.put("pageNum",args[1]);
        params.put("pageData", args[2]);
        params.put("schoolId", args[3]);
        params.put("className",args[4]);
        return params;
    }

    @Override
    public Object resolveDataByList(Object nodeList) throws Exception {
        JSONArray jsonArray=(JSONArray)nodeList;
        List<Team> teamList=new ArrayList<>();
        for(int i=0;i<jsonArray.length();i++){
            // Each element gets its own new Team, so entries never share state; an empty array
            // gives an empty list.
            teamList.add((Team)new Team().resolveData(jsonArray.get(i)));
        }
        return teamList;
    }
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
