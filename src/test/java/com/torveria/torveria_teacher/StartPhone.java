/*
 * Sets up a Robolectric application so the app runs as if on a phone with a gallery, cameras, a
 * microphone, a network and playable media. install wires every piece once: the download service
 * binding, the version name, one connected network, the gallery provider and its file streams,
 * cameras, a paced microphone and media length lookups. onScreen is then called per activity, so
 * SurfaceViews and TextureViews get their surface callbacks as layouts add them. Recorder sources
 * and announced views are kept in weak-keyed static collections, so objects the app drops are not
 * held. The gallery's static picture list is filled by the provider's onCreate, which install
 * triggers before it registers the picture streams.
 */
package com.torveria.torveria_teacher;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alivc.player.AliVcMediaPlayer;
import com.torveria.lzclib.Service.DownloadService;
import com.torveria.lzclib.TestMediaStore;
import com.torveria.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's phone, set up through Robolectric's shadows as the tests do: the gallery
 * (-Dalbum=DIR, its pictures), two cameras, a microphone and an audio encoder, the preview
 * surfaces of the screens, Wi-Fi (-Dnetwork=mobile for mobile data), the installed version
 * (-DversionName=V) and the length of each video played, as the backend stand-in lists it.
 */
class StartPhone {
    /** 16-bit mono samples at 44.1 kHz, as the recorder asks the microphone for. */
    private static final int MIC_BYTES_PER_SECOND = 88200;
    /**
     * One source per AudioRecord, so each recorder keeps its own pacing clock across reads;
     * computeIfAbsent on the synchronized map creates it only once, even if reads come from
     * several threads.
     */
    private static final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Views whose surface was already announced, so a later layout pass never calls surfaceCreated
     * or onSurfaceTextureAvailable a second time for the same view.
     */
    private static final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** The back and front cameras, and an audio encoder that passes the samples on. */
    static void cameras() {
        // Ids 0 and 1 take facing 0 and 1, the values of CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the app finds one back and one front camera.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The encoder copies each input buffer to the output unchanged, so an encoded clip holds
        // the raw samples, whose size length() divides by MIC_BYTES_PER_SECOND.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in)));
    }

