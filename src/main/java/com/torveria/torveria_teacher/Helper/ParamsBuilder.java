/*
 * A fluent builder for request parameters. Each setter returns the builder so calls can chain, and
 * build copies the current method and version into a new RequestParams.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;

import com.torveria.lzclib.Helper.RequestParams;

/**
 * Starts the parameters of one server call: the method name and, when set, its version.
 */
public class ParamsBuilder {
    private final Context context;
    private String method;
    private String version;

    public ParamsBuilder(Context context) {
        this.context = context;
    }

    public ParamsBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public ParamsBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public RequestParams build() {
        // Each build makes a new RequestParams, so one builder can produce several independent
        // parameter sets.
        RequestParams params = new RequestParams();
        params.put("method", method);
        params.put("version", version);
        return params;
    }
}
