/*
 * Holds one bitmap, a Matrix that maps it into view coordinates, and a centred frame rectangle.
 * After a load or a resize, layoutPicture sets the frame and a starting matrix on the next draw.
 * One-finger drags and pinches post-translate or post-scale the matrix, and keepFrameCovered
 * corrects it after each change so the picture still covers the frame. getBitmap inverts the
 * matrix to map the frame back into bitmap pixels and crops that region.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;

/**
 * Crops a picture: a fixed frame of the asked aspect ratio in the middle, and the picture under it,
 * which the user moves with one finger and zooms with two. getBitmap gives the part inside the
 * frame.
 */
public class PhotoCropView extends View {

    /** Longest side a picture is decoded to. */
    private static final int MAX_DECODE_SIZE = 1600;
    /**
     * The frame takes at most 85% of the view's width and of its height.
     */
    private static final float FRAME_FILL = 0.85f;

    /**
     * Either the bitmap passed to load or one decoded there; release recycles it in both cases.
     */
    private Bitmap bitmap;
    private float aspectRatio = 1f;
    /**
     * Changed only through post calls, so each gesture builds on the current transform.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * False means the frame and matrix are stale; load and onSizeChanged clear it, and onDraw or
     * getBitmap rebuild them once the real size is known.
     */
    private boolean laidOut;

    public PhotoCropView(Context context) {
        this(context, null);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point so the spot under them stays put; the
                // factor is relative to the previous event, so the calls add up over the pinch.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the picture (bitmap when given, else the file at path, turned upright) under a frame of
     * aspectRatio (width / height). False when there is no picture.
     */
    public boolean load(String path, Bitmap bitmap, float aspectRatio) {
        // A ratio of zero or less falls back to 1, which also keeps the division in layoutPicture
        // finite.
        this.aspectRatio = aspectRatio > 0 ? aspectRatio : 1f;
        if (bitmap == null && path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // The sample doubles until the longest side fits; e.g. 4000x3000 gives 2000 at 2 and
            // 1000 at 4, so 4. For an unreadable file the sizes are -1 and the loop stops at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            // A failed decode leaves the bitmap null, so load returns false.
            bitmap = decoded == null ? null : BitmapProcessor.process(decoded, path);
        }
        this.bitmap = bitmap;
        // Forces layoutPicture for the new picture on the next draw.
        laidOut = false;
        requestLayout();
        invalidate();
        return bitmap != null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = false;
    }

    /** Places the frame in the middle and the picture so that it just covers the frame. */
    private void layoutPicture() {
        float frameWidth = getWidth() * FRAME_FILL;
        // E.g. a 1000x1600 view with ratio 1 gives an 850x850 frame; with ratio 0.5 the height of
        // 1700 exceeds 1360, so the frame becomes 680x1360.
        float frameHeight = frameWidth / aspectRatio;
        if (frameHeight > getHeight() * FRAME_FILL) {
            frameHeight = getHeight() * FRAME_FILL;
            frameWidth = frameHeight * aspectRatio;
        }
        float left = (getWidth() - frameWidth) / 2;
        float top = (getHeight() - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
        // The larger ratio makes both sides reach the frame; e.g. an 850x850 frame over a
        // 1600x1200 bitmap gives max(0.531, 0.708), a picture of 1133x850.
        float scale = Math.max(frameWidth / bitmap.getWidth(), frameHeight / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled picture in the view, whose centre is also the frame's, so it covers
        // the frame.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        laidOut = true;
    }

    /** Keeps the picture at least as large as the frame, and over all of it. */
    private void keepFrameCovered() {
        RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(picture);
        // Above 1 only when zoomed out past the frame; the picture then grows about the frame's
        // centre just enough to fit.
        float grow = Math.max(frame.width() / picture.width(), frame.height() / picture.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            // Mapped again because the scale changed the bounds.
            picture.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(picture);
        }
        float dx = 0;
        float dy = 0;
        // The picture is now at least the frame's size, so on each axis at most one side can leave
        // a gap; e.g. picture.left 30 and frame.left 20 give dx -10.
        if (picture.left > frame.left) {
            dx = frame.left - picture.left;
        } else if (picture.right < frame.right) {
            dx = frame.right - picture.right;
        }
        if (picture.top > frame.top) {
            dy = frame.top - picture.top;
        } else if (picture.bottom < frame.bottom) {
            dy = frame.bottom - picture.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is 0 before the first layout, when no frame could be placed.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        if (!laidOut) {
            layoutPicture();
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // Four bands shade everything around the frame without covering it.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, touches are not consumed and go on to other views.
        if (bitmap == null) {
            return false;
        }
        // Every event is fed first, so isInProgress is current for the move check.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one pointer and no pinch; lastX and lastY are still updated, so
                // the picture does not jump when panning resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows the pointer that stays down (index 1 if index 0 lifted, else index 0),
                // so panning goes on from its place without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /** The part of the picture inside the frame; null when there is no picture. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Lays the picture out now if it is sized but has not been drawn yet.
        if (!laidOut && getWidth() > 0) {
            layoutPicture();
        }
        Matrix inverse = new Matrix();
        // With no size or a matrix that cannot be inverted, the held bitmap itself is returned,
        // uncropped.
        if (!laidOut || !matrix.invert(inverse)) {
            return bitmap;
        }
        RectF source = new RectF(frame);
        inverse.mapRect(source);
        // Clamped to the bitmap's bounds, since rounding can push an edge past them; e.g. a left
        // of -0.4 becomes 0.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Lets go of the picture. */
    public void release() {
        // After recycling, bitmap is null, so the view draws nothing and touches pass through; a
        // bitmap passed in to load is recycled too.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
