/*
 * Loads the picked image scaled to at most 2048 px a side and shows it through an image matrix.
 * The matrix is kept so that the bitmap always covers the box drawn by BoxAlphaView. placeBox sets
 * the box and a starting fit whenever the view's size changes. move applies drags and pinches to
 * the same matrix, and keepCovering corrects it after every step. cult inverts the matrix to find
 * the box in bitmap pixels, so the matrix must map bitmap coordinates straight to view
 * coordinates.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.BigImgViewUtils;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.View.BoxAlphaView;

import java.io.File;

/**
 * Crops an image to the box shown over it (width / height = bili; a circle drawn in it when
 * isCircle). The user moves and zooms the image under the box; the title button writes the part
 * under the box to a temp file and returns its Uri (data.getData(), request code 1320).
 */
public class PicCultActivity extends TitleBaseActivity {
    public static final int REQUEST_CODE = 1320;
    /**
     * Passed to getBitmapFromUri as both the width and the height bound, so it limits the size of
     * the bitmap held here.
     */
    private static final int MAX_SIDE = 2048;
    private ImageView imageView;
    private BoxAlphaView boxView;
    private Bitmap bitmap;
    private BigImgViewUtils utils;
    /**
     * Maps bitmap pixels to view pixels. placeBox resets it, move and keepCovering only add to it
     * with post operations, and cult inverts it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Last touch position in view pixels; a drag moves the image by the distance from this point.
     */
    private final PointF last = new PointF();
    /**
     * Finger distance at the previous pinch step; the new distance divided by it gives the zoom
     * factor.
     */
    private float lastDistance;
    /**
     * Box width divided by box height; for example, 1.5 gives a box 3 wide by 2 high.
     */
    private float bili;