    static void install(Application app) throws Exception {
        // Robolectric keeps one default binding, StartApp's for the press service, which would
        // answer every bind: the download service is bound by its intent.
        Intent download = new Intent(app, DownloadService.class);
        // Maps this exact intent to DownloadService's component and to the binder of a freshly
        // created service, so bindService with it reaches that service rather than the default
        // binding.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.buildService(DownloadService.class).create().get().onBind(download));
        // Without -DversionName the package keeps the versionName it already has.
        String version = System.getProperty("versionName");
        if (version != null)
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the exact value "mobile" selects mobile data; any other value, or none, gives
        // Wi-Fi.
        int type = "mobile".equals(System.getProperty("network")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Clearing first leaves a single network, so the network list and the active network
        // agree.
        shadowOf(cm).clearAllNetworks();
        // The network id is the type plus one, e.g. 2 for Wi-Fi, whose TYPE_WIFI is 1.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(type + 1), net);
        shadowOf(cm).setActiveNetworkInfo(net);

        if (System.getProperty("album") != null) {
            // Creating the provider under authority "media" runs Album.onCreate, which fills
            // Album.pictures; the loop below reads that list, so this call must come first.
            Robolectric.setupContentProvider(Album.class, "media");
            for (int i = 0; i < Album.pictures.size(); i++) {
                File picture = Album.pictures.get(i);
                // Index i is registered as id i + 1, the same _id the provider reports, so the
                // newest picture is id 1. A missing file only fails when its stream is opened, as
                // an IllegalStateException.
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(TestMediaStore.uri(i + 1), () -> {
                    try {
                        return new FileInputStream(picture);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }

        cameras();
        ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            /** When the samples given so far will have been spoken, in the phone's (simulated) time. */
            private long due = SystemClock.uptimeMillis();

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // due moves ahead by the play time of the bytes asked for: a read of 8820 bytes
                // adds 8820 * 1000 / 88200 = 100 ms.
                due += size * 1000L / MIC_BYTES_PER_SECOND;
                // Holds the reading thread until the simulated clock reaches due, so recording
                // never gets ahead of the time that passes on the phone; an interrupt ends the
                // wait at once.
                while (SystemClock.uptimeMillis() < due) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The buffer is never written; the read always reports the full size requested.
                return size;
            }
        }));

        // The media-info provider is handed Robolectric's DataSource, not the URL, so its private
        // dataSource string is read by reflection; if the field is absent, install throws.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                int length = length((String) source.get(ds));
                // An unknown length (-1) gives no MediaInfo; a known one becomes the duration,
                // with no preparation delay.
                return length < 0 ? null : new ShadowMediaPlayer.MediaInfo(length, 0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // The same lookup for AliVcMediaPlayer, boxed, and null when the length is unknown.
        AliVcMediaPlayer.lengthOf = url -> {
            int length = length(url);
            return length < 0 ? null : length;
        };
    }

    /**
     * A video's length in ms: a served one's as the backend lists it; a clip recorded here lasts
     * as long as its samples (the retriever learns it too, for the send screen); -1 when unknown.
     */
    private static int length(String url) {
        // Anything with a scheme is a served video, whose length StubServer gives.
        if (url.contains("://"))
            return StubServer.videoLength(url);
        File clip = new File(url);
        if (!clip.isFile())
            return -1;
        // Size over byte rate: a 176400-byte clip lasts 176400 * 1000 / 88200 = 2000 ms. The
        // product is a long, so only the result is narrowed.
        int length = (int) (clip.length() * 1000 / MIC_BYTES_PER_SECOND);
        // Registers that duration for the path, so a MediaMetadataRetriever reading this clip
        // reports the same value.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        return length;
    }

    /** Creates the surfaces of the screen's new SurfaceViews and TextureViews as they come, as a device does. */
    static void onScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Every global layout walks the tree again so views added later get their surfaces; the
        // direct call covers the views already there.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> createSurfaces(decor));
        createSurfaces(decor);
    }

    private static void createSurfaces(View v) {
        // add returns false for a view seen before, so each SurfaceView gets its callbacks once.
        if (v instanceof SurfaceView && surfaces.add(v)) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            // The callbacks are copied before the loop, so a callback that adds or removes
            // callbacks does not disturb the iteration.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                // The size is the view's current one, so it is 0 by 0 if the view has not been
                // laid out yet.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        } else if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null && surfaces.add(v)) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), v.getWidth(), v.getHeight());
        } else if (v instanceof ViewGroup) {
            // Only groups that are neither kind of surface view are descended into.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                createSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * The gallery: the pictures in -Dalbum, newest first, ids 1, 2, ... with their files (the
     * columns _id and _data that the picker, Fresco and the upload read; the upload reads their
     * bytes through the streams install registers). No thumbnails are stored, so Fresco scales
     * the pictures themselves.
     */
    public static class Album extends ContentProvider {
        /**
         * Static, so the provider instance and install share one list; it is filled only by
         * onCreate.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Extensions are matched after lowercasing, so ".JPG" counts. listFiles returns null
            // for a missing or unreadable directory, which gives an empty gallery.
            File[] files = new File(System.getProperty("album")).listFiles(
                    f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)"));
            pictures.addAll(Arrays.asList(files == null ? new File[0] : files));
            // Newest first by modification time; List.sort is stable, so pictures with equal times
            // keep the order listFiles gave.
            pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection reports _id and _data.
            String[] columns = projection == null ? new String[]{"_id", "_data"} : projection;
            MatrixCursor c = new MatrixCursor(columns);
            // Any other path gives an empty cursor that still has the asked columns.
            if (!uri.getPath().startsWith("/external/images/media"))
                return c;
            // A path with more than three segments carries an id: /external/images/media/5 selects
            // the picture at index 4. Three segments list every picture.
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            for (int i = 0; i < pictures.size(); i++) {
                // An id that is not a number in 1..size matches no row, so the cursor comes back
                // empty.
                if (id != null && !id.equals(String.valueOf(i + 1)))
                    continue;
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++)
                    row[k] = "_id".equals(columns[k]) ? i + 1L : "_data".equals(columns[k]) ? pictures.get(i).getPath() : null;
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same type, whatever it points to.
            return "image/*";
        }

        /**
         * The gallery cannot be changed: insert, delete and update do nothing and report no
         * result.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
