/*
 * Runs as a bound service reached through a Messenger. Requests arrive on the main thread,
 * compression jobs run one after another on a single worker thread, and replies go back to each
 * request's replyTo. For each image the worker decodes a reduced bitmap, scales it to the option's
 * bounds, turns it by its EXIF angle and writes a JPEG. A stop request marks the uuid, so the job
 * quits before its next image and sends no finish.
 */
package com.torveria.lzclib.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.torveria.lzclib.Untils.FileUntil;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Compresses images for PressImgManager, one task at a time on a worker thread. Requests: what 0
 * start ("uuid", "uris", "option"), 1 stop ("uuid"), -1 destroy. Replies: 0 error ("uuid",
 * "index", "error"), 1 finish ("uuid", "paths"), 2 destroyed. Output: JPEG files in
 * FileUntil.getTempDir(true)/press_img.
 */
public class PressImgService extends Service {

    /**
     * Travels inside the request bundle, so it must stay Serializable; a request without one uses
     * these defaults.
     */
    public static class Option implements Serializable {
        /** The largest size of the result; the image is scaled down to fit, never up. */
        public int maxWidth = 1280;
        public int maxHeight = 1280;
        /** A long image (one side over three times the other) is bounded on its short side only. */
        public boolean specialDealLongImg = true;
        public int quality = 80;

        public Option() {
        }
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Shared by the main-thread handler, which adds uuids, and the worker, which reads and removes
     * them; that sharing is why it has the synchronized wrapper.
     */
    private final Set<String> stopped = Collections.synchronizedSet(new HashSet<String>());

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final Messenger reply = msg.replyTo;
            Bundle bundle = msg.getData();
            // Lets the bundle rebuild the Option with this app's classes when it unparcels it.
            bundle.setClassLoader(PressImgService.class.getClassLoader());
            final String uuid = bundle.getString("uuid");
            if (msg.what == 0) {
                Parcelable[] parcelables = bundle.getParcelableArray("uris");
                // A missing uris entry gives an empty array, so the job finishes at once with an
                // empty paths reply.
                final Uri[] uris = new Uri[parcelables == null ? 0 : parcelables.length];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = (Uri) parcelables[i];
                }
                Option option = (Option) bundle.getSerializable("option");
                final Option opt = option == null ? new Option() : option;
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        press(reply, uuid, uris, opt);
                    }
                });
            } else if (msg.what == 1) {
                stopped.add(uuid);
            } else if (msg.what == -1) {
                // The destroyed reply goes out before stopSelf; once the service is destroyed,
                // onDestroy's shutdownNow interrupts a running job and drops the queued ones.
                send(reply, 2, null);
                stopSelf();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    private void press(Messenger reply, String uuid, Uri[] uris, Option option) {
        File dir = FileUntil.getTempDir(true);
        String[] paths = new String[uris.length];
        for (int i = 0; i < uris.length; i++) {
            // Checked before each image, so a stop takes effect between images, never partway
            // through one.
            if (stopped.contains(uuid)) {
                return;
            }
            try {
                if (dir == null) {
                    throw new Exception("no storage");
                }
                // File names join the uuid and the index, so jobs with different uuids never
                // overwrite each other's files.
                File out = new File(dir, "press_img/" + uuid + "_" + i + ".jpg");
                out.getParentFile().mkdirs();
                // Decoding already shrinks the image by a power of two toward the bounds, and
                // scale then fits it exactly.
                Bitmap bitmap = FileUntil.getBitmapFromUri(this, uris[i], option.maxWidth, option.maxHeight);
                bitmap = FileUntil.rotateBitmap(scale(bitmap, option), readDegree(uris[i]));
                if (FileUntil.saveImageAndGetFile(bitmap, out, option.quality, Bitmap.CompressFormat.JPEG) == null) {
                    throw new Exception("cannot write " + out);
                }
                paths[i] = out.getPath();
            } catch (Exception e) {
                Bundle data = new Bundle();
                data.putString("uuid", uuid);
                data.putInt("index", i);
                data.putString("error", String.valueOf(e.getMessage()));
                send(reply, 0, data);
                return;
            }
        }
        // remove returns true when a stop arrived during the last image, and then no finish is
        // sent.
        if (!stopped.remove(uuid)) {
            Bundle data = new Bundle();
            data.putString("uuid", uuid);
            data.putStringArray("paths", paths);
            send(reply, 1, data);
        }
    }

    private static Bitmap scale(Bitmap bitmap, Option option) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio;
        // Example: 1000x4000 is long because 4000 > 3000, and 1280x1280 bounds give ratio
        // 1000/1280, below 1, so it stays as is; 2000x8000 gives 1.5625 and becomes 1280x5120.
        boolean longImg = option.specialDealLongImg && (w > 3 * h || h > 3 * w);
        if (longImg) {
            ratio = Math.min(w, h) / (float) Math.min(option.maxWidth, option.maxHeight);
        } else {
            // The larger ratio fits both sides: 2000x1500 in 1280x1280 gives max(1.5625, 1.17) =
            // 1.5625, so the result is 1280x960.
            ratio = Math.max(w / (float) option.maxWidth, h / (float) option.maxHeight);
        }
        if (ratio <= 1) {
            return bitmap;
        }
        // Taking the max with 1 keeps a very thin side from rounding down to 0 pixels.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w / ratio)), Math.max(1, (int) (h / ratio)), true);
    }

    private static int readDegree(Uri uri) {
        // Only file uris are read for EXIF; a content uri counts as unturned.
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static void send(Messenger reply, int what, Bundle data) {
        if (reply == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        if (data != null) {
            msg.setData(data);
        }
        try {
            reply.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
