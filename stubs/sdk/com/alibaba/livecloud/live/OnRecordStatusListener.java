// Stand-in for Alibaba live recorder's OnRecordStatusListener: the camera (device) and the push
// session coming and going.
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener {
    void onSessionAttach();

    void onSessionDetach();

    void onDeviceAttach();

    void onDeviceDetach();

    void onDeviceAttachFailed(int cameraType);

    void onIllegalOutputResolution();
}
