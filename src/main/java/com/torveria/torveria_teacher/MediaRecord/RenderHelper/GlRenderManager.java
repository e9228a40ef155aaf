/*
 * Processes each camera frame in a fixed order. cameraStage samples the external texture through
 * the SurfaceTexture matrix into its own offscreen texture, beautyStage optionally filters that
 * into a second one, and outputStage draws the result rotated onto whatever is bound, followed by
 * each watermark. drawFrame does this for the display and returns the processed texture, which can
 * go to drawOutput again for another surface or to readBitmap for a still without rerunning the
 * stages. The input size, display size and texture matrix are shared state that must be set before
 * drawing.
 */
package com.torveria.torveria_teacher.MediaRecord.RenderHelper;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torveria.torveria_teacher.MediaRecord.GlRender.GlRenderImg;
import com.torveria.torveria_teacher.MediaRecord.GlRenderBase.GlRender;
import com.torveria.torveria_teacher.Untils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The chain of render stages for one camera frame: the camera's external texture is copied into a
 * 2D texture of the input size, smoothed when beauty is on, and then drawn to an output (display,
 * encoder or a bitmap) turned by a rotation, with the watermarks blended on top. All calls must
 * come from the thread whose EGL context is current.
 */
public class GlRenderManager implements GlRender {

    public interface GlBackBitmap {
        void onFinish(Bitmap bitmap);
    }

    /**
     * One vertex shader serves every stage: uMvpMatrix turns the quad for output, and uTexMatrix
     * maps texture coordinates (the camera transform in cameraStage, identity elsewhere).
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMvpMatrix * aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * Camera frames arrive as an external OES texture, which needs this extension and
     * samplerExternalOES instead of sampler2D.
     */
    private static final String FRAGMENT_CAMERA =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    private static final String FRAGMENT_2D =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Beauty: each pixel is mixed with the mean of its like-coloured neighbours, which smooths skin
     * and keeps edges (neighbours of a clearly different colour get no weight).
     */
    private static final String FRAGMENT_BEAUTY =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform vec2 uTexelSize;\n" +
            "void main() {\n" +
            "    vec3 centre = texture2D(uTexture, vTexCoord).rgb;\n" +
            "    vec3 sum = centre;\n" +
            "    float weight = 1.0;\n" +
            "    for (int i = -2; i <= 2; i++) {\n" +
            "        for (int j = -2; j <= 2; j++) {\n" +
            "            vec3 c = texture2D(uTexture, vTexCoord + vec2(float(i), float(j)) * uTexelSize * 2.0).rgb;\n" +
            "            float w = 1.0 - min(distance(c, centre) * 4.0, 1.0);\n" +
            "            sum += c * w;\n" +
            "            weight += w;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(mix(centre, sum / weight, 0.6), 1.0);\n" +
            "}\n";

