// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): the served library loads native
// FFmpeg code that cannot load here, so this hands on to android.media.MediaMetadataRetriever.
// As the library does, a source that cannot be opened gives IllegalArgumentException and a frame
// that cannot be read gives null.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        try {
            retriever.setDataSource(path);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setDataSource(String uri, Map<String, String> headers) {
        try {
            retriever.setDataSource(uri, headers);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Bitmap getFrameAtTime() {
        try {
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void release() {
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            // The library's release reports nothing either.
        }
    }
}
