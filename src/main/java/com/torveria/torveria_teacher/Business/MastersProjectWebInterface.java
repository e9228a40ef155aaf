/*
 * Exposes isOpen to JavaScript in a WebView. When the user wrapper reports isPatriarchAndNoChild,
 * it opens the add-child screen and returns false; otherwise it returns true.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;

public class MastersProjectWebInterface {
    private Context context;

    public MastersProjectWebInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean isOpen() {
        if (ApplicationData.getUserWrapper().isPatriarchAndNoChild()) {
            AddOrEditChildActivity.AddChild(context);
            return false;
        } else {
            return true;
        }
    }
}
