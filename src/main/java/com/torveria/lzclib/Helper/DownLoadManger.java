/*
 * Runs in the app process and talks to DownloadService through Messengers. Tasks live in a
 * uuid-keyed map that is loaded from storage when the singleton is made and saved again after
 * every add or state change. prepare binds the service and queues callbacks until it connects.
 * startDownload sends a task over, and a main-looper handler turns the replies into states and
 * MsgCallBack calls. The service's "nothing left" reply unbinds, so the next prepare binds again.
 */
package com.torveria.lzclib.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Service.DownloadService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The client of DownloadService: keeps the download tasks by uuid (stored, so they outlive the
 * process), sends them to the service and turns its replies into task states and MsgCallBack
 * calls on the main thread.
 */
public class DownLoadManger {

    /**
     * Storage key for the whole task map.
     */
    private static final String DB_TAG = "lzc_download_tasks";

    public static class DownLoadConfig implements Serializable {
        public boolean onlyWifi;

        /**
         * onlyWifi: start the task only on wifi, and pause it when the phone falls back to
         * mobile data. force: the task must finish (a forced update), so the wifi rule is off.
         */
        public DownLoadConfig(boolean onlyWifi, boolean force) {
            // (true, false) gives onlyWifi true; (true, true) and (false, anything) give false.
            this.onlyWifi = onlyWifi && !force;
        }
    }

    public interface CompletePrepare {
        void complete();
    }

    public interface MsgCallBack {
        void onStart();

        void onPause();

        void callBackMsg(DownLoadMsg downLoadMsg);

        void onEnd(File file);

        void onError(String error);

        void onProgress(int progress);

        void onDelete();
    }

    private static DownLoadManger instance;

    public static synchronized DownLoadManger getInstance(Context appContext) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no activity.
            instance = new DownLoadManger(appContext.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private final HashMap<String, DownLoadMsg> tasks;
    /**
     * Callbacks live in memory only, one per uuid; registering again for a uuid replaces the
     * earlier callback.
     */
    private final HashMap<String, MsgCallBack> callBacks = new HashMap<>();
    /**
     * Callbacks passed to prepare before the service connects.
     */
    private final List<CompletePrepare> waiting = new ArrayList<>();
    private Messenger service;
    /**
     * Set when binding is requested, not when it connects, so several prepare calls before the
     * connection bind only once.
     */
    private boolean isBind;

    @SuppressWarnings("unchecked")
    private DownLoadManger(Context context) {
        this.context = context;
        Object saved = LzcDbHelper.getSerializableFromDB(context, DB_TAG);
        // Anything stored that is not a HashMap, including nothing at all, starts an empty map.
        tasks = saved instanceof HashMap ? (HashMap<String, DownLoadMsg>) saved : new HashMap<String, DownLoadMsg>();
    }

    public DownLoadMsg getDownLoadTask(String uuid) {
        return uuid == null ? null : tasks.get(uuid);
    }

    public void addDownLoadTask(DownLoadMsg downLoadMsg) {
        tasks.put(downLoadMsg.uuid, downLoadMsg);
        save();
    }

    public void registerMsgCallBack(String uuid, MsgCallBack callBack) {
        callBacks.put(uuid, callBack);
    }

    /** Connects to the download service; cp runs once it is connected. */
    public void prepare(Context c, CompletePrepare cp) {
        // Already connected: the callback runs right away and no queueing happens.
        if (service != null) {
            if (cp != null) {
                cp.complete();
            }
            return;
        }
        if (cp != null) {
            waiting.add(cp);
        }
        if (!isBind) {
            isBind = true;
            context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sends the task to the service. A wifi-only task on mobile data is not sent: it is paused.
     */
    public void startDownload(String uuid, Context c) {
        DownLoadMsg task = tasks.get(uuid);
        if (task == null) {
            return;
        }
        // downLoadConfig must be set here; tasks made by DownLoadBuilder always have one.
        if (task.downLoadConfig.onlyWifi && NetWatchdog.isMobileConnect(c)) {
            changeState(task, DownLoadMsg.DownLoadState.Pause);
            MsgCallBack cb = callBacks.get(uuid);
            if (cb != null) {
                cb.onPause();
            }
            return;
        }
        Message msg = Message.obtain();
        // Request code 0 means start. Replies use 0 started, 1 paused, 3 finished, 4 failed, 5
        // progress, 7 deleted and 8 no tasks left.
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putParcelable("data", task);
        msg.setData(bundle);
        // replyTo tells the service where to send its replies for this task.
        msg.replyTo = replyMessenger;
        // Nothing is sent until prepare has connected, so callers start downloads from the
        // CompletePrepare callback.
        if (service != null) {
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The main looper makes every MsgCallBack call run on the main thread.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 8) {
                // the service has no task left
                unbind();
                return;
            }
            Bundle data = msg.getData();
            String uuid = data.getString("uuid");
            // Replies for uuids no longer in the map are ignored.
            DownLoadMsg task = tasks.get(uuid);
            if (task == null) {
                return;
            }
            MsgCallBack cb = callBacks.get(uuid);
            switch (msg.what) {
                case 0:
                    changeState(task, DownLoadMsg.DownLoadState.Start);
                    if (cb != null) cb.onStart();
                    break;
                case 1:
                    changeState(task, DownLoadMsg.DownLoadState.Pause);
                    if (cb != null) cb.onPause();
                    break;
                case 3:
                    task.progress = 100;
                    changeState(task, DownLoadMsg.DownLoadState.Finish);
                    if (cb != null) cb.onEnd(new File(data.getString("filePath")));
                    break;
                case 4:
                    changeState(task, DownLoadMsg.DownLoadState.Fail);
                    if (cb != null) cb.onError(data.getString("error"));
                    break;
                case 5:
                    // Progress is neither saved nor reported through callBackMsg, because it
                    // returns before that; only state changes are written.
                    task.progress = data.getInt("progress");
                    if (cb != null) cb.onProgress(task.progress);
                    return;
                case 7:
                    // The task is removed before changeState saves, so the stored map no longer
                    // has it; the object itself still gets Delete for the callbacks.
                    tasks.remove(uuid);
                    changeState(task, DownLoadMsg.DownLoadState.Delete);
                    if (cb != null) cb.onDelete();
                    break;
                default:
                    return;
            }
            // Every state change, but not progress, also hands the updated task to callBackMsg.
            if (cb != null) {
                cb.callBackMsg(task);
            }
        }
    });

    private void changeState(DownLoadMsg task, DownLoadMsg.DownLoadState state) {
        task.currentState = state;
        // Each state change writes the whole task map.
        save();
    }

    private void save() {
        LzcDbHelper.saveDataToDB(context, tasks, DB_TAG);
    }

    private void unbind() {
        if (isBind) {
            isBind = false;
            // Clearing service makes the next prepare bind again instead of using a Messenger that
            // is gone.
            service = null;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // The queue is copied and cleared before the callbacks run, so a callback that calls
            // prepare again runs at once (service is already set) instead of changing the list
            // during the loop.
            List<CompletePrepare> ready = new ArrayList<>(waiting);
            waiting.clear();
            for (CompletePrepare cp : ready) {
                cp.complete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both flags are reset so the next prepare binds again; callbacks still waiting in the
            // queue are kept.
            service = null;
            isBind = false;
        }
    };
}
