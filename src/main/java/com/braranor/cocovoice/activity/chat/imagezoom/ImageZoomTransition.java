/*
 * Shows a full-screen overlay window that zooms a chat thumbnail up to a screen-fitting size over
 * a fading black background, and later animates it back or away. setupViews builds a frame holding
 * the caller's content view with a ZoomImageView above it, and must run before showFrom or
 * transition. showFrom adds the overlay to the window manager and runs the enter animation.
 * transition either flies the image back to its thumbnail, slides it off screen, or shrinks and
 * fades the content, and then removes the overlay. The enter and exit animations fill
 * animationValues with start and end poses, and both finish through the one-shot endAction field.
 */
package com.braranor.cocovoice.activity.chat.imagezoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.PicViewerActivityHelper;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * setupViews must be called first, because every other method dereferences container, contentView
 * or zoomImageView without a null check.
 */
public class ImageZoomTransition {

    /**
     * Container for this transition.
     */
    private KeyInterceptLayout container;

    /**
     * Background color drawable.
     */
    private CallbackColorDrawable background;

    /**
     * View used to show photos being transition in or out.
     */
    private ZoomImageView zoomImageView;

    /**
     * Layout parameters used when showing this view.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Target view to be shown above this one.
     */
    private View contentView;

    /**
     * Keeps track of whether a transition is in progress.
     */
    private boolean animating;

    /**
     * Assigned only in showFrom; removeOverlay reaches it only when the container's attached flag
     * is set, which cannot happen before showFrom has added the view.
     */
    private WindowManager windowManager;

    /**
     * Row 0 holds start values and row 1 end values for the zoom view, indexed as scale X, scale
     * Y, translation X, translation Y, three scaled trim amounts, and a radius at index 7.
     */
    private float[][] animationValues = new float[2][8];

    /**
     * Cleanup for the running animation; the listeners run it at most once and then null it.
     */
    private Runnable endAction = null;

    /**
     * As constructed, scale is 1 and both offsets are 0, so in transition they leave the fitted
     * full-screen pose unchanged.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * Receives loadAsync once the enter animation ends or is skipped, and close when back is
     * pressed while no animation is running.
     */
    private PicViewerActivityHelper callback;

    /**
     * The black background is created here rather than in setupViews, so its alpha and pending
     * action persist across overlay rebuilds.
     */
    public ImageZoomTransition(PicViewerActivityHelper helper) {
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        background = new CallbackColorDrawable(Color.BLACK);
        callback = helper;
    }

    public void setupViews(Context activity, View targetView) {
        container = new KeyInterceptLayout(activity);
        container.setBackgroundDrawable(background);
        container.setFocusable(false);

        contentView = targetView;
        contentView.setFocusable(false);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.LEFT);
        // The content view is added before the zoom view, so the FrameLayout draws the zoom image
        // on top of it.
        container.addView(contentView, containerParams);

