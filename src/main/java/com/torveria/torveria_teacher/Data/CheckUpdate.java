/*
 * Turns an update-check response into one bean and builds the request that sends the current
 * version. resolveData fills only the fields that are present and non-null in the JSON. Any
 * non-empty object marks haveUpdate as true. A null, non-object or empty response leaves the
 * defaults, which means no update.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

public class CheckUpdate extends Bean implements RequestData{

    /**
     * Defaults to the empty string rather than null, so getVersion is never null when the response
     * has no "version".
     */
    private String version = "";
    private String upPage;
    private String dowUrl;
    private String fileKey;
    private String upInfo;
    /**
     * Stays false unless resolveData receives a non-empty JSONObject.
     */
    private boolean haveUpdate = false;
    private long fileLenght;
    private boolean isForce = false;
    @Override
    public Object resolveData(Object o) throws Exception {
        // An object with at least one key counts as an update even if it holds none of the fields
        // read below. For example, {"x":1} sets haveUpdate to true and leaves every other field as
        // it was.
        if(o != null && o instanceof JSONObject && ((JSONObject) o).length() != 0) {
            JSONObject jsonObject = (JSONObject) o;
            if(!jsonObject.isNull("version"))
                this.setVersion(jsonObject.getString("version"));
            if(!jsonObject.isNull("upPage"))
                this.setUpPage(jsonObject.getString("upPage"));
            if(!jsonObject.isNull("dowUrl"))
                this.setDowUrl(jsonObject.getString("dowUrl"));
            if(!jsonObject.isNull("fileKey"))
                this.setFileKey(jsonObject.getString("fileKey"));
            if(!jsonObject.isNull("upInfo"))
                this.setUpInfo(jsonObject.getString("upInfo"));
            // fileLenght and isForce are read only as a pair. If either key is missing or null,
            // both keep their defaults of 0 and false.
            if(!jsonObject.isNull("fileLenght") && !jsonObject.isNull("isForce")) {
				this.setFileLenght(jsonObject.getLong("fileLenght"));
				String _isForce = jsonObject.getString("isForce");
				// Only the exact text "1" forces the update. getString turns a JSON number 1 into
				// "1" as well, while "0", "true" or any other value gives false.
				this.setForce(StringManagerUtil.equal(_isForce, "1"));
            }
            this.setHaveUpdate(true);
        }
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        // Needs at least one string, the current version. An empty varargs array throws
        // ArrayIndexOutOfBoundsException, and i is ignored.
        requestParams.put("version", strings[0]);
        return requestParams;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpPage() {
        return upPage;
    }

    public void setUpPage(String upPage) {
        this.upPage = upPage;
    }

    public String getDowUrl() {
        return dowUrl;
    }

    public void setDowUrl(String dowUrl) {
        this.dowUrl = dowUrl;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getUpInfo() {
        return upInfo;
    }

    public void setUpInfo(String upInfo) {
        this.upInfo = upInfo;
    }

    public boolean isHaveUpdate() {
        return haveUpdate;
    }

    public void setHaveUpdate(boolean haveUpdate) {
        this.haveUpdate = haveUpdate;
    }

    public long getFileLenght() {
        return fileLenght;
    }

    public void setFileLenght(long fileLenght) {
        this.fileLenght = fileLenght;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }
}
