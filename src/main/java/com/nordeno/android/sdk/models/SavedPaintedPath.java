/*
 * Keeps one drawn stroke as a SerializablePath copy plus its stroke width, color and fill flag,
 * and builds the matching Paint on demand. getPath turns the stored points into curves before
 * returning the path. The Paint is transient, so after deserialization or copying it is rebuilt on
 * the next getPaint call.
 */
package com.nordeno.android.sdk.models;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;

/**
 * Simple component that stores a Path along with its Paint.
 */
public class SavedPaintedPath implements Serializable, Cloneable {

    private float stroke;
    private int color;
    private SerializablePath savedPath;
    private transient Paint mSavedPaint;
    private boolean fill;

    public SavedPaintedPath(SerializablePath path, float stroke, int color) {
        // Copies the given path, so later changes to the caller's path do not reach this stroke.
        this.savedPath = new SerializablePath(path);
        this.stroke = stroke;
        this.color = color;
        this.fill = path.isFill();
    }

    /**
     * Copies the values and the path but not the Paint, which the copy builds again on its first
     * getPaint call.
     */
    SavedPaintedPath(SavedPaintedPath savedPath) {
        this.stroke = savedPath.stroke;
        this.color = savedPath.color;

        this.savedPath = new SerializablePath(savedPath.savedPath);
        this.fill = savedPath.fill;
    }

    /**
     * loadPathPointsAsQuadTo clears its work list, so a second call returns the path unchanged
     * unless initialize has refilled the points.
     */
    public SerializablePath getPath() {
        savedPath.loadPathPointsAsQuadTo();
        return savedPath;
    }

    public Paint getPaint() {
        if (mSavedPaint == null) {
            //create it
            mSavedPaint = new Paint();
            mSavedPaint.setAntiAlias(true);
            mSavedPaint.setDither(true);
            mSavedPaint.setFilterBitmap(true);
            mSavedPaint.setStyle(Paint.Style.STROKE);
            mSavedPaint.setStrokeJoin(Paint.Join.ROUND);
            mSavedPaint.setStrokeCap(Paint.Cap.ROUND);
            mSavedPaint.setStrokeWidth(stroke);
            mSavedPaint.setXfermode(null);
            mSavedPaint.setAlpha(0xFF);

            // A transparent color makes the Paint clear the pixels it covers instead of painting
            // them; the Paint style is STROKE whatever the fill flag says.
            if (color == Color.TRANSPARENT) {
                mSavedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                mSavedPaint.setColor(color);
            }
        }
        return mSavedPaint;
    }

    public float getStroke() {
        return stroke;
    }

    public int getColor() {
        return color;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * Must run before getPath on a path whose work list is empty or unset, since it copies the
     * recorded points back into that list.
     */
    public void initialize() {
        savedPath.initialize();
    }
}
