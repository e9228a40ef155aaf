/*
 * Renders each camera frame with OpenGL ES to an on-screen surface and, when recording, a second
 * time to an encoder surface, with both surfaces built on the EglCore created here. The
 * constructor makes the display surface current, enables alpha blending and face culling, and
 * creates the camera and image renderers, pointing the camera renderer at the given texture.
 * drawFrame latches the newest image from the SurfaceTexture and draws both renderers into the
 * display. It then redraws with the record rotation into the encoder surface, stamped with the
 * frame's timestamp. setEncoderSurface must come before frames are recorded, and release frees the
 * encoder surface, then the display surface, then the EglCore.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import com.torveria.torveria_teacher.Untils.GlUtil;

public class EglDrawHelper {
    private EglCore mEglCore;
    private OpenGlImgTextureRender openGlImgTextureRender;
    private OpenGlCameraTextureRender openGlCameraTextureRender;
    private WindowSurface mEncoderSurface;
    private WindowSurface mDisplaySurface;
    private int mCurrentTextureId;

    public EglDrawHelper(Context context, int mCurrentTextureId, Surface disPlaySurface) throws GlUtil.OpenGlException {
        mEglCore = new EglCore(null, 2);
        setDisPlaySurface(disPlaySurface);
        mDisplaySurface.makeCurrent();
        // Source-alpha blending lets the image layer, drawn second, show the camera picture
        // beneath it.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES20.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        openGlImgTextureRender = new OpenGlImgTextureRender(context);
        openGlCameraTextureRender = new OpenGlCameraTextureRender(context);
        openGlCameraTextureRender.setTexture(mCurrentTextureId);
        initFBO();
    }


    private void initFBO() {
    }

    public void setDisPlaySurface(Surface displaySurface) throws GlUtil.OpenGlException {
        mDisplaySurface = new WindowSurface(mEglCore, displaySurface, false);
    }

    public void setEncoderSurface(Surface encodeSurface) throws GlUtil.OpenGlException {
        mEncoderSurface = new WindowSurface(mEglCore, encodeSurface, true);
    }


    public void release() {

        // Surfaces are released before the EglCore they were built on; the nulled fields make a
        // later drawFrame do nothing.
        if (mEncoderSurface != null) {
            mEncoderSurface.release();
            mEncoderSurface = null;
        }

        if (mDisplaySurface != null) {
            mDisplaySurface.release();
            mDisplaySurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }


    private void draw(boolean isPreview, int rotate, boolean isNeedChangeHorizontal) {
        openGlCameraTextureRender.setMirroring(isNeedChangeHorizontal);
        openGlCameraTextureRender.setRotate(rotate);
        // Rotations 0, 180 and 360 set vertical to true; 90 or 270 set it to false.
        openGlImgTextureRender.setVertical(rotate == 0 || rotate == 180 || rotate == 360);
        // Camera first, image second, so the image layer is blended over the camera picture.
        openGlCameraTextureRender.draw(0);
        openGlImgTextureRender.draw(1);
    }


    public void drawFrame(SurfaceTexture mSurface,
                          boolean isTakePicture,
                          int displayWidth, int displayHeight,
                          int recordWidth, int recordHeight,
                          int recordRotate, int displayRotate,
                          boolean isNeedChangeHorizontal)
            throws Exception {
        if (mEglCore != null && mDisplaySurface != null) {
            mDisplaySurface.makeCurrent();
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
            try {
                // On failure the frame is dropped before any swap, so neither surface shows a new
                // frame.
                mSurface.updateTexImage();
            } catch (java.lang.Exception e) {
                e.printStackTrace();
                return;
            }
            GLES20.glViewport(0, 0, displayWidth, displayHeight);
            draw(true, displayRotate, isNeedChangeHorizontal);
            mDisplaySurface.swapBuffers();
            // An encoder frame is drawn only when isTakePicture is true and an encoder surface
            // exists, always without mirroring.
            if (isTakePicture && mEncoderSurface != null) {
                mEncoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, recordWidth, recordHeight);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
                draw(false, recordRotate, false);
                // The SurfaceTexture timestamp, in nanoseconds, becomes the encoded frame's
                // presentation time.
                mEncoderSurface.setPresentationTime(mSurface.getTimestamp());
                mEncoderSurface.swapBuffers();
            }
        }
    }


    public OpenGlImgTextureRender getOpenGlImgTextureRender() {
        return openGlImgTextureRender;
    }

    public OpenGlCameraTextureRender getOpenGlCameraTextureRender() {
        return openGlCameraTextureRender;
    }

    public void setBeautyEnable(boolean b) {
        if (openGlCameraTextureRender != null) {
            openGlCameraTextureRender.setEnableBeauty(b);
        }
    }

    public boolean getBeautyEnable() {
        // Reports false when no camera renderer exists.
        if (openGlCameraTextureRender != null) {
            return openGlCameraTextureRender.isEnableBeauty();
        }
        return false;
    }
}
