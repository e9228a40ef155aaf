/*
 * Draws a shape over boxRect in two passes: an XOR fill (circle or rectangle), then a white
 * outline drawn with SRC mode. If no box has been set, boxRect takes the view's full bounds on the
 * first draw. The setters change the shape, the stroke width and the box used by later draws.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BoxAlphaView extends View {
    private boolean is_circle=false;
    private Rect boxRect;   //用于背景半透明样式的矩形宽
    private Paint paint;
    /**
     * Stroke width for the outline pass only; the fill pass ignores it.
     */
    private float borderline=2;
    private PorterDuffXfermode xor,src;

    public BoxAlphaView(Context context) {
        super(context);
        init(context);
    }

    public BoxAlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoxAlphaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor, so paint and both transfer modes exist before any onDraw.
     */
    public void init(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        xor=new PorterDuffXfermode(PorterDuff.Mode.XOR);
        src=new PorterDuffXfermode(PorterDuff.Mode.SRC);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fallback is kept after the first draw, so a later size change does not update it
        // unless setBoxRect replaces it.
        if (boxRect==null){
            boxRect=new Rect(0,0,getWidth(),getHeight());
        }
        paint.setXfermode(xor);
        paint.setStyle(Paint.Style.FILL);
        if (is_circle){//画圆
            // The radius comes from width only, e.g. box (0,0,200,100) gives centre (100,50) and
            // radius 100, overflowing the box's height.
            canvas.drawCircle((boxRect.left + boxRect.right) / 2.0f, (boxRect.top + boxRect.bottom) / 2.0f, 1.0f * boxRect.width() / 2.0f, paint);
        }
        else {
            canvas.drawRect(boxRect, paint);
        }
        paint.setXfermode(src);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(borderline);
        paint.setStyle(Paint.Style.STROKE);
        if (is_circle) {
            // The outline radius is one pixel smaller than the fill, e.g. 99 for a 200-wide box.
            canvas.drawCircle((boxRect.left + boxRect.right) / 2.0f, (boxRect.top + boxRect.bottom) / 2.0f, boxRect.width() / 2.0f - 1.0f, paint);
        }else {
            // The outline rectangle is widened by a fixed 2 pixels on each side, whatever
            // borderline is.
            canvas.drawRect(boxRect.left-2, boxRect.top-2, boxRect.right+2, boxRect.bottom+2, paint);
        }
    }


    /**
     * No invalidate here, so the new box appears on the next draw.
     */
    public void setBoxRect(Rect boxRect) {
        this.boxRect = boxRect;
    }

    public void setIs_circle(boolean is_circle) {
        this.is_circle = is_circle;
    }

    public void setBorderline(float borderline) {
        this.borderline = borderline;
    }

    public Rect getBoxRect() {
        return boxRect;
    }
}
