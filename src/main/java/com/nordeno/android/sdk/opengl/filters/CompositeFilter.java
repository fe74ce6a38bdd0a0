/*
 * Splits one input across several child filters and merges their results in one pass of its own
 * fragment shader. onOutputSizeChanged must run before draw, because draw returns early until
 * then; it makes one offscreen framebuffer and texture per child. draw renders the same input
 * texture through every child into that child's framebuffer and restores the framebuffer that was
 * bound on entry. It then draws its own program with child 0's texture as u_Texture and child i's
 * texture on unit i. init sets up the children before this program, and destroy releases the
 * framebuffers, then the children, then the program.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the input through each of its filters separately and mixes their outputs with its own
 * fragment shader, which reads them as u_Texture, u_Texture2, u_Texture3...
 */
public class CompositeFilter extends Filter {

    private final List<Filter> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int[] textureHandles;

    public CompositeFilter(int fragmentShaderId) {
        super(VERTEX_SHADER, fragmentShaderId);
    }

    /**
     * Adds the filters, in order; the list itself is not kept.
     */
    protected void addFilters(List<Filter> toAdd) {
        filters.addAll(toAdd);
    }

    @Override
    public void init() {
        for (Filter filter : filters) {
            filter.init();
        }
        super.init();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Slot 0 stays unused because child 0's output reaches the shader through u_Texture, which
        // Filter.draw binds; with three children, slots 1 and 2 hold u_Texture2 and u_Texture3.
        textureHandles = new int[filters.size()];
        for (int i = 1; i < filters.size(); i++) {
            textureHandles[i] = mShader.getHandle("u_Texture" + (i + 1));
        }
    }

    @Override
    public void applyCustomValues() {
        for (Filter filter : filters) {
            filter.applyCustomValues();
        }
        super.applyCustomValues();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old framebuffers are deleted first so a resize does not leak them; with no children the
        // arrays are empty but non-null, so draw still runs and hands the input straight to this
        // shader.
        releaseFrameBuffers();
        frameBuffers = new int[filters.size()];
        frameBufferTextures = new int[filters.size()];
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).onOutputSizeChanged(width, height);
            FilterGroup.createFrameBuffer(width, height, frameBuffers, frameBufferTextures, i);
        }
    }

    @Override
    public void draw(int textureId) {
        if (frameBuffers == null) {
            return;
        }
        int[] current = new int[1];
        // Remembered so the final mix lands in the caller's framebuffer instead of the last
        // child's.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0);
        for (int i = 0; i < filters.size(); i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            // Cleared to transparent so nothing from an earlier frame remains where a child draws
            // nothing.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filters.get(i).draw(textureId);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, current[0]);
        super.draw(filters.isEmpty() ? textureId : frameBufferTextures[0]);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 1; i < filters.size(); i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            GLES20.glUniform1i(textureHandles[i], i);
        }
        // Leaves unit 0 active so the texture unbind after glDrawArrays in Filter.draw, and any
        // later binds, apply to unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        releaseFrameBuffers();
        for (Filter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    private void releaseFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }
}
