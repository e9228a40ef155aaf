// Stand-in for Alibaba live recorder's OnLiveRecordErrorListener: a push that failed, by code.
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
