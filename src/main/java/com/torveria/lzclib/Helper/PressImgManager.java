/*
 * Hands image compression jobs to PressImgService across a Messenger and routes the service's
 * replies back to per-job callbacks. A caller first calls prepare, which binds the service and
 * fires CompletePrepare once onServiceConnected stores the service Messenger. Tasks are kept by
 * their random uuid, callbacks are registered under the same uuid, and startPress sends the task's
 * uris and option. Replies carry the uuid, so the handler can find the matching callback and drop
 * it after its first error or finish. callDestroy tells the service to stop, unbinds, and forgets
 * the Messenger and all callbacks.
 */
package com.torveria.lzclib.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.FileUntil;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 压缩图片管理类
 */
public class PressImgManager {

    private Context context;

    private boolean isPrepare = false;

    public interface CompletePrepare{
        void complete();
    }
    private CompletePrepare completePrepare;

    public interface PressCallBack{
        void onFinish(String uuid, String[] path);
        void onError(String uuid, int index, String error);
    }

    /**
     * Holds a job's uris and option plus a uuid made once at construction. The uuid is the key for
     * the task map, the callback map and every message about this job.
     */
    public static class PressTask {
        public Uri[] uris;
        private String uuid;
        PressImgService.Option option;

        public String getUuid() {
            return uuid;
        }

        public PressTask(Uri[] uris, PressImgService.Option option) {
            this.uris = uris;
            this.uuid = UUID.randomUUID().toString();
            this.option = option;
        }

        public PressTask(Uri uri, PressImgService.Option option){
            this.uris = new Uri[]{uri};
            this.uuid = UUID.randomUUID().toString();
            this.option = option;

        }
    }
    /**
     * Holds one callback per uuid. An entry is removed after its first onError or onFinish, so any
     * later reply for that uuid is ignored.
     */
    private HashMap<String,PressCallBack> pressCallBackHashMap = new HashMap<>();
    private HashMap<String,PressTask> taskHashMap = new HashMap<>();

    private Messenger messenger;
    private boolean isBind = false;

    public PressImgManager(Context context){
        this.context = context;
        pressServiceConnection = new PressServiceConnection();

    }

    public void addPressTask(PressTask task){
        taskHashMap.put(task.uuid, task);
    }

    /**
     * Does nothing when the uuid was never added. sendMessage also drops the message while the
     * service is not connected, so call this after prepare has completed.
     */
    public void startPress(String uuid){
        PressTask task = taskHashMap.get(uuid);
        if(task != null){
            Message msg = Message.obtain();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("uuid",task.uuid);
            // Uri is Parcelable, so the array fits in the Bundle; the option goes in as
            // Serializable.
            bundle.putParcelableArray("uris",task.uris);
            bundle.putSerializable("option",task.option);
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    public void stopPress(String uuid){
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * The Handler is created without a Looper while the field is initialised during construction.
     * It therefore binds to the constructing thread's Looper, and the callbacks run on that
     * thread.
     */
    private Messenger serviceCallBackMessenger = new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){//对应PressCallBack的OnError
                Bundle bundle = msg.getData();
                String uuid = bundle.getString("uuid");
                String error = bundle.getString("error");
                int index = bundle.getInt("index");

                // If no callback is registered for the uuid, the reply is dropped; register before
                // startPress to be sure of getting it.
                PressCallBack cb = pressCallBackHashMap.get(uuid);
                if(cb != null){
                    cb.onError(uuid, index, error);
                    pressCallBackHashMap.remove(uuid);
                }
            }else if(msg.what == 1){//对应PressCallBack的OnFinish
                Bundle bundle = msg.getData();
                String uuid = bundle.getString("uuid");
                String[] paths = bundle.getStringArray("paths");

                PressCallBack cb = pressCallBackHashMap.get(uuid);
                if(cb != null){
                    cb.onFinish(uuid, paths);
                    pressCallBackHashMap.remove(uuid);
                }
            }else if(msg.what == 2){//服务销毁了给个回调
                // When the service reports that it was destroyed, the manager tears itself down
                // the same way an explicit callDestroy does.
                callDestroy();
            }
            super.handleMessage(msg);
        }
    });

    private void sendMessage(Message msg){
        if(messenger != null){
            // replyTo lets the service answer this message through serviceCallBackMessenger.
            msg.replyTo = serviceCallBackMessenger;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the service is already bound and connected, the callback runs at once. Otherwise it is
     * stored and run from onServiceConnected, which comes later on the main thread.
     */
    public void prepare(CompletePrepare cp){
        if(isPrepare && isBind){
            if(cp != null){
                cp.complete();
            }
        }else{
            completePrepare = cp;

            // Marks that a binding exists and must be released; callDestroy checks this before
            // unbinding.
            isBind = true;

            Intent intent = new Intent(context, PressImgService.class);
            context.bindService(intent, pressServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void registerCallBack(String uuid, PressCallBack callBack){
        pressCallBackHashMap.put(uuid,callBack);
    }

    public void unregisterCallBack(String uuid){
        pressCallBackHashMap.remove(uuid);
    }

    public void callDestroy(){
        // The stop message must go out before messenger is cleared below, since sendMessage drops
        // everything once messenger is null.
        callDestroyMsg();

        try{
            if(pressServiceConnection != null && isBind){
                // Cleared before unbinding, so a throwing unbindService does not leave the flag
                // set for a later callDestroy.
                isBind = false;
                context.unbindService(pressServiceConnection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        messenger = null;
        pressCallBackHashMap.clear();
    }

    private void callDestroyMsg(){
        Message msg = Message.obtain();
        msg.what = -1;
        sendMessage(msg);
    }

    private PressServiceConnection pressServiceConnection;
    private class PressServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder; from here on sendMessage can deliver.
            messenger = new Messenger(service);
            isPrepare = true;
            if(completePrepare != null){
                completePrepare.complete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the Messenger and readiness are reset. isBind stays true, so callDestroy still
            // releases the binding.
            messenger = null;
            isPrepare = false;
        }
    }

    public static void CleanPressFiles(){
        // Empties the press_img folder under the temporary directory and skips the work when that
        // directory is unavailable.
        if(FileUntil.getTempDir(true) != null){
            FileUntil.ClearDir(new File(FileUntil.getTempDir(true).getPath() + File.separator + "press_img"));
        }
    }
}
