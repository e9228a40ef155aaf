/*
 * Wraps a verification URL in WebFragment.Data and opens it in AuthWebActivity. Nothing is
 * returned, so the caller learns the outcome only after the page has been closed.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.AuthWebActivity;

/**
 * Starts the real-name verification: its page opens in AuthWebActivity, and coming back from it
 * returns to the caller, which then asks for the result.
 */
public class AuthAliHelper {

    public static void doVerify(Context context, String url) {
        AuthWebActivity.showWeb(context, new WebFragment.Data(url));
    }
}
