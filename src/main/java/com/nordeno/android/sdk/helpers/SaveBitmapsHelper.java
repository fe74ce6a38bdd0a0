/*
 * Composes JPEG images: a background picture is scaled to cover a white ARGB canvas, and an
 * overlay scaled to the content width is drawn over it from the top-left. The result is optionally
 * cropped and saved through ImagesHelper. centerDraw fits a user picture, resized and rotated
 * first when needed, into a target rectangle. backgroundBitmap keeps the latest composite until
 * clean() recycles it.
 */
package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.nordeno.android.sdk.models.Frame;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper to save / manipulate bitmaps
 */
public class SaveBitmapsHelper {
    private Bitmap bitmapDrawing;
    private Bitmap backgroundBitmap;

    public SaveBitmapsHelper() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Draw a background from an image path
     */
    public void drawBackground(String backgroundPath, Canvas canvas, int size) {
        // Best-effort removal of the first temp frame; the delete result is ignored, so a missing
        // file is not an error.
        new File(FilesHelper.getTempFrameFile(0)).delete();//remove previous composition

        // decodeFile yields null for a missing or unreadable file, and then nothing is drawn and
        // the canvas keeps what it already holds.
        Bitmap bitmapBkg = BitmapFactory.decodeFile(backgroundPath);

        if (bitmapBkg != null) {
            drawBackground(bitmapBkg, canvas);
            // The decoded bitmap belongs to this method, so it is recycled here; the Bitmap
            // overload never recycles what it is given.
            bitmapBkg.recycle();
        }
    }

    /**
     * Draw a background
     *
     * @param backgroundPath path of the background
     * @param canvas         place to draw
     */
    public void drawBackground(String backgroundPath, Canvas canvas) {
        new File(FilesHelper.getTempFrameFile(0)).delete();//remove previous composition

        Bitmap bitmapBkg = BitmapFactory.decodeFile(backgroundPath);
        if (bitmapBkg != null) {

            drawBackground(bitmapBkg, canvas);

            bitmapBkg.recycle();
        }
    }

