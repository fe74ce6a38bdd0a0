/*
 * Collects everything chosen for one media item into one serializable record: camera options, file
 * facts, borders, style, filters, advanced settings, and lists of stickers, overlays, texts and
 * drawings. Callers fill it through setters and through add and set methods that build inner-class
 * values from raw arguments. Remove and clear methods null out or empty those values again. The
 * element classes are non-static inner classes, so each holds a reference to its enclosing
 * SDKResponse and prints with its BREAK and SPACE strings. toString chains every part into
 * indented multi-line text, and getSelectedFilters and getSelectedBorders gather the camera-side
 * and edit-side choices into short lists.
 */
package com.nordeno.android.sdk.models;

import android.graphics.RectF;

import com.nordeno.android.sdk.ui.fragments.FullScreenCameraFragment;
import com.nordeno.android.sdk.ui.views.CameraGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SDKResponse implements Serializable {
    /**
     * Line separator and two-tab indent used by every toString here, including those of the inner
     * classes, which reach these fields through their enclosing instance.
     */
    private final String BREAK = "\n";
    private final String SPACE = "\t\t";

    private String path;
    private Frame.ClipType type;
    private String cameraFilter;
    /**
     * Set only through setCameraBorder, which builds a new Border each time; null means no border,
     * and setCameraBorderColor then does nothing.
     */
    private Border cameraBorder;
    private FullScreenCameraFragment.FlashModes flash;
    private CameraGridView.GridModes grid;
    private FullScreenCameraFragment.TimerModes timer;
    private boolean frontCamera;
    private float zoom;
    /**
     * Decides the Origin line of toString: true prints Camera and false prints Gallery.
     */
    private boolean fromCamera;
    private long size;
    private float length;
    private int width;
    private int height;
    private String theme;
    private Style style;
    private boolean cropped;
    private boolean mirrored;
    private boolean trimmed;
    private Items<Sticker> stickers;
    private Items<Overlay> overlays;
    private Items<Text> texts;
    private Items<Drawing> drawing;
    private Border editBorder;
    private String editFilter;
    private AdvancedSettings advancedSettings;

    /**
     * The four lists and the advanced settings are created here, so their getters never return
     * null, while path, type, filters, borders and style stay null until set.
     */
    public SDKResponse() {
        stickers = new Items<>();
        overlays = new Items<>();
        texts = new Items<>();
        drawing = new Items<>();
        advancedSettings = new AdvancedSettings();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Frame.ClipType getType() {
        return type;
    }

    public void setType(Frame.ClipType type) {
        this.type = type;
    }

    public String getCameraFilter() {
        return cameraFilter;
    }

    public void setCameraFilter(String cameraFilter) {
        this.cameraFilter = cameraFilter;
    }

    public Border getCameraBorder() {
        return cameraBorder;
    }

    public FullScreenCameraFragment.FlashModes getFlash() {
        return flash;
    }

    public void setFlash(FullScreenCameraFragment.FlashModes flash) {
        this.flash = flash;
    }

    public CameraGridView.GridModes getGrid() {
        return grid;
    }

    public void setGrid(CameraGridView.GridModes grid) {
        this.grid = grid;
    }

    public FullScreenCameraFragment.TimerModes getTimer() {
        return timer;
    }

    public void setTimer(FullScreenCameraFragment.TimerModes timer) {
        this.timer = timer;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Style getStyle() {
        return style;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public Border getEditBorder() {
        return editBorder;
    }

    public String getEditFilter() {
        return editFilter;
    }

    public void setEditFilter(String editFilter) {
        this.editFilter = editFilter;
    }

    public Items<Sticker> getStickers() {
        return stickers;
    }

    public Items<Overlay> getOverlays() {
        return overlays;
    }

    public Items<Text> getTexts() {
        return texts;
    }

    public Items<Drawing> getDrawing() {
        return drawing;
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    /**
     * Null fields print as the word null, and an empty list prints nothing after its label; for
     * example, fromCamera false with frontCamera true gives the lines "Origin: Gallery" and
     * "Camera: Front".
     */
    @Override
    public String toString() {
        return "\n" +
                "File: " + path + BREAK +
                "Type: " + type + BREAK +
                "Origin: " + ((fromCamera) ? "Camera" : "Gallery") + BREAK +
                "Camera Filter: " + cameraFilter + BREAK +
                "Camera Border: " + cameraBorder + BREAK +
                "Flash: " + flash + BREAK +
                "Grid: " + grid + BREAK +
                "Timer: " + timer + BREAK +
                "Camera: " + ((frontCamera) ? "Front" : "Back") + BREAK +
                "Zoom: " + zoom + BREAK +
                "Size: " + size + BREAK +
                "Length: " + length + BREAK +
                "Width: " + width + BREAK +
                "Height: " + height + BREAK +
                "Stickers: " + stickers + BREAK +
                "Overlays: " + overlays + BREAK +
                "Texts: " + texts + BREAK +
                "Theme: " + theme + BREAK +
                "Style: " + style + BREAK +
                "Cropped: " + cropped + BREAK +
                "Mirrored: " + mirrored + BREAK +
                "Trimmed: " + trimmed + BREAK +
                "Edit Border: " + editBorder + BREAK +
                "Edit Filter: " + editFilter + BREAK +
                "Drawing: " + drawing + BREAK +
                "Advance: " + advancedSettings;
    }

    /**
     * Replaces any earlier camera border outright; to change only its color, use
     * setCameraBorderColor, which keeps the same Border.
     */
    public void setCameraBorder(String name, String url, int color) {
        this.cameraBorder = new Border(name, url, color);
    }

    public void removeCameraBorder() {
        this.cameraBorder = null;
    }

    /**
     * Replaces any earlier edit border; setEditBorderColor changes the color of the current one
     * instead.
     */
    public void setEditBorder(String name, String url, int color) {
        this.editBorder = new Border(name, url, color);
    }

    public void removeEditBorder() {
        this.editBorder = null;
    }

    /**
     * Replaces the whole Style; setStyleAlpha changes only the alpha of the one already set.
     */
    public void setStyle(String name, float alpha) {
        this.style = new Style(name, alpha);
    }

    public void removeStyle() {
        this.style = null;
    }

    /**
     * Empties the existing list instead of replacing it, so a list obtained earlier from getTexts
     * also shows as empty; the other clear methods work the same way.
     */
    public void clearTexts() {
        this.texts.clear();
    }

    public void clearOverlays() {
        this.overlays.clear();
    }

    public void clearStickers() {
        this.stickers.clear();
    }

    /**
     * The textColor argument becomes the Overlay color, and the rectangle is copied into four
     * floats by the Sticker constructor.
     */
    public void addText(String provider, String id, String name, String url, RectF rect, float angle, int textColor, int backgroundColor, String text, float textSize, int align) {
        this.texts.add(new Text(provider, id, name, url, rect, angle, textColor, backgroundColor, text, textSize, align));
    }

    public void addOverlay(String provider, String id, String name, String url, RectF rect, float angle, int color) {
        // Overlays added here always get a background color of 0; only Text items carry a
        // caller-chosen background.
        this.overlays.add(new Overlay(provider, id, name, url, rect, angle, color, 0));
    }

    public void addSticker(String provider, String id, String name, String url, RectF rect, float angle) {
        this.stickers.add(new Sticker(provider, id, name, url, rect, angle));
    }

    /**
     * Does nothing when no edit border is set; it never creates one.
     */
    public void setEditBorderColor(int color) {
        if (editBorder != null)
            editBorder.setColor(color);
    }

    public void setStyleAlpha(float alpha) {
        if (style != null)
            style.setAlpha(alpha);
    }

    public void setCameraBorderColor(int color) {
        if (cameraBorder != null)
            cameraBorder.setColor(color);
    }

    // Stickers

    public class Sticker implements Serializable {
        /**
         * Every field is final, so a placed sticker can only be changed by removing it and adding
         * a new one.
         */
        final String provider;
        final String id;
        final String name;
        final String url;
        final float left;
        final float top;
        final float right;
        final float bottom;
        final float angle;

        /**
         * rect must not be null; its four edges are copied, so later changes to the caller's RectF
         * do not move the sticker.
         */
        Sticker(String provider, String id, String name, String url, RectF rect, float angle) {
            this.provider = provider;
            this.id = id;
            this.name = name;
            this.url = url;
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
            this.angle = angle;
        }

        public String getName() {
            return name;
        }

        public String getProvider() {
            return provider;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Builds a new RectF on each call, so editing the returned rectangle leaves the stored
         * position unchanged.
         */
        public RectF getRect() {
            return new RectF(left, top, right, bottom);
        }

        public float getAngle() {
            return angle;
        }

        @Override
        public String toString() {
            // The URL line is left out when url is null; the other lines always appear, each
            // indented by SPACE.
            return "\n" +
                    SPACE + "Name:" + name + BREAK +
                    ((url != null) ? SPACE + "URL: " + url + BREAK : "") +
                    SPACE + "Position: " + getRect() + BREAK +
                    SPACE + "Angle: " + angle;
        }
    }

    /**
     * Adds a foreground and a background color to a Sticker; its text output appends two lines
     * after the Sticker lines.
     */
    public class Overlay extends Sticker {
        final int color;
        final int backgroundColor;

        Overlay(String provider, String id, String name, String url, RectF rect, float angle, int color, int backgroundColor) {
            super(provider, id, name, url, rect, angle);
            this.color = color;
            this.backgroundColor = backgroundColor;
        }

        public int getColor() {
            return color;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public String toString() {
            return super.toString() + "\n" +
                    SPACE + "Color: " + color + BREAK +
                    SPACE + "Background Color: " + backgroundColor;
        }
    }

    /**
     * Extends Overlay with the string, its size and an integer alignment; toString prints the
     * Sticker lines, then the Overlay lines, then these three.
     */
    public class Text extends Overlay {
        final String text;
        final float textSize;
        final int textAlign;

        Text(String provider, String id, String name, String url, RectF rect, float angle, int color, int backgroundColor, String text, float textSize, int textAlign) {
            super(provider, id, name, url, rect, angle, color, backgroundColor);
            this.text = text;
            this.textSize = textSize;
            this.textAlign = textAlign;
        }

        public String getText() {
            return text;
        }

        public float getTextSize() {
            return textSize;
        }

        public int getTextAlign() {
            return textAlign;
        }

        @Override
        public String toString() {
            return super.toString() + "\n" +
                    SPACE + "Text: " + text + BREAK +
                    SPACE + "Text Align: " + textAlign + BREAK +
                    SPACE + "Text Size: " + textSize;
        }
    }

    public class Drawing implements Serializable {
        final ArrayList<float[]> points;
        final float strokeWidth;
        final int color;

        /**
         * Keeps the given list object itself, not a copy, so later changes to the caller's list
         * show up in this drawing.
         */
        Drawing(ArrayList<float[]> points, float strokeWidth, int color) {
            this.points = points;
            this.strokeWidth = strokeWidth;
            this.color = color;
        }

        public ArrayList<float[]> getPoints() {
            return points;
        }

        public float getStroke() {
            return strokeWidth;
        }

        public int getColor() {
            return color;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(BREAK)
                    .append(SPACE)
                    .append("Stroke: ")
                    .append(strokeWidth)
                    .append(BREAK)
                    .append(SPACE)
                    .append("Color: ")
                    .append(color)
                    .append(BREAK)
                    .append(SPACE)
                    .append("Points: ");
            // Each array must have at least two entries; for example, points [1,2] and [3,4] print
            // as "1.0,2.0 3.0,4.0 ".
            for (float[] values : points) {
                sb.append(values[0]).append(",").append(values[1]).append(" ");
            }
            return sb.toString();
        }
    }

    // Camera border or Edit Border
    public class Border implements Serializable {
        final String name;
        final String url;
        /**
         * Not final, so setColor can recolor a border in place.
         */
        int color;

        Border(String name, String url, int color) {
            this.name = name;
            this.url = url;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        @Override
        public String toString() {
            return "\n" +
                    SPACE + "Name: " + name + BREAK +
                    SPACE + "URL: " + url + BREAK +
                    SPACE + "Color: " + color;
        }
    }

    public class Style implements Serializable {
        final String name;
        /**
         * Not final, so setStyleAlpha can change it after the Style is made.
         */
        float alpha;

        Style(String name, float alpha) {
            this.name = name;
            this.alpha = alpha;
        }

        public String getName() {
            return name;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public String toString() {
            return "\n" +
                    SPACE + "Name: " + name + BREAK +
                    SPACE + "Alpha: " + alpha;
        }
    }

    /**
     * An ArrayList whose only change is toString, which writes each element followed by BREAK; an
     * empty list gives an empty string.
     */
    public class Items<T> extends ArrayList<T> {

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (T item : this) {
                sb.append(item);
                sb.append(BREAK);
            }
            return sb.toString();
        }
    }

    public class AdvancedSettings implements Serializable {
        /**
         * Start values of 1, 0 and 1 are kept until a setter changes them.
         */
        float contrast = 1.0f;
        float brightness = 0.0f;
        float saturation = 1.0f;

        public float getContrast() {
            return contrast;
        }

        public float getBrightness() {
            return brightness;
        }

        public float getSaturation() {
            return saturation;
        }

        public void setContrast(float contrast) {
            this.contrast = contrast;
        }

        public void setBrightness(float brightness) {
            this.brightness = brightness;
        }

        public void setSaturation(float saturation) {
            this.saturation = saturation;
        }

        @Override
        public String toString() {
            return "\n" +
                    SPACE + "Contrast: " + contrast + BREAK +
                    SPACE + "Brightness: " + brightness + BREAK +
                    SPACE + "Saturation: " + saturation;
        }
    }

    /**
     * Empties the same list object that getDrawing returns.
     */
    public void clearDrawing() {
        this.drawing.clear();
    }

    /**
     * The point list is stored by reference through the Drawing constructor, not copied.
     */
    public void addDrawing(ArrayList<float[]> points, float stroke, int color) {
        this.drawing.add(new Drawing(points, stroke, color));
    }

    /**
     * Builds a new list on each call, with the camera filter first and then the edit filter; for
     * example, camera "a" and edit null gives ["a"], and equal names are both kept.
     */
    public List<String> getSelectedFilters() {
        List<String> filters = new ArrayList<>();
        if (this.getCameraFilter() != null) {
            filters.add(this.getCameraFilter());
        }
        if (this.getEditFilter() != null) {
            filters.add(this.getEditFilter());
        }
        return filters;
    }

    /**
     * Holds border names, not Border objects, camera first and then edit; a border whose name is
     * null adds a null entry.
     */
    public List<String> getSelectedBorders() {
        List<String> borders = new ArrayList<>();
        if (this.getCameraBorder() != null) {
            borders.add(this.getCameraBorder().getName());
        }
        if (this.getEditBorder() != null) {
            borders.add(this.getEditBorder().getName());
        }
        return borders;
    }
}
