/*
 * Builds GL programs from shader source and makes direct float buffers for vertex data.
 * createProgram compiles both shaders through loadShader, links them and returns the program id.
 * Every failure comes back as OpenGlException with the GL info log, and the object made in the
 * failing step is deleted before the throw. All calls need a GL context current on the calling
 * thread.
 */
package com.torveria.torveria_teacher.Untils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Small GL helpers for the recorder's render stages.
 */
public class GlUtil {

    public static class OpenGlException extends Exception {
        public OpenGlException(String msg) {
            super(msg);
        }
    }

    /**
     * A direct buffer in native order holding the given floats, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so eight coordinates take 32 bytes. The buffer is direct and in
        // native order because GL reads the memory itself.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // put leaves the position at the end; rewinding to 0 lets glVertexAttribPointer start at
        // the first value.
        fb.position(0);
        return fb;
    }

    public static void checkGlError(String op) throws OpenGlException {
        // glGetError returns and clears one recorded error, so this reports whatever is pending,
        // not necessarily something caused by op.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // For example, error 1282 produces "glError 0x502".
            throw new OpenGlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Compiles and links a program from the two shader sources.
     */
    public static int createProgram(String vertexSource, String fragmentSource) throws OpenGlException {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        // Only the create call is checked here; attach and link are judged by the link status
        // below.
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Once linked the program keeps the shaders it needs.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new OpenGlException("link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) throws OpenGlException {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader " + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // 0 is GL_FALSE; the log is read before the shader is deleted.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new OpenGlException("compile shader " + type + ": " + log);
        }
        return shader;
    }
}
