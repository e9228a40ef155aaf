/*
 * Builds and posts one request, then turns the JSON reply into a result for the listener. Callers
 * construct the helper, set the listener and options, and then call StartGetData. The setters must
 * come before that call, because it reads the fields while building the request and again when the
 * reply arrives. StartGetData lets the data object fill params, adds a sign field, picks the
 * address in getUrl, and in the callback checks status and hands the payload to the data object's
 * parser. Every failure, whether from filling params, parsing or the transport, goes through fail,
 * which subclasses can silence by overriding showFailure.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;

import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataBase;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one server call and hands its reply, parsed by the data object, to the listener on the
 * main thread. The call goes to the chosen school server unless setUrlType(1) picks the live
 * server or setRequestHTTP names the endpoint. The reply is {"status":1,"msg":"","data":...};
 * any other status is a failure whose msg is shown to the user.
 */
public class ResolveDataHelperLib {
    protected final Context context;
    private final RequestDataBase data;
    private final RequestParams params;
    private onResolveDataFinish onResolveDataFinish;
    private int requestFlag;
    private int dateType;
    private int urlType;
    private String requestHTTP;
    private String tag;
    /**
     * Defaults to true, so every request is signed unless a caller turns it off.
     */
    private boolean needSignAndVerify = true;

    public ResolveDataHelperLib(Context context, RequestDataBase data, RequestParams params) {
        this.context = context;
        this.data = data;
        this.params = params;
    }

    public void setOnResolveDataFinish(onResolveDataFinish onResolveDataFinish) {
        this.onResolveDataFinish = onResolveDataFinish;
    }

    public void setRequestFlag(int requestFlag) {
        this.requestFlag = requestFlag;
    }

    /** 1: the payload is a list, parsed by resolveDataByList. */
    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /** 1: the live server. */
    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setRequestHTTP(String requestHTTP) {
        this.requestHTTP = requestHTTP;
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    public void setNeedSignAndVerify(boolean needSignAndVerify) {
        this.needSignAndVerify = needSignAndVerify;
    }

    public static void cancelAllRequest(String tag) {
        HttpUtil.cancelAllHttpRequest(tag);
    }

    public static void cancelAllRequest(Context context) {
        HttpUtil.cancelAllHttpRequest(context);
    }

    /**
     * args go straight to the data object's SetParams along with requestFlag; with no data object,
     * params are posted as given.
     */
    public void StartGetData(String... args) {
        try {
            if (data != null) {
                data.SetParams(params, requestFlag, args);
            }
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        // Signing comes after SetParams so the fields it added are covered; a sign left in params
        // from an earlier call is skipped by sign and overwritten here.
        if (needSignAndVerify) {
            params.put("sign", sign(params));
        }
        HttpUtil.post(context, getUrl(), params, tag, new HttpUtil.ResponseCallBack() {
            @Override
            public void onSuccess(String reply) {
                Object result;
                try {
                    JSONObject json = new JSONObject(reply);
                    // A missing or non-numeric status reads as 0 through optInt, so it counts as a
                    // failure too.
                    if (json.optInt("status") != 1) {
                        fail(json.optString("msg"));
                        return;
                    }
                    // isNull is true for both an absent key and JSON null, so parsers never
                    // receive a null payload.
                    Object payload = json.isNull("data") ? "" : json.get("data");
                    if (data == null) {
                        result = payload;
                    } else if (dateType == 1) {
                        result = ((RequestDataByList) data).resolveDataByList(payload);
                    } else {
                        result = ((RequestData) data).resolveData(payload);
                    }
                } catch (Exception e) {
                    fail(String.valueOf(e.getMessage()));
                    return;
                }
                // The listener runs outside the try, so an exception thrown inside resolveFinish
                // is not turned into a failure.
                if (onResolveDataFinish != null) {
                    onResolveDataFinish.resolveFinish(result);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                fail(error);
            }

            @Override
            public void onUploadProgress(long bytesWritten, long totalSize) {
                // totalSize > 0 avoids dividing by zero when the size is unknown; multiplying
                // before dividing keeps precision, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (onResolveDataFinish != null && totalSize > 0) {
                    onResolveDataFinish.onUpLoadProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onDownloadProgress(long bytesRead, long totalSize) {
                if (onResolveDataFinish != null && totalSize > 0) {
                    onResolveDataFinish.onLoadProgress((int) (bytesRead * 100 / totalSize));
                }
            }
        });
    }

    /**
     * requestHTTP takes priority, so setUrlType(1) has no effect once an endpoint is named; the
     * school address is rebuilt from ApplicationData on every call.
     */
    private String getUrl() {
        if (requestHTTP != null) {
            return requestHTTP;
        } else if (urlType == 1) {
            return context.getString(R.string.live_api_url);
        }
        return "http://" + ApplicationData.getServerData().getServerHome() + "/school_server_api.mpl";
    }

    /** MD5 of the text fields but sign, sorted by name, as name=value joined by &. */
    static String sign(RequestParams params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy orders fields by name, e.g. {b=2, a=1} gives a=1&b=2; only entries from
        // getTexts() take part.
        for (Map.Entry<String, String> field : new TreeMap<>(params.getTexts()).entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return StringManagerUtil.md5(text.toString());
    }

    /**
     * Runs even for an empty message; showFailure then skips the toast, but the listener's onFail
     * is still called.
     */
    private void fail(String message) {
        showFailure(message);
        if (onResolveDataFinish != null) {
            onResolveDataFinish.onFail(message);
        }
    }

    /** Shows the server's message to the user. */
    protected void showFailure(String message) {
        if (!StringManagerUtil.CheckNull(message)) {
            DialogUtil.ShowToast(context, message);
        }
    }
}
