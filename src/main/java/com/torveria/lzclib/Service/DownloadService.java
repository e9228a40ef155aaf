/*
 * Runs file downloads in a bound service driven by Messenger messages. A client sends what 0
 * (start), 1 (pause), 3 (delete) or -1 (stop) with a "uuid" string and, for start, a "data"
 * parcelable. The service answers on the sender's replyTo with codes 0 start, 1 pause, 3 end, 4
 * error, 5 progress, 7 deleted and 8 all finished. Each running task lives in downLoadMsgHashMap
 * under its uuid, together with the callback that HttpUtil.downloadResume reports to. Every path
 * that ends a task removes its entry and calls checkStopSelf, so the service sends code 8 and
 * stops once the map is empty, while a NetWatchdog started in onCreate pauses Wi-Fi-only tasks
 * when the connection turns mobile.
 */
package com.torveria.lzclib.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Helper.FileDownloadCallBack;
import com.torveria.lzclib.Helper.NetWatchdog;
import com.torveria.lzclib.Untils.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    private static final String TAG = "Download";
    /**
     * Reply target for every callback; each incoming message overwrites it, so replies for all
     * tasks go to the most recent sender.
     */
    private Messenger callBackMessenger;
    private NetWatchdog netWatchdog;
    /**
     * Active tasks keyed by uuid; an entry exists from start until the task succeeds, fails, is
     * paused or is deleted.
     */
    private HashMap<String, DownLoadServiceMsg> downLoadMsgHashMap = new HashMap<>();

    /**
     * Per-task state kept by the service; only url, uuid, targetFilePath and isOnlyWifi travel
     * through a Parcel, and the callback is never written.
     */
    private static class DownLoadServiceMsg implements Parcelable {
        private MyFileDownloadCallBack fileDownloadCallBack;
        private String url;
        private String uuid;
        private String targetFilePath;
        private boolean isOnlyWifi = true;

        private DownLoadServiceMsg() {

        }

        private DownLoadServiceMsg(DownLoadMsg downLoadMsg) {
            url = downLoadMsg.url;
            uuid = downLoadMsg.uuid;
            targetFilePath = downLoadMsg.targetFilePath;
            isOnlyWifi = downLoadMsg.downLoadConfig.onlyWifi;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in createFromParcel; the boolean travels as an
            // int, 1 for true.
            dest.writeString(url);
            dest.writeString(uuid);
            dest.writeString(targetFilePath);
            dest.writeInt(isOnlyWifi ? 1 : 0);
        }

        public static final Creator<DownLoadServiceMsg> CREATOR = new Parcelable.ClassLoaderCreator<DownLoadServiceMsg>() {
            @Override
            public DownLoadServiceMsg createFromParcel(Parcel source, ClassLoader loader) {
                return createFromParcel(source);
            }

            @Override
            public DownLoadServiceMsg createFromParcel(Parcel source) {
                DownLoadServiceMsg downLoadMsg = new DownLoadServiceMsg();
                downLoadMsg.url = source.readString();
                downLoadMsg.uuid = source.readString();
                downLoadMsg.targetFilePath = source.readString();
                downLoadMsg.isOnlyWifi = source.readInt() == 1;
                return downLoadMsg;
            }

            @Override
            public DownLoadServiceMsg[] newArray(int size) {
                return new DownLoadServiceMsg[size];
            }
        };
    }


    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            if (msg.getData() == null) return;
            callBackMessenger = msg.replyTo;
            Bundle bundle = msg.getData();
            // Lets getParcelable resolve the parcelable classes from this app's class loader
            // rather than the framework's.
            bundle.setClassLoader(DownLoadServiceMsg.class.getClassLoader());
            String uuid = bundle.getString("uuid");
            // Codes other than 0, 1, 3 and -1 are ignored, so code 2 does nothing here.
            if (msg.what == 0) {
                startDownload(uuid, bundle.<DownLoadMsg>getParcelable("data"));
            } else if (msg.what == 1) {
                pauseDownload(uuid);
            } else if (msg.what == 3) {
                deleteDownLoad(uuid);
            } else {
                if (msg.what == -1) {
                    Log.i("lzc", "pressImgService stop");
                    stopSelf();
                }
            }
            super.handleMessage(msg);
        }
    });

    private void callBackStart(String uuid, long totalLength, String filename) {
        try {
            Message message = formatMessage(uuid, 0);
            message.getData().putLong("totalLength", totalLength);
            message.getData().putString("filename", filename);
            callBackMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callBackDelete(String uuid) {
        try {
            callBackMessenger.send(formatMessage(uuid, 7));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callBackPause(String uuid) {
        try {
            callBackMessenger.send(formatMessage(uuid, 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callBackEnd(String uuid, String filePath) {
        try {
            Message message = formatMessage(uuid, 3);
            message.getData().putString("filePath", filePath);
            callBackMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callBackError(String uuid, String error) {
        Log.i(TAG, "任务错误 " + error);
        try {
            Message message = formatMessage(uuid, 4);
            message.getData().putString("error", error);
            callBackMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void callBackProgress(String uuid, int progress) {
        try {
            Message message = formatMessage(uuid, 5);
            message.getData().putInt("progress", progress);
            callBackMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 8 carries no data bundle; sending it and then calling stopSelf is the last step once no
     * task remains.
     */
    private void callEndAll() {
        Message message = Message.obtain();
        message.what = 8;
        try {
            callBackMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopSelf();
    }


    /**
     * Builds a reply whose data bundle already holds the task uuid; callers add their extras to
     * message.getData() before sending.
     */
    private Message formatMessage(String uuid, int what) {
        Message message = Message.obtain();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        message.setData(bundle);
        return message;
    }

    /**
     * Gives the anonymous callback in startDownload a handle on its task, so its overrides can
     * report by the task's uuid.
     */
    public abstract class MyFileDownloadCallBack extends FileDownloadCallBack {
        protected DownLoadServiceMsg downLoadMsg;

        public MyFileDownloadCallBack(File file, Context context, DownLoadServiceMsg downLoadMsg) {
            super(file, context);
            this.downLoadMsg = downLoadMsg;
        }
    }

    /**
     * A Wi-Fi-only request made while on mobile data returns with no reply and no map entry.
     * Otherwise the task is registered before the file check, so the error path must remove it
     * again. On an existing file the download is tagged with the request uuid, which pauseDownload
     * and deleteDownLoad later cancel.
     */
    private void startDownload(String uuid, DownLoadMsg originMsg) {
        if (originMsg == null) return;
        if (originMsg.downLoadConfig.onlyWifi) {
            if (NetWatchdog.isMobileConnect(this)) return;
        }
        final DownLoadServiceMsg downLoadMsg = new DownLoadServiceMsg(originMsg);
        downLoadMsgHashMap.put(downLoadMsg.uuid, downLoadMsg);
        File file = new File(downLoadMsg.targetFilePath);
        Log.i(TAG, file.getPath());
        // Requires targetFilePath to exist already; otherwise an error reply is sent, the entry is
        // dropped and the service may stop.
        if (!file.exists()) {
            callBackError(uuid, "文件不存在！");
            downLoadMsgHashMap.remove(downLoadMsg.uuid);
            checkStopSelf();
        } else {
            MyFileDownloadCallBack fileDownloadCallBack = new MyFileDownloadCallBack(new File(downLoadMsg.targetFilePath), DownloadService.this, downLoadMsg) {

                @Override
                public void onFailure(int errorCode, File file) {
                    Log.i(TAG, "任务失败 " + errorCode);
                    // HTTP 416 (range not satisfiable) and HttpUtil.ERROR_FILE are final errors;
                    // any other code is reported as a pause, so the client can start the task
                    // again later.
                    if (errorCode == 416 || errorCode == HttpUtil.ERROR_FILE) {
                        callBackError(this.downLoadMsg.uuid, "错误码：" + errorCode);
                    } else {
                        callBackPause(this.downLoadMsg.uuid);
                    }
                    downLoadMsgHashMap.remove(this.downLoadMsg.uuid);
                    checkStopSelf();
                }

                @Override
                public void ontStart(long totalLength, String fileName) {
                    callBackStart(this.downLoadMsg.uuid, totalLength, fileName);
                    // Reports to the client first, then lets the base class run its own start
                    // handling.
                    super.ontStart(totalLength, fileName);
                }

                @Override
                public void onSuccess(File file) {
                    Log.i(TAG, "任务成功 ");
                    callBackEnd(this.downLoadMsg.uuid, file.getPath());
                    downLoadMsgHashMap.remove(this.downLoadMsg.uuid);
                    checkStopSelf();
                }

                @Override
                public void onProgress(int progress) {
                    Log.i(TAG, "任务进度 " + progress);
                    callBackProgress(this.downLoadMsg.uuid, progress);
                }

            };
            downLoadMsg.fileDownloadCallBack = fileDownloadCallBack;
            Log.i(TAG, "开始任务 " + downLoadMsg.url);
            HttpUtil.downloadResume(downLoadMsg.url, fileDownloadCallBack, uuid);
        }
    }

    /**
     * Sends the pause reply before cancelling. It then cancels both the HttpUtil requests tagged
     * with uuid and the callback's own requests, and drops the task. An unknown uuid does nothing
     * and sends no reply.
     */
    private void pauseDownload(String uuid) {
        DownLoadServiceMsg downLoadMsg = downLoadMsgHashMap.get(uuid);
        if (downLoadMsg != null) {
            callBackPause(uuid);
            HttpUtil.cancelAllHttpRequest(downLoadMsg.uuid);
            downLoadMsg.fileDownloadCallBack.cancelAllRequest();
            downLoadMsgHashMap.remove(uuid);
            checkStopSelf();
        }
    }

    /**
     * Cancels the same way as pauseDownload, then deletes the target file; the delete reply is
     * sent only after the entry is removed. The result of File.delete is not checked.
     */
    private void deleteDownLoad(String uuid) {
        DownLoadServiceMsg downLoadMsg = downLoadMsgHashMap.get(uuid);
        if (downLoadMsg != null) {
            HttpUtil.cancelAllHttpRequest(downLoadMsg.uuid);
            downLoadMsg.fileDownloadCallBack.cancelAllRequest();
            File file = new File(downLoadMsg.targetFilePath);
            file.delete();
            downLoadMsgHashMap.remove(uuid);
            callBackDelete(uuid);
            checkStopSelf();
        }
    }

    /**
     * Called after every removal; an empty map ends the service through callEndAll.
     */
    private void checkStopSelf() {
        if (downLoadMsgHashMap.size() == 0) {
            callEndAll();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        netWatchdog = new NetWatchdog(this);
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            // Acts only when the device reports a mobile connection. Wi-Fi-only tasks are then
            // paused one by one, each sending a pause reply, while other tasks keep running.
            // Pausing the last task stops the service through checkStopSelf.
            private void onChange() {
                if (NetWatchdog.isMobileConnect(DownloadService.this)) {
                    // pauseDownload removes entries, so walk over a snapshot
                    for (Map.Entry<String, DownLoadServiceMsg> downLoadMsgEntry : new HashMap<>(downLoadMsgHashMap).entrySet()) {
                        DownLoadServiceMsg downLoadMsg = downLoadMsgEntry.getValue();
                        if (downLoadMsg.isOnlyWifi) {
                            pauseDownload(downLoadMsg.uuid);
                        }
                    }
                }
            }

            @Override
            public void onWifiToMobile() {
                onChange();
            }

            @Override
            public void onMobileToWifi() {

            }

            @Override
            public void onNetDisconnected() {
                onChange();
            }

            @Override
            public void onNetConnect(NetWatchdog.ConnectState connectState) {

            }
        });
        netWatchdog.startWatch();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's contents are not used; START_REDELIVER_INTENT asks the system to restart
        // the service and redeliver the last intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Stops watching the network, so the listener no longer calls into a destroyed service.
        if (netWatchdog != null) {
            netWatchdog.stopWatch();
        }
        super.onDestroy();
    }
}
