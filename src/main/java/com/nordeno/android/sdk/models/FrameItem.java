package com.nordeno.android.sdk.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;

import java.io.Serializable;

/**
 * An item placed on the edited content: a stamp, a text in a font, or the watermark. It keeps
 * where it is (center, size, angle, in screen pixels), how it looks (alpha, colors) and, for texts,
 * the text, its size and alignment.
 */
public class FrameItem implements Serializable {

    /**
     * The corner the watermark goes to; CENTER keeps the middle of the screen.
     */
    public enum WatermarkGravity {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    private PackIconImage packIconImage;
    private transient PointF center;
    private transient PointF size;
    private float angle;
    private float alpha = 1f;
    private int colorFilter;
    private int backgroundColorFilter;
    private String text;
    /**
     * -1: not set yet.
     */
    private float textSize = -1;
    private int textAlign = Gravity.CENTER;

    private String watermarkFile;
    private WatermarkGravity gravity = WatermarkGravity.BOTTOM_RIGHT;
    private transient Rect screen;

    public FrameItem(PackIconImage packIconImage) {
        this.packIconImage = packIconImage;
    }

    /**
     * The watermark: a picture file put in a corner of the content (screen, when given, is the
     * area it is placed in).
     */
    public FrameItem(String watermarkFile, float alpha, WatermarkGravity gravity, Rect screen) {
        this.watermarkFile = watermarkFile;
        this.alpha = alpha;
        this.gravity = gravity;
        this.screen = screen;
    }

    public boolean isWatermark() {
        return watermarkFile != null;
    }

    public boolean isFont() {
        return packIconImage != null && packIconImage.isFont();
    }

    public boolean isOverlay() {
        return packIconImage != null && packIconImage.isOverlay();
    }

    public String getWatermarkFile() {
        return watermarkFile;
    }

    public WatermarkGravity getGravity() {
        return gravity;
    }

    public Rect getScreen() {
        return screen;
    }

    public PackIconImage getPackIconImage() {
        return packIconImage;
    }

    public void setPackIconImage(PackIconImage packIconImage) {
        this.packIconImage = packIconImage;
    }

    public Typeface getTypeface() {
        return packIconImage != null ? packIconImage.getTypeface() : null;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public PointF getSize() {
        return size;
    }

    public void setSize(PointF size) {
        this.size = size;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public int getBackgroundColorFilter() {
        return backgroundColorFilter;
    }

    public void setBackgroundColorFilter(int backgroundColorFilter) {
        this.backgroundColorFilter = backgroundColorFilter;
    }

    public String getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text.toString() : null;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }
}
