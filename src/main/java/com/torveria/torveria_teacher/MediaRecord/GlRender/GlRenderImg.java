/*
 * Draws one bitmap as a textured quad blended over the frame already on the bound target, and
 * leaves the passed texture untouched. The caller first sets positions with initVerticalPosition,
 * which builds the OpenGlImgTexture, may add the turned set, and then switches between the two
 * with setVertical before each drawFrame. The program is compiled lazily inside drawFrame and kept
 * until release, so both it and the texture object must be released on the thread whose context
 * created them.
 */
package com.torveria.torveria_teacher.MediaRecord.GlRender;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.torveria.torveria_teacher.Data.OpenGlImgTexture;
import com.torveria.torveria_teacher.MediaRecord.GlRenderBase.GlRender;
import com.torveria.torveria_teacher.Untils.GlUtil;

import java.nio.FloatBuffer;

/**
 * A bitmap (the watermark) blended over whatever target is bound when drawFrame runs. Positions
 * are fractions of the output frame, one set for upright frames and one for frames turned by 90
 * or 270 degrees. GL work happens on the first drawFrame, on the thread that owns the context.
 */
public class GlRenderImg implements GlRender {
    /**
     * There is no matrix: the position buffers from OpenGlImgTexture go straight to gl_Position,
     * so they must already be in clip coordinates, -1 to 1.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * The texel's alpha is kept, so transparent parts of the bitmap leave the frame below visible
     * once blending is on.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    private Bitmap bitmap;
    private OpenGlImgTexture imgTexture;
    private boolean vertical = true;
    /**
     * 0 means no program yet; drawFrame builds it on first use.
     */
    private int program = 0;

    public GlRenderImg(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Size and top-left corner as fractions of an upright (portrait) output frame.
     */
    public void initVerticalPosition(float width, float height, float left, float top) {
        imgTexture = new OpenGlImgTexture(bitmap, width, height, left, top);
    }

    /**
     * The same for a frame turned by 90 or 270 degrees; call after initVerticalPosition.
     */
    public void initHorizontalPosition(float width, float height, float left, float top) {
        imgTexture.setVertexPositionHorizontal(width, height, left, top);
    }

    /**
     * Chooses the position set for the next draws.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        // Positions are fractions of the frame, so the size does not matter.
    }

    @Override
    public void onDisplayChanged(int width, int height) {
    }

    /**
     * Blends the bitmap over the bound target and returns the given texture unchanged.
     */
    @Override
    public int drawFrame(int texture) {
        // Nothing is drawn until initVerticalPosition has built the texture object, and again
        // after release.
        if (imgTexture == null) return texture;
        if (program == 0) {
            // If compiling or linking fails, program stays 0, so the next frame tries again; this
            // frame passes through without the watermark.
            try {
                program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            } catch (GlUtil.OpenGlException e) {
                e.printStackTrace();
                return texture;
            }
        }
        // Called every frame. Creating or reusing the GL texture is left to OpenGlImgTexture, and
        // it needs the current context, which is why it happens here and not in the setters.
        imgTexture.createTexture();
        // Without a horizontal set, turned frames use the upright positions.
        FloatBuffer position = vertical || imgTexture.getVertexPositionHorizontal() == null
                ? imgTexture.getVertexPosition() : imgTexture.getVertexPositionHorizontal();

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: result = source × alpha + destination × (1 − alpha). A
        // watermark pixel with alpha 0.25 keeps three quarters of the frame colour below it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(aPosition);
        // Two floats per vertex, tightly packed (stride 0), read from the buffer's current
        // position.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0,
                imgTexture.getFragmentPosition());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imgTexture.getTexture());
        // Points the sampler at unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        // The corners run top-left, bottom-left, bottom-right, top-right: a fan of two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Blending and bindings are undone so the next draw, another watermark or a stage pass,
        // starts from plain replace.
        GLES20.glDisable(GLES20.GL_BLEND);
        return texture;
    }

    @Override
    public void release() {
        // After release imgTexture is null, so drawFrame draws nothing until positions are set
        // again.
        if (imgTexture != null) {
            imgTexture.delete();
            imgTexture = null;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
