package com.nordeno.android.sdk.opengl.filters;

import android.opengl.GLES20;

import com.nordeno.android.sdk.helpers.LogInternal;

/**
 * A linked OpenGL ES 2.0 program made of a vertex and a fragment shader. Must be built and used on
 * the GL thread.
 */
public class Shader {

    private final int program;

    public Shader(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogInternal.error("Shader - Link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogInternal.error("Shader - Compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * The location of a uniform, or else of an attribute, with this name; -1 when the program has
     * neither.
     */
    public int getHandle(String name) {
        int handle = GLES20.glGetUniformLocation(program, name);
        if (handle == -1) {
            handle = GLES20.glGetAttribLocation(program, name);
        }
        return handle;
    }

    public int getAttribute(String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }
}
