/*
 * Keeps the latest catalog state in memory: pack providers keyed by name, plus one version number
 * per content kind, each 0 until set.
 */
package com.nordeno.android.sdk.models;

import com.nordeno.android.sdk.api.model.PackProvider;

import java.util.HashMap;
import java.util.List;

/**
 * What the content catalogs last said: the pack providers by name and the version of each kind of
 * content.
 */
public class ContentData {

    /**
     * Final, and setProviders refills it in place rather than swapping it.
     */
    private final HashMap<String, PackProvider> providers = new HashMap<>();
    private int stickersVersion;
    private int overlaysVersion;
    private int bordersVersion;
    private int filtersVersion;
    private int stylesVersion;

    /**
     * Replaces the known providers.
     */
    public void setProviders(List<PackProvider> providers) {
        // Clearing first drops providers absent from the new list.
        this.providers.clear();
        for (PackProvider provider : providers) {
            // On a duplicate name the later entry wins: [a, b, a2] with a2 also named "a" leaves
            // a2 under "a".
            this.providers.put(provider.getName(), provider);
        }
    }

    /**
     * The provider with this name, or null.
     */
    public PackProvider getProvider(String name) {
        // Also null before setProviders has run.
        return providers.get(name);
    }

    /**
     * Each version is stored exactly as given; nothing here compares versions or checks their
     * range.
     */
    public int getStickersVersion() {
        return stickersVersion;
    }

    public void setStickersVersion(int stickersVersion) {
        this.stickersVersion = stickersVersion;
    }

    public int getOverlaysVersion() {
        return overlaysVersion;
    }

    public void setOverlaysVersion(int overlaysVersion) {
        this.overlaysVersion = overlaysVersion;
    }

    public int getBordersVersion() {
        return bordersVersion;
    }

    public void setBordersVersion(int bordersVersion) {
        this.bordersVersion = bordersVersion;
    }

    public int getFiltersVersion() {
        return filtersVersion;
    }

    public void setFiltersVersion(int filtersVersion) {
        this.filtersVersion = filtersVersion;
    }

    public int getStylesVersion() {
        return stylesVersion;
    }

    public void setStylesVersion(int stylesVersion) {
        this.stylesVersion = stylesVersion;
    }
}
