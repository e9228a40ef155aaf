/*
 * Turns a bitmap into a GL texture and keeps quad vertex buffers for two placements on screen,
 * plus one shared set of texture coordinates. The constructor makes no GL calls. createTexture,
 * and delete once a texture exists, must run on the thread holding the current GL context. The
 * expected order is: construct, createTexture, then draw with getTexture and a vertex buffer, then
 * delete to free the GPU and bitmap memory.
 */
package com.torveria.torveria_teacher.Data;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.torveria.torveria_teacher.Untils.GlUtil;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameterf;

public class OpenGlImgTexture {
    private Bitmap bitmap;
    /**
     * -1 means no texture yet. createTexture uploads only while it is -1, and delete resets it to
     * -1.
     */
    private int texture = -1;
    /**
     * vertexPositionHorizontal stays null until setVertexPositionHorizontal is called.
     */
    private FloatBuffer vertexPosition, vertexPositionHorizontal, fragmentPosition;

    /**
     * Pairs with the vertex order top-left, bottom-left, bottom-right, top-right as (0,0), (0,1),
     * (1,1), (1,0). texImage2D stores the bitmap's top row at t=0, so the image appears upright.
     */
    private static final float fragmentOrigin[] = new float[]{0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};

    /**
     * Only stores the bitmap and builds buffers, so this can run off the GL thread. The bitmap is
     * held until createTexture uploads it.
     */
    public OpenGlImgTexture(Bitmap bitmap, float width, float height, float left, float top) {
        this.bitmap = bitmap;
        // Maps fractions of the view (0..1, origin top-left, y down) to clip space (-1..1, y up).
        // Example: left=0.25, top=0.1, width=0.5, height=0.2 gives left -0.5, top 0.8, right 0.5,
        // bottom 0.4.
        float clipLeft = left * 2 - 1, clipTop = 1 - top * 2, clipWidth = width * 2, clipHeight = height * 2;
        this.vertexPosition = GlUtil.createFloatBuffer(new float[]{
                clipLeft, clipTop, clipLeft, clipTop - clipHeight, clipLeft + clipWidth, clipTop - clipHeight, clipLeft + clipWidth, clipTop});
        fragmentPosition = GlUtil.createFloatBuffer(fragmentOrigin);
    }

    /**
     * Uses the same view-fraction to clip-space mapping as the constructor for the second
     * placement. Calling it again replaces the buffer.
     */
    public void setVertexPositionHorizontal(float width, float height, float left, float top) {
        float clipLeft = left * 2 - 1, clipTop = 1 - top * 2, clipWidth = width * 2, clipHeight = height * 2;
        this.vertexPositionHorizontal = GlUtil.createFloatBuffer(new float[]{
                clipLeft, clipTop, clipLeft, clipTop - clipHeight, clipLeft + clipWidth, clipTop - clipHeight, clipLeft + clipWidth, clipTop});
    }

    /**
     * Does nothing once a texture exists, so repeated calls per frame cost nothing. The bitmap is
     * consumed by the first successful upload.
     */
    public void createTexture() {
        if (texture == -1) {
            int[] textures = new int[1];
            glGenTextures(1, textures, 0);
            texture = textures[0];
            try {
                // On a GL error it returns before binding or uploading, and the bitmap stays held;
                // texture goes back to -1, so the next call tries again.
                GlUtil.checkGlError("glGenTextures");
            } catch (GlUtil.OpenGlException e) {
                e.printStackTrace();
                texture = -1;
                return;
            }
            // Binding first makes the parameter and upload calls below apply to this texture. It
            // stays bound when the method returns.
            glBindTexture(GL_TEXTURE_2D, texture);
            // OpenGL ES 2.0 treats a texture of any size as complete only with a non-mipmap min
            // filter and clamp-to-edge wrapping. Without these settings, a bitmap whose sides are
            // not powers of two would sample as black.
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            // Once the pixels are in GL memory the bitmap is freed. From then on the texture id is
            // the only handle to the image.
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getTexture() {
        return texture;
    }

    /**
     * Skips the GL call when there is no texture (0 or -1). It also releases a bitmap that was
     * never uploaded. A second call finds both already cleared and does nothing.
     */
    public void delete() {
        if (texture != 0 && texture != -1) {
            glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) bitmap.recycle();
            bitmap = null;
        }
    }

    public FloatBuffer getVertexPosition() {
        return vertexPosition;
    }

    public FloatBuffer getVertexPositionHorizontal() {
        return vertexPositionHorizontal;
    }

    public FloatBuffer getFragmentPosition() {
        return fragmentPosition;
    }
}
