package com.nordeno.android.sdk.api.model;

import java.io.Serializable;

/**
 * A gallery album, or one picture of an album: its name, its cover or picture, how many pictures
 * it holds, the picture's rotation and, when picked, its place in the pick order.
 */
public class Album implements Serializable {

    private String key;
    private String name;
    private Image thumbnail;
    private Image image;
    private int count;
    private int rotation;
    private int order;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Image thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * 0 when not picked, else the 1-based place in the pick order.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * A picture file.
     */
    public static class Image implements Serializable {

        private String source;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