    public static void startCultPic(Activity activity, Uri uri, float bili, boolean isCircle) {
        Intent intent = new Intent(activity, PicCultActivity.class);
        intent.setData(uri);
        intent.putExtra("bili", bili);
        intent.putExtra("isCircle", isCircle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_cult);
        setTitleState();
        bindTitle(true, "裁剪图片", getString(R.string.lzc_crop_ok));
        // A missing or non-positive ratio becomes 1, a square box, because placeBox divides the
        // box width by it.
        bili = getIntent().getFloatExtra("bili", 1);
        if (bili <= 0)
            bili = 1;
        imageView = (ImageView) findViewById(R.id.cult_img);
        boxView = (BoxAlphaView) findViewById(R.id.box_view);
        boxView.setIs_circle(getIntent().getBooleanExtra("isCircle", false));
        utils = new BigImgViewUtils(imageView);
        try {
            // Any exception is only logged and leaves bitmap null, which the check below handles.
            bitmap = FileUntil.getBitmapFromUri(this, getIntent().getData(), MAX_SIDE, MAX_SIDE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            DialogUtil.ShowToast(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageBitmap(bitmap);
        // The view has no size until it is laid out, so the box is placed on layout. It is placed
        // again only when the width or height changes, so a layout at the same size keeps the
        // user's pan and zoom.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l != or - ol || b - t != ob - ot)
                    placeBox();
            }
        });
        // Returning true keeps the rest of the gesture's events coming to this listener.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                move(event);
                return true;
            }
        });
        // title_text is the right-hand text button set up by bindTitle above, and it confirms the
        // crop.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cult();
            }
        });
    }

    /** The box spans the view's width less a margin (or its height), centred; the image covers it. */
    private void placeBox() {
        int w = imageView.getWidth(), h = imageView.getHeight();
        // Example: a 1080x1600 view with bili 1 gives margin 90 and a 900x900 box at
        // (90,350)-(990,1250). With bili 0.5 the height 1800 is more than 1600-180=1420, so the
        // box becomes 710x1420.
        int margin = w / 12;
        int boxW = w - 2 * margin;
        int boxH = (int) (boxW / bili);
        if (boxH > h - 2 * margin) {
            boxH = h - 2 * margin;
            boxW = (int) (boxH * bili);
        }
        Rect box = new Rect((w - boxW) / 2, (h - boxH) / 2, (w + boxW) / 2, (h + boxH) / 2);
        boxView.setBoxRect(box);
        boxView.invalidate();
        // The larger of the two ratios makes the image cover the box on both axes. A 2000x1000
        // bitmap over a 900x900 box gives max(0.45, 0.9)=0.9, an 1800x900 image.
        float scale = Math.max(box.width() / (float) bitmap.getWidth(), box.height() / (float) bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Moves the scaled image so its centre lies on the box centre.
        matrix.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2, box.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    private void move(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts its drag from the first finger.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the starting distance for the pinch ratio when a second finger comes down.
                lastDistance = utils.distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = utils.distance(event);
                    // A zero distance would make the ratio zero or infinite, so such a step only
                    // updates lastDistance.
                    if (lastDistance > 0 && d > 0) {
                        PointF mid = utils.mid(event);
                        // Zooms around the midpoint of the fingers; for example, fingers 300 px
                        // apart moving to 330 px scale the image by 1.1.
                        matrix.postScale(d / lastDistance, d / lastDistance, mid.x, mid.y);
                    }
                    lastDistance = d;
                } else {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                }
                // Pointer 0's position is stored during pinches too, so a later one-finger drag
                // starts from where that finger is now.
                last.set(event.getX(), event.getY());
                // Runs after every move step, so the box is never left uncovered during a gesture.
                keepCovering();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, the drag goes on from the other: index 1 if pointer 0
                // lifted, otherwise 0. This stops the next move from jumping by the gap between
                // the fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
        }
    }

    /** The image always covers the whole box. */
    private void keepCovering() {
        Rect box = boxView.getBoxRect();
        if (box == null)
            return;
        RectF r = utils.getMatrixMapRect(matrix);
        // If the image is smaller than the box on either axis, it is scaled up around the box
        // centre by the larger shortfall. For example, 800 px wide over a 900 px box gives
        // s=1.125.
        if (r.width() < box.width() || r.height() < box.height()) {
            float s = Math.max(box.width() / r.width(), box.height() / r.height());
            matrix.postScale(s, s, box.centerX(), box.centerY());
            r = utils.getMatrixMapRect(matrix);
        }
        // Shifts back any edge that has moved inside the box. After the scale above, the image is
        // at least as large as the box, so on each axis only one side can be inside.
        float dx = r.left > box.left ? box.left - r.left : (r.right < box.right ? box.right - r.right : 0);
        float dy = r.top > box.top ? box.top - r.top : (r.bottom < box.bottom ? box.bottom - r.bottom : 0);
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    /** Maps the box back onto the bitmap, writes that part to a temp file and returns it. */
    private void cult() {
        Rect box = boxView.getBoxRect();
        Matrix inverse = new Matrix();
        // invert returns false for a matrix that cannot be inverted, such as one scaled to zero;
        // in that case the tap does nothing.
        if (box == null || !matrix.invert(inverse))
            return;
        RectF src = new RectF(box);
        inverse.mapRect(src);
        // After mapping and rounding, the box can land a pixel outside the bitmap. The origin is
        // clamped to 0 and the size to what is left, which keeps createBitmap inside the bitmap's
        // bounds.
        int x = Math.max(0, Math.round(src.left)), y = Math.max(0, Math.round(src.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(src.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(src.height()));
        // The current time in milliseconds goes into the name, so each crop gets its own file
        // name.
        File file = FileUntil.createTempFile("cult_img" + System.currentTimeMillis() + ".jpg", true);
        if (w <= 0 || h <= 0 || file == null) {
            DialogUtil.ShowToast(this, "裁剪失败!");
            return;
        }
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, w, h);
        FileUntil.saveImageAndGetFile(part, file, 90, Bitmap.CompressFormat.JPEG);
        // Uri.fromFile gives a file scheme Uri that points at the JPEG written above.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
