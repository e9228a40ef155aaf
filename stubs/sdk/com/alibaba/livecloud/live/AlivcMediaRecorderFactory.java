// Stand-in for Alibaba live recorder's AlivcMediaRecorderFactory: makes the recorder stand-in and
// keeps the last one made readable, since the screens keep theirs to themselves.
package com.alibaba.livecloud.live;

public class AlivcMediaRecorderFactory {
    private static AlivcMediaRecorder lastRecorder;

    public static AlivcMediaRecorder createMediaRecorder() {
        lastRecorder = new AlivcMediaRecorder();
        return lastRecorder;
    }

    public static AlivcMediaRecorder getLastRecorder() {
        return lastRecorder;
    }
}
