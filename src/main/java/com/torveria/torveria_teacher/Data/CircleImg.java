/*
 * Holds one image's URL, pixel size and rotation, parsed from JSON either singly or as an array.
 * Numeric fields are read as text and kept only if StringManagerUtil.VerifyNumber accepts them;
 * otherwise they stay 0. isZero lets callers detect an unknown size. CircleTypeImg uses the array
 * form, and CircleTypeVideo uses the single form for a cover image.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleImg implements RequestData, RequestDataByList, Serializable {

    private String ImgUrl;
    private int imgWidth = 0;
    private int imgHeight = 0;
    private int rotate = 0;

    /**
     * Sets width and height to 0, the same values as their initializers; rotate also starts at 0.
     */
    public CircleImg() {
        imgWidth = 0;
        imgHeight = 0;
    }

    /**
     * 判断宽或高是否为0
     */
    public boolean isZero() {
        return imgHeight == 0 || imgWidth == 0;
    }

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        // The URL key is "ImgUrl" with a capital I, matching the field name.
        if(!jsonObject.isNull("ImgUrl"))
            this.setImgUrl(jsonObject.getString("ImgUrl"));
        // getString also returns JSON numbers as text, so both 640 and "640" pass. A value that
        // fails VerifyNumber, such as "abc", leaves the width at 0 instead of throwing.
        if(!jsonObject.isNull("imgWidth")) {
            String imgWidth = jsonObject.getString("imgWidth");
            if(StringManagerUtil.VerifyNumber(imgWidth)) {
                this.setImgWidth(Integer.valueOf(imgWidth));
            }
        }
        if(!jsonObject.isNull("imgHeight")) {
            String imgHeight = jsonObject.getString("imgHeight");
            if(StringManagerUtil.VerifyNumber(imgHeight)) {
                this.setImgHeight(Integer.valueOf(imgHeight));
            }
        }
        // The rotation is read from "imgRotate" and stored in rotate, with the same 0 fallback as
        // the size fields.
        if(!jsonObject.isNull("imgRotate")) {
            String rotate = jsonObject.getString("imgRotate");
            if(StringManagerUtil.VerifyNumber(rotate)) {
                this.setRotate(Integer.valueOf(rotate));
            }
        }
        return this;
    }

    @Override
    public Object resolveDataByList(Object o) throws Exception {
        JSONArray jsonArray = (JSONArray) o;
        List<CircleImg> circleImgs = new ArrayList<CircleImg>();
        for(int i = 0;i < jsonArray.length();i++) {
            circleImgs.add((CircleImg) new CircleImg().resolveData(jsonArray.getJSONObject(i)));
        }
        return circleImgs;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        // Image records send no request params; the input is returned untouched.
        return requestParams;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
