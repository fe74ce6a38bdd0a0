/*
 * Builds a filter group that adds an overlay-blend stage followed by a contrast, saturation and
 * brightness stage. The public constructors pick the overlay source: a file path, a resource id or
 * a Bitmap. Subclasses then store adjustment values through the setInitial setters. Those values
 * reach csbFilter only when applyCustomValues copies them across.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class OverlayCSBFilter extends FilterGroup {

    private CSBFilter csbFilter;
    private AlphaBlendFilter alphaBlendFilter;


    /**
     * Creates both stages first, so the public constructors, which chain here through this(), can
     * hand the overlay source straight to alphaBlendFilter.
     */
    OverlayCSBFilter() {
        List<Filter> filters = new ArrayList<>();
        alphaBlendFilter = new AlphaBlendFilter();
        filters.add(alphaBlendFilter);
        csbFilter = new CSBFilter();
        filters.add(csbFilter);
        super.addFilters(filters);
        filters.clear();
    }

    public OverlayCSBFilter(String bitmapFile) {
        this();
        alphaBlendFilter.setBitmapFile(bitmapFile);
    }

    public OverlayCSBFilter(int bitmapFile) {
        this();
        alphaBlendFilter.setBitmapResource(bitmapFile);
    }

    public OverlayCSBFilter(Bitmap bitmap) {
        this();
        alphaBlendFilter.setBitmap(bitmap);
    }

    /**
     * Held here rather than set on csbFilter directly; all three stay 0 until a setInitial setter
     * runs.
     */
    private float brightness;
    private float contrast;
    private float saturation;

    /**
     * Copies the stored values into csbFilter before the group's own handling, so setter changes
     * take effect only when this method runs.
     */
    @Override
    public void applyCustomValues() {
        csbFilter.setBrightness(brightness);
        csbFilter.setContrast(contrast);
        csbFilter.setSaturation(saturation);
        super.applyCustomValues();
    }

    public void setBitmap(int resId) {
        this.alphaBlendFilter.setBitmap(resId);
    }

    public void setBitmap(String file) {
        this.alphaBlendFilter.setBitmap(file);
    }

    public void setBitmap(Bitmap bitmapFile) {
        this.alphaBlendFilter.setBitmap(bitmapFile);
    }

    public void setMixPercent(float mixPercent) {
        this.alphaBlendFilter.setMixPercent(mixPercent);
    }

    public void setInitialBrightness(float initialBrightness) {
        this.brightness = initialBrightness;
    }

    public void setInitialContrast(float initialContrast) {
        this.contrast = initialContrast;
    }

    public void setInitialSaturation(float initialSaturation) {
        this.saturation = initialSaturation;
    }
}
