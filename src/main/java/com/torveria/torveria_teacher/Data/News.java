/*
 * Builds news items from JSON, either one object or a whole array. Each item's numeric type picks
 * an entry from the two static arrays for its label and color. The publish date is turned into
 * display text by CircleUntil.calcLastTime.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.CircleUntil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends Bean implements RequestDataByList, RequestData {

    /**
     * typeNames and colorRes are parallel arrays, indexed by type. resolveData only ever produces
     * 0, 1 or 2, which stays inside both. setType does not check its argument.
     */
    public static String[] typeNames={"校园文化","政策法规","足球文化"};

    public static int[] colorRes={R.color.news_type1,R.color.news_type2,R.color.news_type3};

    private int type = 0;

    /**
     * publicTime starts as "", so getPublicTime returns empty text rather than null when no date
     * was parsed.
     */
    private String id, sendUserName, title, img, publicTime = "", contentUrl;

    @Override
    public Object resolveDataByList(Object jSON) throws Exception {
        List<News> list = new ArrayList<News>();
        JSONArray jsonArray = (JSONArray) jSON;
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add((News) new News().resolveData(jsonArray.get(i)));
        }
        return list;
    }

    /**
     * Ignores index and reads five values in the order the keys are put.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        mRequestParams.put("token", value[0]);
        mRequestParams.put("pageNum", value[1]);
        mRequestParams.put("pageData", value[2]);
        mRequestParams.put("type", value[3]);
        mRequestParams.put("title", value[4]);
        return mRequestParams;
    }

    @Override
    public Object resolveData(Object data) throws Exception {
        JSONObject jsonObject = ((JSONObject) data);
        // Maps "0" to 0 and "1" to 1. Anything else, such as "2" or "7", becomes 2, so type never
        // leaves the array range.
        if (!jsonObject.isNull("dynamicType")) {
            String str = jsonObject.getString("dynamicType");
            type = str.equals("0") ? 0 : (str.equals("1") ? 1 : 2);
        }
        if (!jsonObject.isNull("userName"))
            sendUserName = jsonObject.getString("userName");
        if (!jsonObject.isNull("dynamicTitle"))
            title = jsonObject.getString("dynamicTitle");
        if (!jsonObject.isNull("dynamicImage"))
            img = jsonObject.getString("dynamicImage");
        if (!jsonObject.isNull("dynamicPublishTime")) {
            String date = jsonObject.getString("dynamicPublishTime");
            // Parses only the leading year-month-day. DateFormat.parse stops at the end of the
            // pattern, so any trailing text, such as a time of day, is ignored. The result is
            // midnight of that day in the default time zone.
            if (!StringManagerUtil.CheckNull(date)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    // calcLastTime receives the epoch milliseconds of the parsed day.
                    publicTime = CircleUntil.calcLastTime(simpleDateFormat.parse(date).getTime(), 3);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!jsonObject.isNull("contentUrl"))
            contentUrl = jsonObject.getString("contentUrl");
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
