/*
 * Holds what one resumable download needs on the caller side: the target file and the context it
 * writes with, the total length reported at start, and every call started for it, so they can all
 * be cancelled together. Subclasses must implement the failure and success events, while start and
 * progress are hooks they may override.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;

import com.torveria.lzclib.Untils.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the events of one resumable download into targetFile (HttpUtil.downloadResume), on the
 * main thread. onFailure gets the HTTP status, 0 when the connection failed, or -101 when the
 * file could not be written.
 */
public abstract class FileDownloadCallBack {
    protected File targetFile;
    protected Context context;
    protected long totalLength;
    /**
     * Guarded by this object's lock, since addCall and cancelAllRequest are both synchronized; a
     * call added from another thread is either cancelled by a running cancelAllRequest or added
     * after its clear.
     */
    private final List<HttpUtil.Call> calls = new ArrayList<>();

    public FileDownloadCallBack(File targetFile, Context context) {
        this.targetFile = targetFile;
        this.context = context;
    }

    public abstract void onFailure(int errorCode, File file);

    public abstract void onSuccess(File file);

    /** The whole length of the file, counting the part already on disk, and its name. */
    public void ontStart(long totalLength, String fileName) {
        // An override of ontStart should call super, or totalLength keeps its earlier value, which
        // is 0 for a new callback.
        this.totalLength = totalLength;
    }

    /** Percent of the whole file on disk, 0 to 100. */
    public void onProgress(int progress) {
    }

    public File getTargetFile() {
        return targetFile;
    }

    public synchronized void addCall(HttpUtil.Call call) {
        calls.add(call);
    }

    /** Cancels the downloads started with this callback; none of them calls it back after this. */
    public synchronized void cancelAllRequest() {
        for (HttpUtil.Call call : calls) {
            call.cancel();
        }
        // Clearing lets the callback be reused, with later calls tracked from an empty list.
        calls.clear();
    }
}