    /**
     * Scales the bitmap to cover the canvas with its aspect ratio kept, or draws it at native size
     * when it is already at least canvas-sized both ways. dest is symmetric about the canvas
     * centre, and negative insets crop the overflow. Example: 500x800 on a 1000x1000 canvas gives
     * ratio 2, newHeight 1600, top -300 and dest (0,-300,1000,1300).
     */
    public void drawBackground(Bitmap bitmapBkg, Canvas canvas) {
        Rect src = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        Rect dest = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = bitmapBkg.getWidth();
        src.bottom = bitmapBkg.getHeight();
        int left = (int) ((canvas.getWidth() - bitmapBkg.getWidth()) / 2f);
        int centeredTop = (int) ((canvas.getHeight() - bitmapBkg.getHeight()) / 2f);
        int top = 0;
        if (bitmapBkg.getWidth() < canvas.getWidth()) {
            if ((float) bitmapBkg.getWidth() / bitmapBkg.getHeight() < (float) canvas.getWidth() / canvas.getHeight()) {
                float ratio = (float) canvas.getWidth() / bitmapBkg.getWidth();
                int newHeight = (int) (bitmapBkg.getHeight() * ratio);
                top = (int) ((canvas.getHeight() - newHeight) / 2f);
                left = 0;
            } else {
                float ratio = (float) canvas.getHeight() / bitmapBkg.getHeight();
                int newWidth = (int) (bitmapBkg.getWidth() * ratio);
                left = (int) ((canvas.getWidth() - newWidth) / 2f);
            }
        } else {
            if (bitmapBkg.getHeight() < canvas.getHeight()) {
                float ratio = (float) canvas.getHeight() / bitmapBkg.getHeight();
                int newWidth = (int) (bitmapBkg.getWidth() * ratio);
                left = (int) ((canvas.getWidth() - newWidth) / 2f);
            } else {
                // For a bitmap at least canvas-sized both ways, left and top are the centred
                // offsets, zero or negative. For example, 1200x1500 on 1000x1000 gives dest
                // (-100,-250,1100,1250).
                top = centeredTop;
            }
        }
        dest.left = left;
        dest.top = top;
        dest.right = canvas.getWidth() - left;
        dest.bottom = canvas.getHeight() - top;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmapBkg, src, dest, paint);
    }

    /**
     * Draw bitmap given an image path
     *
     * @param imagePath image path to scale and draw in the middle
     */
    public Rect centerDraw(String imagePath, Canvas canvas, Rect maxRect) {
        Rect returnRect = null;

        Point size = ImagesHelper.getSize(imagePath);

        // The limit is compared by pixel area: on a 1080x1920 screen anything over 2,073,600
        // pixels, such as a 4000x3000 photo, is resized with the longer screen side, 1920, as its
        // size limit.
        int maxSize = ResourcesHelper.getScreenSize().x * ResourcesHelper.getScreenSize().y;
        int imageSize = size.x * size.y;

        if (imageSize > maxSize) {
            maxSize = Math.max(ResourcesHelper.getScreenSize().x, ResourcesHelper.getScreenSize().y);
            // imagePath now names the resized temp copy, so decoding and rotation below read that
            // copy.
            imagePath = ImagesHelper.resizeImage(imagePath, FilesHelper.getNewTempPictureName(), Bitmap.CompressFormat.JPEG, maxSize);
        }

        Bitmap bitmapDrawing = BitmapFactory.decodeFile(imagePath);

        if (bitmapDrawing != null) {
            //rotate image taken with the camera
            Bitmap rotatedBitmap = ImagesHelper.rotateBitmap(bitmapDrawing, imagePath);

            returnRect = centerDraw(rotatedBitmap, canvas, maxRect);

            //recycle variables
            rotatedBitmap.recycle();
        }

        // Null when the image could not be decoded; otherwise the rectangle the picture was drawn
        // into.
        return returnRect;
    }

    private Rect centerDraw(Bitmap rotatedBitmap, Canvas canvas, Rect maxRect) {
        Rect src = new Rect();
        Rect dest = new Rect();

        // src and dest are filled in by calculateRectangles from the bitmap size, the canvas size
        // and maxRect.
        ImagesHelper.calculateRectangles(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), canvas.getWidth(), canvas.getHeight(), maxRect, src, dest);

        //draw the user's picture
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(rotatedBitmap, src, dest, paint);

        //return final rectangle
        return dest;
    }

    public void clean() {
        if (bitmapDrawing != null) {
            bitmapDrawing.recycle();
            bitmapDrawing = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        // Only a hint to the runtime; collection may not happen.
        System.gc();
    }

    public void applyOverlay(Frame frame, String outputFileName, int contentWidth, int contentHeight, Bitmap overlayBitmap, Rect cropRect) {

        // Kept so that only a scaled copy made here is recycled, never the caller's bitmap.
        Bitmap sourceOverlay = overlayBitmap;
        // Uniform scale to the content width. For example, contentWidth 1080 and a 540x960 overlay
        // give ratio 2 and a 1080x1920 overlay; any part below contentHeight is clipped.
        float overlayRatio = (float) contentWidth / overlayBitmap.getWidth();

        if (overlayRatio != 1) {
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) (overlayBitmap.getWidth() * overlayRatio), (int) (overlayBitmap.getHeight() * overlayRatio), true);
        }

        backgroundBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawColor(Color.WHITE);

        drawBackground(frame.getPath(), canvas, contentWidth);

        // Drawn after the background so the overlay sits on top, anchored at the top-left corner.
        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());
        if (overlayBitmap != sourceOverlay) {
            overlayBitmap.recycle();
        }

        // A rectangle with equal left and right, such as an empty Rect, means no crop.
        if (cropRect.left != cropRect.right) {//check if the image is cropped
            Bitmap uncroppedBitmap = backgroundBitmap;
            backgroundBitmap = Bitmap.createBitmap(uncroppedBitmap, cropRect.left, cropRect.top, cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);
            // createBitmap can return its source, which must then not be recycled.
            if (backgroundBitmap != uncroppedBitmap) {
                uncroppedBitmap.recycle();
            }
        }

        ImagesHelper.saveBitmap(backgroundBitmap, new File(outputFileName), Bitmap.CompressFormat.JPEG, 100);
    }

    public void applyOverlay(ArrayList<String> framePaths, int contentWidth, int contentHeight, Bitmap overlayBitmap) {
        Bitmap sourceOverlay = overlayBitmap;
        float overlayRatio = (float) contentWidth / overlayBitmap.getWidth();

        if (overlayRatio != 1) {
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) (overlayBitmap.getWidth() * overlayRatio), (int) (overlayBitmap.getHeight() * overlayRatio), true);
        }

        // Each frame file is read and then overwritten in place with its composite; an empty list
        // writes nothing.
        for (String framePath : framePaths) {

            // Only one composite is held at a time; the last one stays in backgroundBitmap until
            // clean().
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(Color.WHITE);

            // The decode inside drawBackground happens before saveBitmap below overwrites the same
            // path.
            drawBackground(framePath, canvas, contentWidth);

            canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());

            ImagesHelper.saveBitmap(backgroundBitmap, new File(framePath), Bitmap.CompressFormat.JPEG, 100);
        }

        if (overlayBitmap != sourceOverlay) {
            overlayBitmap.recycle();
        }
    }
}
