/*
 * Overrides showFailure with an empty body, so fail still reaches the listener's onFail without a
 * toast; request building, signing and parsing are inherited unchanged.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;

import com.torveria.lzclib.Helper.RequestDataBase;
import com.torveria.lzclib.Helper.RequestParams;

/**
 * The same call for background work: a failure reaches onFail but shows the user nothing.
 */
public class ResolveDataHelperNoAlertLib extends ResolveDataHelperLib {

    public ResolveDataHelperNoAlertLib(Context context, RequestDataBase data, RequestParams params) {
        super(context, data, params);
    }

    @Override
    protected void showFailure(String message) {
    }
}
