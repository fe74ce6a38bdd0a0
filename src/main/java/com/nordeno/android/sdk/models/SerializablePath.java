/*
 * A Path that records each added point so a stroke can be rebuilt as smooth curves and carried
 * through Java serialization. addPoint fills originalPoints, initialize copies them into the
 * working list points, and loadPathPointsAsQuadTo replaces the path with quadratic curves through
 * those points and then empties the working list. Fields of the non-serializable Path superclass
 * are not written by serialization, so the point lists are what make the stroke rebuildable.
 */
package com.nordeno.android.sdk.models;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializablePath extends Path implements Serializable, Cloneable {

    private ArrayList<float[]> originalPoints;
    private ArrayList<float[]> points;
    private boolean fill;

    /**
     * points stays null here, so initialize must run before loadPathPointsAsQuadTo.
     */
    public SerializablePath() {
        originalPoints = new ArrayList<>();
    }

    SerializablePath(SerializablePath serializablePath) {
        // Both lists are filled from the source's originalPoints; the new lists share the same
        // float arrays with the source.
        super(serializablePath);
        originalPoints = new ArrayList<>(serializablePath.getOriginalPoints());
        points = new ArrayList<>(serializablePath.getOriginalPoints());
        fill = serializablePath.isFill();
    }

    public void initialize() {
        points = new ArrayList<>(originalPoints);
    }

    /**
     * Each curve uses the previous point as control and the midpoint as end; for example, points
     * (0,0), (10,0), (10,10) give quadTo(0,0,5,0), then quadTo(10,0,10,5), then lineTo(10,10),
     * after a first, zero-length curve at (0,0).
     */
    void loadPathPointsAsQuadTo() {
        if (!points.isEmpty()) {
            float[] point = points.get(0);
            float prevX = point[0];
            float prevY = point[1];
            float currentX = prevX;
            float currentY = prevY;

            // Clears whatever the Path held before, so the result depends only on the current
            // points.
            reset();
            moveTo(prevX, prevY);
            for (float[] touchPoint : points) {
                currentX = touchPoint[0];
                currentY = touchPoint[1];
                float midX = (currentX + prevX) / 2;
                float midY = (currentY + prevY) / 2;

                quadTo(prevX, prevY, midX, midY);
                prevX = currentX;
                prevY = currentY;
            }
            lineTo(currentX, currentY);
            points.clear();
        }
    }

    public ArrayList<float[]> getOriginalPoints() {
        return originalPoints;
    }

    /**
     * Only originalPoints grows here; the point is drawn once initialize and
     * loadPathPointsAsQuadTo run.
     */
    public void addPoint(float x, float y) {
        originalPoints.add(new float[]{x, y});
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }
}
