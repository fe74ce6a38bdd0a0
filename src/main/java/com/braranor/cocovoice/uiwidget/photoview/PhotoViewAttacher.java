/*
 * Turns touches on one ImageView into changes to a second matrix that is layered over a fitted
 * base matrix. onTouch passes every event to the scale detector and the gesture detector. Their
 * callbacks post-scale or post-translate suppMatrix, then checkBounds pulls the mapped picture
 * back over the view, and apply draws base × supp. update rebuilds the base fit from the drawable
 * and the padded view size and clears the zoom; it runs again whenever the view changes size.
 */
package com.braranor.cocovoice.uiwidget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch zoom, double-tap zoom and panning for an ImageView, done with the view's image matrix.
 * The picture is first fitted into the view (centred); the user's zoom and pan are applied on top
 * and kept within MIN_SCALE..MAX_SCALE and the picture's edges. While the picture is zoomed the
 * parent (a pager) is kept from taking the drag, until an edge is reached.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * OnViewTapListener, under the name some screens use, that is also told of a fling down on the
     * unzoomed picture.
     */
    public interface OnViewTapListener extends com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener {
        /**
         * Empty by default, so implementers override it only when they need the downward fling.
         */
        default void onViewScrollDown() {
        }
    }

    /**
     * Scales measure suppMatrix alone: 1 is the fitted picture and 4 is four times the fitted
     * size, not four times the drawable's own size.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 4.0f;

    /**
     * GestureDetector reports fling speed in pixels per second, so a downward fling must go faster
     * than this to close the picture.
     */
    private static final float CLOSE_FLING_VELOCITY = 2500f;

    private final ImageView imageView;
    /**
     * Fits the drawable into the padded view. Only update sets it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates, applied after baseMatrix; getScale reads its X
     * scale.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch for the product base × supp, shared by displayRect and apply.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Result buffer that displayRect returns and reuses, so read it before the next call
     * overwrites it.
     */
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener tapListener;
    private OnViewCloseListener closeListener;
    private View.OnLongClickListener longClickListener;
    private ImageView.ScaleType fitType = ImageView.ScaleType.FIT_CENTER;
    private boolean alignTop;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: at 1.0 or 1.5 the target is 2.0, and at 2.0 or 3.5 it goes
                // back to 1.0. The 0.01 slack sends a float result such as 1.995 back to 1.0.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No panning while a pinch is running, so two fingers don't drag and scale at
                // once.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector gives the distance as the old position minus the new one, so it
                // is negated to move the picture with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                // Bounds are checked before apply, so a pan past an edge is pulled back in the
                // same frame. atEdge is true when the picture had to be moved horizontally.
                boolean atEdge = !checkBounds();
                apply();
                ViewParent parent = imageView.getParent();
                if (parent != null) {
                    // Blocks the parent's intercept only while zoomed and away from a horizontal
                    // edge. At an edge or at fit scale, the pager may take the drag.
                    parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f && !atEdge);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Close gesture: the picture is not zoomed, the downward fling is fast (e.g. vy
                // 3000 > 2500), and it is mostly vertical, with vy more than twice |vx|.
                if (getScale() <= MIN_SCALE + 0.01f && vy > CLOSE_FLING_VELOCITY && Math.abs(vy) > 2 * Math.abs(vx)) {
                    if (tapListener instanceof OnViewTapListener) {
                        ((OnViewTapListener) tapListener).onViewScrollDown();
                    }
                    if (closeListener != null) {
                        closeListener.onViewClose(imageView, e2.getX(), e2.getY());
                        return true;
                    }
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Stops growing at MAX_SCALE and stops shrinking at MIN_SCALE; a pinch in the
                // other direction still passes.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the factor so the result stays in range. For example, scale 3.5 with
                    // factor 1.4 gives min(4/3.5, 1.4) ≈ 1.14 and ends at 4.0.
                    factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkBounds();
                    apply();
                }
                return true;
            }
        });
        // ImageView draws with the image matrix only in MATRIX mode.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setOnViewTapListener(com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setOnViewCloseListener(OnViewCloseListener listener) {
        closeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * How the picture is fitted before zooming (MATRIX itself is not allowed); alignToTop shows a
     * picture taller than the view from its top.
     */
    public void setFitType(ImageView.ScaleType type, boolean alignToTop) {
        // A MATRIX request keeps the previous fit type but still updates alignTop.
        if (type != ImageView.ScaleType.MATRIX) {
            fitType = type;
        }
        alignTop = alignToTop;
        // update also clears the zoom.
        update();
    }

    /** The zoom on top of the fitted picture (1 = fitted). */
    public float getScale() {
        // Reading X is enough because every scale in this class goes to suppMatrix with equal x
        // and y factors.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Back to the fitted picture. */
    public void reset() {
        suppMatrix.reset();
        apply();
    }

    /** Recomputes the fit after a new picture or a new view size, and resets the zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        // Padding is excluded. Before the first layout these sizes are not positive, so no fit is
        // made and baseMatrix stays the identity.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale;
            switch (fitType) {
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_INSIDE:
                    // Only ever shrinks: a 200×100 picture in a 400×400 view stays at 1, while an
                    // 800×400 one gets 0.5.
                    scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                    break;
                case CENTER_CROP:
                    // Fills both axes and lets the overflow spill past the view: 800×400 in
                    // 400×400 gives max(0.5, 1) = 1.
                    scale = Math.max(vw / dw, vh / dh);
                    break;
                case FIT_XY:
                    baseMatrix.setScale(vw / dw, vh / dh);
                    // -1 makes the step below skip the uniform scale and the centring for FIT_XY.
                    scale = -1f;
                    break;
                default:
                    // FIT_CENTER and every type not listed above take the largest uniform scale
                    // that fits, e.g. 800×400 in 400×400 gives 0.5.
                    scale = Math.min(vw / dw, vh / dh);
                    break;
            }
            if (scale > 0) {
                baseMatrix.setScale(scale, scale);
                // Centres vertically: a view 1000 high with a scaled picture 500 high gives dy
                // 250. With alignTop, a picture taller than the view starts at its top instead of
                // at a negative centred offset.
                float dy = alignTop && dh * scale > vh ? 0 : (vh - dh * scale) / 2f;
                baseMatrix.postTranslate((vw - dw * scale) / 2f, dy);
            }
        }
        // Clearing the zoom after each fit keeps supp scale 1 meaning "fitted".
        reset();
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's bounds through base × supp to find where the picture lies in the
        // view.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture over the view; returns false when it was pushed back (an edge reached). */
    private boolean checkBounds() {
        RectF r = displayRect();
        if (r == null) {
            return false;
        }
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (r.width() <= vw) {
            // Narrower than the view, so it is centred: width 300 in 400 with left 20 gives dx =
            // 50 − 20 = 30.
            dx = (vw - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < vw) {
            dx = vw - r.right;
        }
        if (r.height() <= vh) {
            dy = (vh - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < vh) {
            dy = vh - r.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
        // Only the horizontal correction decides the result, and half a pixel absorbs float error.
        return Math.abs(dx) < 0.5f;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Factor relative to the current zoom: from 1.0 to 2.0 it is 2, from 2.0 to 1.0 it is 0.5.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector runs first so isInProgress is current when onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // When a gesture ends, the parent may intercept again, which lifts the block set in
        // onScroll.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Consumes every event while a drawable is shown, so the detectors see whole gestures.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in size triggers a new fit; a move at the same size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
