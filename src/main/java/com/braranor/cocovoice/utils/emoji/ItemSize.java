package com.braranor.cocovoice.utils.emoji;

/**
 * Width and height of a GIF in the GIF grid; 0 when unknown.
 */
public class ItemSize {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
