/*
 * Robolectric tests for the full-screen image pager. They write small solid-colour PNGs to the
 * cache directory and pass them to ShowBigImgActivity through showBigImg. The activity is then
 * started from the captured intent, and the test polls until each page's image view has decoded.
 * The first test checks the starting index, the "n/total" label, and that each page shows the
 * right picture, told apart by its width. The second test holds back one decode until another page
 * is showing, then checks that the page draws when the user returns. ScreenData.init_srceen_data
 * runs on the host before each launch.
 */
package com.torveria.lzclib.Activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.BigImgImageView;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigImgScreenTest {

    /**
     * Writes a w-by-h PNG at dir/name and returns its file URI. The width is what the tests later
     * read back as the drawable's intrinsic width to tell the pictures apart.
     */
    static Uri png(File dir, String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, draining the main looper each time so
     * posted results land. It stops once the view has stopped loading and holds a URI. On timeout
     * it returns quietly and leaves the following asserts to fail.
     */
    static void waitFor(BigImgImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && (view.isLoading() || view.getUri() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void showsSeveralImagesAndPagesThroughThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Uri> uris = new ArrayList<>();
        List<WrapperUri> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Widths are 60, 80 and 100 for i = 0, 1 and 2, all 40 high, so a drawable's width
            // tells which file it came from.
            uris.add(png(app.getCacheDir(), "img" + i + ".png", 60 + 20 * i, 40));
            list.add(new WrapperUri.Builder().setUri(uris.get(i)).build());
        }
        BigImgShowData data = new BigImgShowData();
        data.setWrapperUris(list);
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        ScreenData.init_srceen_data(host);
        // Position 1 is zero-based, so the label should read 2/3 and the 80-wide picture is
        // expected.
        ShowBigImgActivity.showBigImg(host, data, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ShowBigImgActivity activity = Robolectric.buildActivity(ShowBigImgActivity.class, intent).setup().get();

        TextView index = (TextView) activity.findViewById(R.id.big_img_index);
        assertEquals(1, activity.getCurrentPosition());
        assertEquals("2/3", index.getText().toString());
        BigImgImageView second = ((ImgControlNormal) activity.getImgControlBase(1)).getImageView();
        waitFor(second);
        assertEquals(uris.get(1), second.getUri());
        assertEquals(80, second.getDrawable().getIntrinsicWidth());

        ((ViewPager) activity.findViewById(R.id.big_img_pager)).setCurrentItem(2);
        // Idling the main looper lets the page change reach the label, which then reads 3/3 and
        // expects the 100-wide picture.
        shadowOf(getMainLooper()).idle();
        assertEquals("3/3", index.getText().toString());
        BigImgImageView third = ((ImgControlNormal) activity.getImgControlBase(2)).getImageView();
        waitFor(third);
        assertEquals(uris.get(2), third.getUri());
        assertEquals(100, third.getDrawable().getIntrinsicWidth());
        assertFalse(third.isLoadingFail());
    }

    @Test
    public void aPageThatLoadedWhileAGifShowedIsDrawnOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first picture decodes only once the GIF page is showing.
        CountDownLatch onGif = new CountDownLatch(1);
        // The shadow resolver serves this content URI through a supplier that blocks on the latch,
        // so the first page's decode stays in flight until countDown.
        Uri slow = Uri.parse("content://big.img.test/slow.png");
        byte[] bytes = Files.readAllBytes(new File(png(app.getCacheDir(), "slow.png", 60, 40).getPath()).toPath());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(slow, () -> {
            try {
                onGif.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ByteArrayInputStream(bytes);
        });
        WrapperUri first = new WrapperUri.Builder().setUri(slow).build();
        WrapperUri gif = new WrapperUri.Builder().setUri(png(app.getCacheDir(), "anim.gif", 20, 20)).build();
        gif.setImgType(WrapperUri.ImgType_Gif);
        BigImgShowData data = new BigImgShowData();
        data.setWrapperUris(Arrays.asList(first, gif));
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        ScreenData.init_srceen_data(host);
        ShowBigImgActivity.showBigImg(host, data, 0);
        ShowBigImgActivity activity = Robolectric.buildActivity(ShowBigImgActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.big_img_pager);
        // Asking twice for the same position must give equal controls, so the later lookups reach
        // the objects the pager actually uses.
        assertEquals(activity.getImgControlBase(1), activity.getImgControlBase(1));
        assertEquals(activity.getImgControlBase(0), activity.getImgControlBase(0));

        // Switching to the GIF page before the latch is released makes the first picture finish
        // decoding while it is off screen.
        pager.setCurrentItem(1);
        onGif.countDown();
        // requestHelper is private, so it is read by reflection in order to poll checkFinish for
        // the first entry, for up to about five seconds.
        Field f = ShowBigImgActivity.class.getDeclaredField("requestHelper");
        f.setAccessible(true);
        BigImgDataRequestHelper helper = (BigImgDataRequestHelper) f.get(activity);
        for (int i = 0; i < 100 && !helper.checkFinish(first); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // There is no wait after returning to page 0: the view must already hold the decoded
        // 60-wide picture and must not be loading again.
        pager.setCurrentItem(0);
        BigImgImageView view = ((ImgControlNormal) activity.getImgControlBase(0)).getImageView();
        assertFalse(view.isLoading());
        assertEquals(slow, view.getUri());
        assertEquals(60, view.getDrawable().getIntrinsicWidth());
    }
}
