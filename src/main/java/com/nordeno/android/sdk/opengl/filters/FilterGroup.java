/*
 * Chains child filters so each draws on the result of the previous one, with no shader program of
 * its own. onOutputSizeChanged must run before draw: it sizes every child and makes one offscreen
 * framebuffer for each link between children. draw does nothing until then, or when there are no
 * children. The last child draws into whichever framebuffer was bound when draw was called.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters drawn one after the other, each on the output of the one before; the last one draws
 * into the bound framebuffer.
 */
public class FilterGroup extends Filter {

    protected final List<Filter> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public FilterGroup() {
        // Fragment shader 0 is never read: init below skips onInit, so no program is built for the
        // group itself.
        super(VERTEX_SHADER, 0);
    }

    /**
     * Adds the filters, in order; the list itself is not kept.
     */
    protected void addFilters(List<Filter> toAdd) {
        filters.addAll(toAdd);
    }

    public List<Filter> getFilters() {
        // Returns the live list, so changes made through it alter what init, sizing and draw
        // visit.
        return filters;
    }

    @Override
    public void init() {
        for (Filter filter : filters) {
            filter.init();
        }
        onInitialized();
    }

    @Override
    public boolean isInitialized() {
        for (Filter filter : filters) {
            if (!filter.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyCustomValues() {
        for (Filter filter : filters) {
            filter.applyCustomValues();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (Filter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        releaseFrameBuffers();
        // One framebuffer fewer than children, because the last child draws to the caller's
        // target: three children need two, and zero or one child need none.
        int count = Math.max(filters.size() - 1, 0);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            createFrameBuffer(width, height, frameBuffers, frameBufferTextures, i);
        }
    }

    @Override
    public void draw(int textureId) {
        if (filters.isEmpty() || frameBuffers == null) {
            return;
        }
        int[] current = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            // Trace with three children: child 0 draws the input into framebuffer 0, child 1 draws
            // texture 0 into framebuffer 1, and child 2 draws texture 1 into the framebuffer bound
            // on entry.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? current[0] : frameBuffers[i]);
            // The caller's framebuffer is not cleared, so the last child draws over whatever it
            // already holds.
            if (!last) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filters.get(i).draw(input);
            if (!last) {
                input = frameBufferTextures[i];
            }
        }
    }

    @Override
    public void destroy() {
        releaseFrameBuffers();
        for (Filter filter : filters) {
            filter.destroy();
        }
    }

    private void releaseFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    /**
     * Makes framebuffer i with a width x height texture to draw into.
     */
    static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] textures, int i) {
        // Fills slot i of the caller's arrays with a width x height RGBA texture (null data, so
        // undefined contents), linear filtering and edge clamping, attached as the color target.
        // Both bindings end at 0, so callers must bind the framebuffer again before drawing.
        GLES20.glGenFramebuffers(1, frameBuffers, i);
        GLES20.glGenTextures(1, textures, i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
