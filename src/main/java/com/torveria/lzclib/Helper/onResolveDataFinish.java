/*
 * Callback for a data job: success and failure must be implemented, and both progress hooks do
 * nothing unless overridden.
 */
package com.torveria.lzclib.Helper;

public abstract class onResolveDataFinish {
    public abstract void resolveFinish(Object data);
    public abstract void onFail(String Fail);
    public void onUpLoadProgress(int position){}
    public void onLoadProgress(int position){}
}
