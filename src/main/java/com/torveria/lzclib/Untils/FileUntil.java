/*
 * Groups the library's file and image steps: temp folders on external storage, turning a uri into
 * a readable path, decoding images at reduced size, rotating and saving bitmaps, and writing EXIF
 * orientation. The app-folder temp dir depends on SaveData.applicationContext, which
 * LzcLibInit.initApp sets. PressImgService chains getBitmapFromUri, rotateBitmap and
 * saveImageAndGetFile for each image.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.Data.SaveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUntil {

    /** Deletes everything inside dir (dir itself stays). Null or missing does nothing. */
    public static void ClearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null on an I/O error, which ends the clear for this folder.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // A folder is emptied before its own delete, because File.delete fails on a folder
            // that still has entries.
            if (f.isDirectory()) {
                ClearDir(f);
            }
            f.delete();
        }
    }

    /**
     * The library's temp folder, made if needed: inAppDir true puts it in the app's external
     * files folder, false in the shared external storage (where other apps, e.g. the camera, can
     * write). Null when there is no such storage.
     */
    public static File getTempDir(boolean inAppDir) {
        Context context = SaveData.applicationContext;
        File base;
        if (inAppDir) {
            base = context == null ? null : context.getExternalFilesDir(null);
        } else {
            // The shared folder goes under LzcGlobalConfig.outDirName, and both kinds then add
            // tempDirName below their base.
            base = Environment.getExternalStorageDirectory();
            base = base == null ? null : new File(base, LzcGlobalConfig.outDirName);
        }
        if (base == null) {
            return null;
        }
        File dir = new File(base, LzcGlobalConfig.tempDirName);
        // A folder that already exists is used as it is; if mkdirs fails the result is null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static void ClearTempFile(boolean inAppDir) {
        // A null temp folder makes this do nothing, through ClearDir's null check.
        ClearDir(getTempDir(inAppDir));
    }

    /** A new empty file called name in the temp folder, or null. */
    public static File createTempFile(String name, boolean inAppDir) {
        File dir = getTempDir(inAppDir);
        if (dir == null) {
            return null;
        }
        File file = new File(dir, name);
        try {
            // An existing file of that name is deleted first so the caller gets a new empty file;
            // createNewFile returning false gives null.
            file.delete();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of the file behind uri: a file uri's path, the media store's path, or else a copy
     * of its content in the temp folder.
     */
    public static String UriToFile(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is taken as a plain path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA column is used only when it names a file that exists; otherwise the content
            // is copied.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // not a media store uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The copy's name comes from the hash of the uri text, so the same uri reuses and
        // overwrites one cache file.
        File copy = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode()));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // copy closes the file stream itself, while the input is closed here.
                copy(in, new FileOutputStream(copy));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the bytes are lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // With needRecycle set, the bitmap cannot be drawn again after this call.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** The image at uri, decoded no larger than about maxWidth x maxHeight. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels, to choose the sample
        // step.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // The step doubles while halving once more would still leave both sides at or above the
        // bounds: 4000x3000 with 1280x1280 stops at 2, giving 2000x1500, because the next step
        // would give 1000 wide, below 1280.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    public static String readFileToString(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0, returns the same bitmap rather than a copy.
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The matrix turns the pixels, so a 90 or 270 degree turn returns a new bitmap with width
        // and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static File saveImageAndGetFilePNG(Bitmap bitmap, File file) {
        return saveImageAndGetFile(bitmap, file, 100, Bitmap.CompressFormat.PNG);
    }

    /** Writes bitmap into file; quality -1 means the best. Null on failure. */
    public static File saveImageAndGetFile(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, quality < 0 ? 100 : quality, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Records in the image file's EXIF that it is to be shown turned by degree (0, 90, 180, 270). */
    public static void setFilePictureDegree(File file, int degree) {
        if (file == null) {
            return;
        }
        int orientation;
        // Brings any angle into 0 to 359: -90 gives (-90 + 360) % 360 = 270. Any angle other than
        // the three cases marks the image as normal.
        switch ((degree % 360 + 360) % 360) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // The new tag reaches the file only when saveAttributes writes it.
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the output but not the input, which the caller owns and closes itself.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
