/*
 * Describes one download task. It can travel to the download service as a Parcelable and be stored
 * as Serializable. The builder fills url, target path and config, then build assigns a fresh uuid
 * and a default config. The parcel fields are written and read in the same fixed order.
 */
package com.torveria.lzclib.Data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torveria.lzclib.Helper.DownLoadManger;

import java.io.Serializable;
import java.util.UUID;

/**
 * One download task: where from, where to, its config and its last known state. Serializable too,
 * so DownLoadManger can keep its tasks across restarts.
 */
public class DownLoadMsg implements Parcelable, Serializable {

    public enum DownLoadState {
        Wait, Start, Pause, Finish, Fail, Delete
    }

    public String uuid;
    public String url;
    public String targetFilePath;
    public DownLoadManger.DownLoadConfig downLoadConfig;
    /**
     * Every new task starts in Wait.
     */
    public DownLoadState currentState = DownLoadState.Wait;
    /**
     * DownLoadManger sets this from the service's progress messages and to 100 on finish.
     */
    public int progress;

    public DownLoadMsg() {
    }

    public static class DownLoadBuilder {
        private final DownLoadMsg msg = new DownLoadMsg();

        public DownLoadBuilder setTargetFilePath(String targetFilePath) {
            msg.targetFilePath = targetFilePath;
            return this;
        }

        public DownLoadBuilder setUrl(String url) {
            msg.url = url;
            return this;
        }

        public DownLoadBuilder setConfig(DownLoadManger.DownLoadConfig config) {
            msg.downLoadConfig = config;
            return this;
        }

        /** Gives the task a new uuid. */
        public DownLoadMsg build() {
            // The builder holds one instance, so calling build twice returns the same object with
            // its uuid replaced.
            msg.uuid = UUID.randomUUID().toString();
            if (msg.downLoadConfig == null) {
                // The default is DownLoadConfig(true, false), which means wifi only.
                msg.downLoadConfig = new DownLoadManger.DownLoadConfig(true, false);
            }
            return msg;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel field for field.
        dest.writeString(uuid);
        dest.writeString(url);
        dest.writeString(targetFilePath);
        dest.writeSerializable(downLoadConfig);
        // The state is written by name and restored with valueOf, so currentState must not be null
        // here.
        dest.writeString(currentState.name());
        dest.writeInt(progress);
    }

    public static final Creator<DownLoadMsg> CREATOR = new Creator<DownLoadMsg>() {
        @Override
        public DownLoadMsg createFromParcel(Parcel source) {
            DownLoadMsg msg = new DownLoadMsg();
            msg.uuid = source.readString();
            msg.url = source.readString();
            msg.targetFilePath = source.readString();
            msg.downLoadConfig = (DownLoadManger.DownLoadConfig) source.readSerializable();
            msg.currentState = DownLoadState.valueOf(source.readString());
            msg.progress = source.readInt();
            return msg;
        }

        @Override
        public DownLoadMsg[] newArray(int size) {
            return new DownLoadMsg[size];
        }
    };
}