    /**
     * A full-viewport quad in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final FloatBuffer QUAD_POSITION = GlUtil.createFloatBuffer(new float[]{
            -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Texture corners in the same order, so (0,0) lands bottom-left and the image is not mirrored.
     */
    private static final FloatBuffer QUAD_TEXTURE = GlUtil.createFloatBuffer(new float[]{
            0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /**
     * Shared and never written after the static block. Stages hold it by reference as their
     * default matrix, so changing it would change every stage.
     */
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final TextureStage cameraStage = new TextureStage(FRAGMENT_CAMERA, true);
    /**
     * Reads cameraStage's 2D texture, so it is not external.
     */
    private final TextureStage beautyStage = new TextureStage(FRAGMENT_BEAUTY, false);
    /**
     * Never goes through drawFrame, so it gets no input size and draws only through draw() onto
     * the target the caller bound.
     */
    private final TextureStage outputStage = new TextureStage(FRAGMENT_2D, false);
    /**
     * Drawn in the order added, so later watermarks cover earlier ones where they overlap.
     */
    private final List<GlRenderImg> waterImgs = new ArrayList<>();
    private boolean beautyOn = false;
    private int inputWidth, inputHeight, displayWidth, displayHeight;

    public void addWaterImg(GlRenderImg img) {
        waterImgs.add(img);
    }

    public void setBeautyOn(boolean on) {
        beautyOn = on;
    }

    /**
     * The camera texture's transform (SurfaceTexture.getTransformMatrix) for the next frame.
     */
    public void setTextureMatrix(float[] matrix) {
        // The array is stored as given, so a caller that refills it changes the next draw. Only
        // the camera stage applies it; the others keep IDENTITY.
        cameraStage.texMatrix = matrix;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        // Only the two offscreen stages get the size; each rebuilds its buffer on its next
        // drawFrame if the size differs.
        cameraStage.onInputSizeChanged(width, height);
        beautyStage.onInputSizeChanged(width, height);
    }

    @Override
    public void onDisplayChanged(int width, int height) {
        // Used only by drawFrame's display pass; other outputs pass their own size to drawOutput.
        displayWidth = width;
        displayHeight = height;
    }

    /**
     * Runs the camera texture through the stages, draws the result upright on the bound display
     * surface and returns the 2D texture that holds the processed frame.
     */
    @Override
    public int drawFrame(int cameraTexture) {
        int texture = cameraStage.drawFrame(cameraTexture);
        // With beauty off, the camera stage's texture goes straight to output; a toggle takes
        // effect on the next frame.
        if (beautyOn) {
            texture = beautyStage.drawFrame(texture);
        }
        drawOutput(texture, displayWidth, displayHeight, 0);
        // The returned id belongs to cameraStage or beautyStage and is overwritten on the next
        // frame, so it must be used before then.
        return texture;
    }

    /**
     * Draws a processed frame on the bound target of the given size, turned clockwise by rotation
     * degrees, with the watermarks in their upright or turned position.
     */
    public void drawOutput(int texture, int width, int height, int rotation) {
        // The viewport follows the target passed in, because the stages left it at the input size.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] mvp = new float[16];
        // GL's y axis points up, so a clockwise turn on screen is a negative angle here.
        Matrix.setRotateM(mvp, 0, -rotation, 0f, 0f, 1f);
        outputStage.draw(texture, mvp);
        // 0 and 180 use the upright watermark positions, and 90 and 270 the turned ones; −90 also
        // gives a non-zero remainder and so counts as turned.
        boolean vertical = rotation % 180 == 0;
        for (GlRenderImg img : waterImgs) {
            img.setVertical(vertical);
            // Each watermark blends onto the same bound target after the frame; the texture
            // argument only passes through.
            img.drawFrame(texture);
        }
    }

    /**
     * Draws a processed frame as drawOutput does into an offscreen buffer and reads it back.
     */
    public Bitmap readBitmap(int texture, int width, int height, int rotation) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        int target = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target);
        // This is uninitialised RGBA storage of the output size (null data), attached to a new
        // framebuffer so drawOutput renders off screen.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        int fbo = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, target, 0);

        drawOutput(texture, width, height, rotation);
        // Four bytes per pixel: 720 × 1280 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4)
                .order(ByteOrder.nativeOrder());
        // Read while the offscreen framebuffer is still bound. Afterwards the framebuffer and its
        // texture are deleted, so each call allocates and frees its own.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        // Returns drawing to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{fbo}, 0);
        GLES20.glDeleteTextures(1, new int[]{target}, 0);

        Bitmap read = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        // Copies the bytes as they are, four per pixel, from the position that rewind just set to
        // 0.
        read.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom; the bitmap's rows start at the top.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        // Scaling y by −1 mirrors the rows, and createBitmap shifts the result back into place, so
        // row 0 of the output is the top of the frame.
        Bitmap bitmap = Bitmap.createBitmap(read, 0, 0, width, height, flip, false);
        // createBitmap may return its source unchanged; only a distinct copy allows the
        // intermediate to be recycled.
        if (bitmap != read) read.recycle();
        return bitmap;
    }

    /**
     * Frees the GL objects and the watermarks; the chain can be used again in a new context.
     */
    @Override
    public void release() {
        cameraStage.release();
        beautyStage.release();
        outputStage.release();
        for (GlRenderImg img : waterImgs) {
            img.release();
        }
        // Cleared watermarks must be added again before reuse.
        waterImgs.clear();
    }

