package com.nordeno.android.sdk.models;

import com.nordeno.android.sdk.api.model.PackItem;

import java.io.Serializable;

/**
 * A pack of stamps (stickers, overlays or borders) or a style, ready to be shown: its keyword,
 * display name, thumbnail, where its files are (packUrl), its provider, how many stamps it has and
 * its sort order.
 */
public class PackFile implements Serializable {

    private String name;
    private String keyword;
    private String thumbnail;
    private String packUrl;
    private String provider;
    private int stampsCount;
    private int order;

    public PackFile() {
    }

    public PackFile(PackItem item) {
        this.name = item.getName();
        this.keyword = item.getKeyword();
        this.thumbnail = item.getThumbnailUrl();
        this.provider = item.getProvider();
        this.stampsCount = item.getStampsCount();
        this.order = item.getOrder();
    }

    /**
     * A pack is known by its keyword.
     */
    public String getId() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public String getProvider() {
        return provider;
    }

    public int getStampsCount() {
        return stampsCount;
    }

    public int getOrder() {
        return order;
    }
}
