// Stand-in for Alibaba live recorder's AlivcRecordReporter: encoder and network figures by key.
// Nothing is encoded or pushed here, so every figure is 0.
package com.alibaba.livecloud.live;

public class AlivcRecordReporter {

    public int getInt(int key) {
        return 0;
    }

    public long getLong(int key) {
        return 0;
    }
}