    /**
     * One shader pass over a full-frame quad: draw() paints the bound target, drawFrame() paints
     * the stage's own texture of the input size and returns it.
     */
    private static class TextureStage implements GlRender {
        private final String fragmentShader;
        private final boolean external;
        /**
         * Defaults to the shared IDENTITY; only cameraStage gets another matrix, through
         * setTextureMatrix.
         */
        private float[] texMatrix = IDENTITY;
        /**
         * 0 marks an object not yet created; each is built on first use.
         */
        private int program = 0, frameBuffer = 0, frameTexture = 0;
        /**
         * width and height are the wanted size; bufferWidth and bufferHeight are the size the
         * framebuffer was last built at.
         */
        private int width, height, bufferWidth, bufferHeight;

        TextureStage(String fragmentShader, boolean external) {
            this.fragmentShader = fragmentShader;
            this.external = external;
        }

        @Override
        public void onInputSizeChanged(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void onDisplayChanged(int width, int height) {
        }

        @Override
        public int drawFrame(int texture) {
            // Without an input size there is nothing to allocate, so the input texture is handed
            // back.
            if (width <= 0 || height <= 0) return texture;
            // A size change rebuilds the buffer: going from 1280 × 720 to 1920 × 1080 deletes the
            // old pair and allocates new storage, so the returned texture id may change.
            if (frameBuffer == 0 || bufferWidth != width || bufferHeight != height) {
                deleteFrameBuffer();
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                frameTexture = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                setTextureParameters(GLES20.GL_TEXTURE_2D);
                GLES20.glGenFramebuffers(1, ids, 0);
                frameBuffer = ids[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameTexture, 0);
                bufferWidth = width;
                bufferHeight = height;
            }
            // Bound again every frame, because drawOutput and readBitmap bind other targets in
            // between.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glViewport(0, 0, width, height);
            // Identity: stages never rotate; turning happens only in drawOutput.
            draw(texture, IDENTITY);
            // Unbinding leaves the default framebuffer bound for the output pass that follows.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return frameTexture;
        }

        void draw(int texture, float[] mvp) {
            // Compiled on first draw in the current context; on failure this draw is skipped and
            // the next one retries.
            if (program == 0) {
                try {
                    program = GlUtil.createProgram(VERTEX_SHADER, fragmentShader);
                } catch (GlUtil.OpenGlException e) {
                    e.printStackTrace();
                    return;
                }
            }
            int textureTarget = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvpMatrix"), 1, false,
                    mvp, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false,
                    texMatrix, 0);
            // Only the beauty shader declares uTexelSize; the others get −1 and skip it. At 1280 ×
            // 720 the value is (1/1280, 1/720), and the beauty loop reaches up to 2 × 2 = 4 texels
            // out each way.
            int texelSize = GLES20.glGetUniformLocation(program, "uTexelSize");
            if (texelSize >= 0 && width > 0 && height > 0) {
                GLES20.glUniform2f(texelSize, 1f / width, 1f / height);
            }
            int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, QUAD_POSITION);
            GLES20.glEnableVertexAttribArray(aTexCoord);
            GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEXTURE);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            // Four vertices as a strip give the two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);
            GLES20.glBindTexture(textureTarget, 0);
        }

        private void deleteFrameBuffer() {
            if (frameBuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
                // The texture goes with the framebuffer, since one is only ever created for the
                // other.
                GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
                frameBuffer = 0;
                frameTexture = 0;
            }
        }

        @Override
        public void release() {
            deleteFrameBuffer();
            if (program != 0) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
    }

    /**
     * Linear filtering and edge clamping for a texture bound to target.
     */
    public static void setTextureParameters(int target) {
        // GLES 2.0 treats a texture as incomplete when its min filter expects mipmaps that don't
        // exist. Linear filtering avoids that for these camera-sized textures, which have no
        // mipmaps.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Non-power-of-two textures also require clamp-to-edge. Clamping makes beauty samples
        // beyond the border reuse edge pixels instead of wrapping to the opposite side.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
