/*
 * Parses one courseware entry, or an array of them, from JSON, picking which "lessonItemInfoN"
 * keys to read and which fields they fill by the numeric lessonItemType. resolveData returns null
 * for an entry with no usable type, and resolveDataByList leaves those nulls out, so LessonClass
 * only receives typed entries. The class does not extend Bean, and its SetParams returns null
 * instead of building a request.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课件明细对象
 */

public class LessonClassItem  implements Serializable,RequestDataByList,RequestData {
    
    /**
     * -1 means no usable type; resolveData treats the entry as unusable whether the key was
     * missing, null, or explicitly -1.
     */
    private int type = -1;
    private String webUrl;
    private String u3dUrl;
    private String imgUrl;
    private String contentText;
    private String videoUrl;
    private String tabName;
    private String id;

    /**
     * Defaults to an empty string and only type 2 entries overwrite it, so other types read ""
     * rather than null.
     */
    private String u3dChapter ="";


    @Override
    public Object resolveDataByList(Object jsonObjects) throws Exception {
        JSONArray jsonItems = (JSONArray) jsonObjects;
        List<LessonClassItem> rtn = new ArrayList<>();
        for (int i = 0; i < jsonItems.length(); i++) {
            // getJSONObject throws if an element is not an object; null results are skipped, so an
            // array of three where one entry lacks lessonItemType yields a two-element list.
            LessonClassItem item = (LessonClassItem) new LessonClassItem().resolveData(jsonItems.getJSONObject(i));
            if (item != null) rtn.add(item);
        }
        return rtn;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        // Returns null, not the passed params.
        return null;
    }

    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        // The result reference starts as this and is switched to null below for untyped entries;
        // id and tabName are still written first, but that instance is then not returned.
        LessonClassItem lessonClassItem = this;
        JSONObject data = (JSONObject) jsonObject;
        if(!data.isNull("lessonItemType")) {
            this.type = data.getInt("lessonItemType");
        }

        if(!data.isNull("lessonItemId"))
        {
            this.id = data.getString("lessonItemId");
        }
        if(!data.isNull("lessonItemName"))
            this.tabName= data.getString("lessonItemName");


        // Example: {"lessonItemType":1,"lessonItemInfo1":"a.jpg","lessonItemInfo2":"v.mp4"} gives
        // videoUrl "v.mp4", imgUrl "a.jpg" and contentText null. A type outside 0 to 3, other than
        // -1, reads no info keys but is still returned.
        if(type == -1)
        {
            lessonClassItem =  null;
        }else {
            //0 网页课件 1 视频课件 2 互动课件 3 图文课件
            switch (type)
            {
                case 0://加载网页
                    if(!data.isNull("lessonItemInfo1"))
                        this.webUrl =  data.getString("lessonItemInfo1");
                    break;
                case 1://视频课件
                    if(!data.isNull("lessonItemInfo2"))
                        this.videoUrl =  data.getString("lessonItemInfo2");
                    if(!data.isNull("lessonItemInfo1"))
                        this.imgUrl= data.getString("lessonItemInfo1");
                    if(!data.isNull("lessonItemInfo3"))
                        this.contentText= data.getString("lessonItemInfo3");
                    break;
                case 2://3d课件
                    if(!data.isNull("lessonItemInfo2"))
                        this.u3dUrl =  data.getString("lessonItemInfo2");
                    if(!data.isNull("lessonItemInfo1"))
                        this.imgUrl= data.getString("lessonItemInfo1");
                    if(!data.isNull("lessonItemInfo3"))
                        this.webUrl= data.getString("lessonItemInfo3");
                    if(!data.isNull("lessonItemInfo4"))
                        this.u3dChapter= data.getString("lessonItemInfo4");
                    break;
                // Like type 2 this reads lessonItemInfo2 into u3dUrl, and like type 1 it reads
                // lessonItemInfo3 into contentText.
                case 3://图文课件
                    if(!data.isNull("lessonItemInfo2"))
                        this.u3dUrl =  data.getString("lessonItemInfo2");
                    if(!data.isNull("lessonItemInfo1"))
                        this.imgUrl= data.getString("lessonItemInfo1");
                    if(!data.isNull("lessonItemInfo3"))
                        this.contentText= data.getString("lessonItemInfo3");
                    break;
            }
        }

        return lessonClassItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getU3dUrl() {
        return u3dUrl;
    }

    public void setU3dUrl(String u3dUrl) {
        this.u3dUrl = u3dUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getU3dChapter() {
        return u3dChapter;
    }

    public void setU3dChapter(String u3dChapter) {
        this.u3dChapter = u3dChapter;
    }
}