        zoomImageView = new ZoomImageView(activity);
        // The array is filled later by showFrom and transition, just before the animationProgress
        // animator starts.
        zoomImageView.setAnimationValues(animationValues);
        FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.TOP | Gravity.LEFT);
        container.addView(zoomImageView, zoomParams);

        // Full-screen translucent window parameters, so the underlying activity shows through
        // while the background alpha is below 255.
        windowParams = new WindowManager.LayoutParams();
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.TOP;
        windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        WindowManager appWindowManager = (WindowManager) BabaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Kick off the "enter" animation for this view.
     * @param thumb thumbnail to zoom from, or null to show the view without animation
     */
    public
    void showFrom(final ZoomThumbnailInfo thumb, Context activity) {
        // Stays true until an exit transition's endAction or hideImage clears it, which decides
        // what back does in KeyInterceptLayout.
        animating = true;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // Removing an already attached container first avoids WindowManager.addView throwing for a
        // view that is already added.
        if (container.attached) {
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
                // Maybe it was removed?
            }
        }

        // Start by showing a black background
        try {
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
            container.setFocusable(false);
            contentView.setFocusable(false);
            // If the window cannot be added the method returns before any animation, leaving the
            // overlay unshown.
            windowManager.addView(container, windowParams);
        } catch (Exception e) {
            // No token?
            return;
        }

        final ObjectAnimator bgAnim;
        if (thumb != null) {
            // If a thumbnail exists, animate it first
            final ViewGroup.LayoutParams layoutParams = zoomImageView.getLayoutParams();
            int distanceX = 0;
            int distanceY = 0;
            // The zoom view keeps the image aspect ratio at the thumbnail's size along one axis.
            // Example: a 200x200 thumb of an 800x400 image has widthRatio 4 and heightRatio 2, so
            // the view becomes 400x200 and distanceX is 100, shifting it left so its centre lines
            // up with the thumbnail.
            if (thumb.widthRatio > thumb.heightRatio) {
                // Match thumbnail height
                layoutParams.width = (int)((float)thumb.width * thumb.widthRatio / thumb.heightRatio);
                layoutParams.height = thumb.height;
                distanceX = (layoutParams.width - thumb.width) / 2;
                distanceY = 0;
            } else {
                // Match thumbnail width
                layoutParams.height = (int)((float)thumb.height * thumb.heightRatio / thumb.widthRatio);
                layoutParams.width = thumb.width;
                distanceX = 0;
                distanceY = (layoutParams.height - thumb.height) / 2;
            }

            zoomImageView.setVisibility(View.VISIBLE);

            zoomImageView.setImageDrawable(thumb.drawable);
            zoomImageView.setAlpha(1f);
            zoomImageView.setPivotX(0f);
            zoomImageView.setPivotY(0f);
            // Pivot 0,0 with the thumb's scale and shifted position places the zoom view exactly
            // over the thumbnail for the first frame.
            zoomImageView.setScaleX(thumb.displayScale);
            zoomImageView.setScaleY(thumb.displayScale);
            zoomImageView.setTranslationX(thumb.left - distanceX);
            zoomImageView.setTranslationY(thumb.top - distanceY);
            zoomImageView.setLayoutParams(layoutParams);

            // Setup the end state of the animation so that the target view fits the screen
            final float maxScaleX = (float)AppUtils.ScreenSize.x / (float)layoutParams.width;
            // The end scale fits the view inside the screen below the status bar. Example: with a
            // 400x200 view, a 1080x1920 screen and a 60 px status bar, maxScaleX is 2.7 and
            // maxScaleY is 9.3, so endScale is 2.7, giving 1080x540 at endX 0 and endY 660.
            final float maxScaleY = (float)(AppUtils.ScreenSize.y - AppUtils.statusBarHeight) / (float)layoutParams.height;
            final float endScaleF = Math.min(maxScaleX, maxScaleY);
            boolean isLongImage = false;
            // An image more than twice as tall as it is wide is scaled to the screen width and
            // pinned at 0,0 instead of being centred, so it may extend below the screen.
            if (thumb.imageHeight > thumb.imageWidth * 2) {
                isLongImage = true;
            }
            float endScale = isLongImage ? maxScaleX : endScaleF;

            final float endScaleX = endScale * (float)layoutParams.width;
            final float endScaleY = endScale * (float)layoutParams.height;
            final float endX = isLongImage ? 0 : (AppUtils.ScreenSize.x - endScaleX) / 2f;
            final float endY = isLongImage ? 0 : (AppUtils.ScreenSize.y - AppUtils.statusBarHeight - endScaleY) / 2f;

            //这个trimWidth和trimHeight 是thumb中显示的图和原图相差的padding
            final int trimWidth = Math.abs(thumb.width - (int)(thumb.imageWidth * thumb.fitScale ))/2;
            // Example: an 800x400 image in a 200x200 thumb has fitScale 0.5, so it draws 400x200
            // and trimWidth is |200-400|/2 = 100 px cut from each side, while trimHeight is 0.
            final int trimHeight = Math.abs(thumb.height - (int)(thumb.imageHeight * thumb.fitScale )) /2;
            // topY and bottomY compare the image's intrinsic height with the thumb's screen
            // position, and each is clamped at zero.
            int topY = thumb.imageHeight - thumb.top - thumb.height + AppUtils.getStatusBarOffset();
            final int trimX = topY < 0 ? 0 : topY;

            int bottomY = thumb.imageHeight - (AppUtils.ScreenSize.y - thumb.top);
            final int trimY = bottomY < 0 ? 0 : bottomY;


            // Each vertical trim is the larger of its clamped value and trimHeight.
            final int realTrimX = Math.max(trimX, trimHeight);
            final int realTrimY = Math.max(trimY, trimHeight);

            // Set the initial and final values of all animated properties
            animationValues[0][0] = zoomImageView.getScaleX();
            animationValues[0][1] = zoomImageView.getScaleY();
            animationValues[0][2] = zoomImageView.getTranslationX();
            animationValues[0][3] = zoomImageView.getTranslationY();

            // Start trims are scaled by displayScale to match the zoom view's starting scale; they
            // all end at 0, so the image is uncropped once enlarged.
            animationValues[0][4] = (float)trimWidth * thumb.displayScale;
            animationValues[0][5] = (float)realTrimX * thumb.displayScale;
            animationValues[0][6] = (float)realTrimY * thumb.displayScale;

            animationValues[0][7] = zoomImageView.getRadius();

            // End pose: fitted scale and position, with no trim and a zero radius.
            animationValues[1][0] = endScale;
            animationValues[1][1] = endScale;
            animationValues[1][2] = endX;
            animationValues[1][3] = endY;
            animationValues[1][4] = 0f;
            animationValues[1][5] = 0f;
            animationValues[1][6] = 0f;
            animationValues[1][7] = 0f;

            // Animate the zoom image, background color, and the content view.
            zoomImageView.setAnimationProgress(0);
            // Zero progress, a transparent background and a transparent content view make the
            // first frame match the thumbnail before the set starts.
            background.setAlpha(0);
            contentView.setAlpha(0);

            final AnimatorSet set = new AnimatorSet();
            ObjectAnimator zoomAnimator = ObjectAnimator.ofFloat(zoomImageView, "animationProgress", 0, 1);
            bgAnim = ObjectAnimator.ofInt(background, "alpha", 0, 255);
            ObjectAnimator contentViewAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);

            set.playTogether(
                zoomAnimator, bgAnim, contentViewAlpha
            );

            // Runs after the enter animation: drops the hardware layer, requests loading through
            // the callback and shows the source thumbnail again.
            this.endAction = new Runnable() {
                @Override
                public void run(){
                    if (contentView == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        contentView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    contentView.invalidate();
                    callback.loadAsync();

                    thumb.sourceView.setVisibility(View.VISIBLE);
                }
            };

            set.setDuration(PicViewerActivityHelper.MAX_PREVIEW_SIZE);
            // The set is handed to the UI thread, and the null check with clearing ensures
            // endAction runs only once, since a cancelled Animator also reports onAnimationEnd
            // after onAnimationCancel.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (endAction != null ) {
                                endAction.run();
                                endAction = null;
                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });

            // Hides the source thumbnail on the first background draw with non-zero alpha, so it
            // vanishes only once the overlay is actually visible.
            background.pendingAction = new Runnable() {
                @Override
                public void run() {
                    thumb.sourceView.setVisibility(View.INVISIBLE);
                }
            };
            AppUtils.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    set.start();
                }
            });
            // The content view uses a hardware layer during the alpha fade from API 18 on;
            // endAction resets it to none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            // No thumbnail - just present the complete view
            background.setAlpha(0xFF);
            // Without a thumbnail the overlay appears fully opaque at once and loading starts
            // immediately.
            contentView.setAlpha(1f);

            callback.loadAsync();
        }
    }

    /**
     * With show true the image returns to its thumbnail when thumb is given, or otherwise fades
     * while sliding vertically off screen; with show false the content shrinks and fades. Every
     * path ends by removing the overlay and clearing animating.
     */
    public void transition(final boolean show, final ZoomThumbnailInfo thumb, final PhotoView imageView, final boolean trashSwipe){
        animating = true;
        if (show) {
            container.setVisibility(View.VISIBLE);
            zoomImageView.setVisibility(View.VISIBLE);
            contentView.invalidate();
            final AnimatorSet set = new AnimatorSet();
            final ViewGroup.LayoutParams layoutParams = zoomImageView.getLayoutParams();
            int distanceX = 0;
            int distanceY = 0;
            // Layout sizing matches showFrom, so the exit animation lands on the same pose the
            // enter animation started from.
            if (thumb != null) {
                if (thumb.widthRatio > thumb.heightRatio) {
                    // Match thumbnail height
                    layoutParams.width = (int)((float)thumb.width * thumb.widthRatio / thumb.heightRatio);
                    layoutParams.height = thumb.height;
                    distanceX = (layoutParams.width - thumb.width) / 2;
                    distanceY = 0;
                } else {
                    // Match thumbnail width
                    layoutParams.height = (int)((float)thumb.height * thumb.heightRatio / thumb.widthRatio);
                    layoutParams.width = thumb.width;
                    distanceX = 0;
                    distanceY = (layoutParams.height - thumb.height) / 2;
                }
                zoomImageView.setImageDrawable(thumb.drawable);
            } else {
                // Without a thumbnail the view takes the photo drawable's intrinsic size; a null
                // drawable leaves the previous layout size in place.
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    layoutParams.width = drawable.getIntrinsicWidth();
                    layoutParams.height = drawable.getIntrinsicHeight();
                }
                zoomImageView.setImageDrawable(drawable);
                distanceX = 0;
                distanceY = 0;
            }
            zoomImageView.setLayoutParams(layoutParams);

            // The view is fitted to the screen as in showFrom, but a long image is centred here
            // rather than pinned to the top.
            final float maxScaleX = (float)AppUtils.ScreenSize.x / (float)layoutParams.width;
            final float maxScaleY = (float)(AppUtils.ScreenSize.y - AppUtils.statusBarHeight) / (float)layoutParams.height;
            final float endScale = maxScaleX > maxScaleY ? maxScaleY : maxScaleX;
            final float endScaleX = endScale * scale * (float)layoutParams.width;
            final float endScaleY = endScale * scale * (float)layoutParams.height;
            final float endX = (AppUtils.ScreenSize.x - endScaleX) / 2f;
            final float endY = (AppUtils.ScreenSize.y - AppUtils.statusBarHeight - endScaleY) / 2f ;

            zoomImageView.setTranslationX(endX + offsetX);
            zoomImageView.setTranslationY(endY + offsetY);
            // A zero layout size makes the divisions above infinite, for example 1080/0, and
            // endScale is infinite when both dimensions are 0, so scale 1 is used instead.
            if (Float.isNaN(endScale * scale) || Float.isInfinite(endScale * scale)) {
                zoomImageView.setScaleX(1f);
                zoomImageView.setScaleY(1f);
            } else {
                zoomImageView.setScaleX(endScale * scale);
                zoomImageView.setScaleY(endScale * scale);
            }

            if (thumb != null) {
                // Hidden during the flight so the zoom image does not appear twice; endAction
                // shows it again.
                thumb.sourceView.setVisibility(View.INVISIBLE);

                // Same trim arithmetic as in showFrom, reversed so that trimming grows while the
                // image shrinks back into the thumbnail.
                int trimWidth = Math.abs(thumb.width - (int)(thumb.imageWidth * thumb.fitScale))/2;
                int trimHeight = Math.abs(thumb.height - (int)(thumb.imageHeight * thumb.fitScale)) /2;
                int topScroll = thumb.imageHeight - thumb.top - thumb.height + AppUtils.getStatusBarOffset();
                int trimX =topScroll < 0 ? 0 : topScroll;
                int bottomScroll = thumb.imageHeight - (AppUtils.ScreenSize.y - thumb.top);
                int trimY =bottomScroll < 0 ? 0 : bottomScroll;

                int realTrimX = Math.max(trimX, trimHeight);
                int realTrimY = Math.max(trimY, trimHeight);

                // Setup the end state of the animation so that the drawing view is at the specified location
                animationValues[0][0] = zoomImageView.getScaleX();
                // Start values are read back from the pose just set, with zero trims and zero
                // radius.
                animationValues[0][1] = zoomImageView.getScaleY();
                animationValues[0][2] = zoomImageView.getTranslationX();
                animationValues[0][3] = zoomImageView.getTranslationY();
                animationValues[0][4] = 0f;
                animationValues[0][5] = 0f;
                animationValues[0][6] = 0f;
                animationValues[0][7] = 0f;



                // End pose equals showFrom's start pose; index 7 of the end row is not written
                // here and keeps its earlier value.
                animationValues[1][0] = thumb.displayScale;
                animationValues[1][1] = thumb.displayScale;
                animationValues[1][2] = thumb.left - distanceX;
                animationValues[1][3] = thumb.top - distanceY;

                animationValues[1][4] = (float)trimWidth * thumb.displayScale;
                animationValues[1][5] = (float)realTrimX * thumb.displayScale;
                animationValues[1][6] = (float)realTrimY * thumb.displayScale;



                ObjectAnimator zoomAnimator = ObjectAnimator.ofFloat(zoomImageView, "animationProgress", 0, 1);
                // Animators given a single value start from the property's current value, so the
                // background and content fade from wherever they are to 0.
                ObjectAnimator bgAnim = ObjectAnimator.ofInt(background, "alpha", 0);
                ObjectAnimator contentViewAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 0);

                set.playTogether(
                    zoomAnimator, bgAnim, contentViewAlpha
                );
            } else {
                // The image fades and moves one screen height up when trashSwipe is true,
                // otherwise down, while the background and content fade out.
                set.playTogether(
                        ObjectAnimator.ofInt(background, "alpha", 0),
                        ObjectAnimator.ofFloat(zoomImageView, "alpha", 0),
                        ObjectAnimator.ofFloat(zoomImageView, "translationY", trashSwipe ? -AppUtils.ScreenSize.y : AppUtils.ScreenSize.y),
                        ObjectAnimator.ofFloat(contentView, "alpha", 0));
            }
            // Cleanup restores the thumbnail, drops the hardware layer, removes the overlay window
            // and marks the transition finished.
            endAction = new Runnable() {
                @Override
                public void run() {
                    if (thumb != null) {
                        thumb.sourceView.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        contentView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    removeOverlay();
                    animating = false;
                }
            };
            set.setDuration(PicViewerActivityHelper.MAX_PREVIEW_SIZE);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (endAction != null ) {
                                endAction.run();
                                endAction = null;
                            }
                        }
                    });
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            // Started directly on the calling thread, unlike showFrom, which hands the start to
            // the UI thread.
            set.start();
        } else {

            // Shrinks the content to 90% while fading it and the background, without using the
            // zoom view.
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(contentView, "scaleX", 0.9f),
                    ObjectAnimator.ofFloat(contentView, "scaleY", 0.9f),
                    ObjectAnimator.ofInt(background, "alpha", 0),
                    ObjectAnimator.ofFloat(contentView, "alpha", 0)
            );
            endAction = new Runnable() {
                @Override
                public void run() {
            if (contentView == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                contentView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            // Scale is reset to 1 so the content view is back at full size if the overlay is shown
            // again.
            contentView.setScaleX(1f);
            contentView.setScaleY(1f);
            contentView.clearAnimation();
            removeOverlay();
            animating = false;
                }
            };

            set.setDuration(PicViewerActivityHelper.MAX_PREVIEW_SIZE);
            // This listener runs endAction directly and has no cancel handler.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (endAction != null ) {
                        endAction.run();
                        endAction = null;
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            set.start();
        }
    }


    /**
     * Removes the overlay container from the window if it is attached.
     */
    public void removeOverlay() {
        // The attached flag from KeyInterceptLayout guards the call, and removal errors are
        // ignored.
        if (container.attached) {
            try {
                windowManager.removeView(container);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Also clears animating, so a later back press closes the viewer instead of only removing the
     * overlay.
     */
    public void hideImage() {
        zoomImageView.setVisibility(View.GONE);
        animating = false;
    }

    /**
     * Layout overlay that captures KEYCODE_BACK.
     */
    private class KeyInterceptLayout extends FrameLayout {
        /**
         * Tracks window attachment through the attach and detach callbacks; showFrom and
         * removeOverlay read it to decide whether removeView is needed.
         */
        private boolean attached;
        public KeyInterceptLayout(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            attached = true;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            attached = false;
        }
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            //while animating, back removes the overlay; otherwise the viewer is closed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Back is acted on only for ACTION_UP and is always consumed, whichever branch
                // runs.
                if (animating) {
                    removeOverlay();
                } else{
                    callback.close();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                // Home and menu take the same default dispatch as every other key.
                return super.dispatchKeyEvent(event);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }

    }

    /**
     * ColorDrawable that runs a pending action the first time it is drawn with a non-zero alpha.
     */
    private class CallbackColorDrawable extends ColorDrawable {
        /**
         * Set by showFrom and cleared after its single run in draw.
         */
        private Runnable pendingAction;

        public CallbackColorDrawable(int color) {
            super(color);
        }

        /**
         * Animated as the "alpha" property between 0 and 255 by the transitions.
         */
        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // The check follows super.draw, so the action runs only after a frame in which the
            // black background was drawn with non-zero alpha.
            if (getAlpha() != 0 && pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

}
