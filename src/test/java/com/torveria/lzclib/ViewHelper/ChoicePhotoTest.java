/*
 * Drives DefaultChoicePhotoHelper through its album and crop flow. The helper starts
 * PickImgActivity or PicCultActivity for a result; the test builds that activity from the recorded
 * intent, acts on it, and passes its result back through onCultActivityResultDo. TestMediaStore
 * supplies the photo the picker lists. Further tests cover a permission answer with no results, a
 * ratio of -1 that skips cropping, and the outline of a circle crop box.
 */
package com.torveria.lzclib.ViewHelper;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.TestMediaStore;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.BoxAlphaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, so the PNG round trip, the decoded size and the
 * drawn colour can all be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoicePhotoTest {
    @Test
    public void albumPickGoesThroughCropAndHandsBackASquareFile() throws Exception {
        // A 300 by 200 source: the square crop checked at the end is 200 by 200, a square as big
        // as the shorter side.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        TestMediaStore.install(b);
        // With the read permission granted, callAlbum goes straight to the picker; the permission
        // test below leaves it out and gets a permission request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        option.needToPress = false;
        DefaultChoicePhotoHelper helper = new DefaultChoicePhotoHelper(host, option);
        final Uri[] finished = new Uri[1];
        helper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            public void onFinish(Uri u) {
                finished[0] = u;
            }

            public void onCancel() {
            }

            public void onFail(String msg) {
                fail(msg);
            }
        });

        // Album: the picker lists the media store's photo; a tap picks it.
        helper.callAlbum();
        // The picker is started for a result; its request code is what routes the result back
        // through onCultActivityResultDo.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PickImgActivity.class.getName(), pick.intent.getComponent().getClassName());
        PickImgActivity picker = Robolectric.buildActivity(PickImgActivity.class, pick.intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.pick_list);
        // Idles the looper so the picker's grid is filled from the media store before its count is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, as the framework would do, and the helper
        // answers by starting the cropper.
        helper.onCultActivityResultDo(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Crop: the box is square (bili 1) and the part under it is written to a file.
        ShadowActivity.IntentForResult cult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PicCultActivity.class.getName(), cult.intent.getComponent().getClassName());
        assertEquals(TestMediaStore.uri(1), cult.intent.getData());
        PicCultActivity cropper = Robolectric.buildActivity(PicCultActivity.class, cult.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The title text acts as the confirm button: a tap writes the crop and sets RESULT_OK.
        cropper.findViewById(R.id.lzc_title_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        helper.onCultActivityResultDo(cult.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertNotNull(finished[0]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decode: the file's width and height are read without building a bitmap.
        o.inJustDecodeBounds = true;
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(finished[0].getPath()).toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        assertEquals(200, o.outWidth);
        assertEquals(200, o.outHeight);
    }

    /**
     * Records each callback as one line of text, so a test can compare the whole sequence of
     * callbacks at once.
     */
    static DefaultChoicePhotoHelper.onChoiceFinishListener told(final List<String> told) {
        return new DefaultChoicePhotoHelper.onChoiceFinishListener() {
            public void onFinish(Uri u) {
                told.add("finish " + u);
            }

            public void onCancel() {
                told.add("cancel");
            }

            public void onFail(String msg) {
                told.add("fail " + msg);
            }
        };
    }

    @Test
    public void anInterruptedPermissionRequestFails() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DefaultChoicePhotoHelper helper = new DefaultChoicePhotoHelper(host, new DefaultChoicePhotoHelper.Option());
        List<String> told = new ArrayList<>();
        helper.setOnChoiceFinishListener(told(told));
        helper.callAlbum();
        // the request is interrupted: no permission and no result in the answer
        helper.onCultRequestPermissionsResultDo(shadowOf(host).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(Arrays.asList("fail 获取权限失败"), told);
    }

    @Test
    public void aRatioOfMinusOneHandsBackThePickedPhotoUncropped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        option.needToPress = false;
        option.bili = -1;
        DefaultChoicePhotoHelper helper = new DefaultChoicePhotoHelper(host, option);
        List<String> told = new ArrayList<>();
        helper.setOnChoiceFinishListener(told(told));
        helper.callAlbum();
        int pick = shadowOf(host).getNextStartedActivityForResult().requestCode;
        // Builds the picker's result by hand: a uriList extra holding an array of URIs, in the
        // form the helper reads.
        helper.onCultActivityResultDo(pick, Activity.RESULT_OK, new android.content.Intent().putExtra("uriList", new Uri[]{TestMediaStore.uri(1)}));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("finish " + TestMediaStore.uri(1)), told);
    }

    @Test
    public void aCircleCropIsOutlinedOnTheCircle() {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        TestMediaStore.install(b);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Starts the cropper directly with ratio 1 and the circle flag set, without going through
        // the helper.
        PicCultActivity.startCultPic(host, TestMediaStore.uri(1), 1, true);
        PicCultActivity cropper = Robolectric.buildActivity(PicCultActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(getMainLooper()).idle();
        BoxAlphaView box = (BoxAlphaView) cropper.findViewById(R.id.box_view);
        // The box view is drawn into a bitmap of its own size so that single pixels can be read.
        Bitmap shown = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(shown));
        Rect r = box.getBoxRect();
        // the white outline runs along the top of the cleared circle
        assertEquals(Color.WHITE, shown.getPixel(r.centerX(), r.top + 1));
    }
}
