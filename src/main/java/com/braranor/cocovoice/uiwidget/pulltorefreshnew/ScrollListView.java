/*
 * A ListView that, when scrolled to its very top, turns a downward drag into extra height for a
 * separate parallax view, damped as the view grows. An upward drag shrinks that view back before
 * the list scrolls. On release, the view animates back to its original height. Every height change
 * is reported to OnImageChangeListener as the current layout height minus the original height.
 * Call setParallaxImageView and then measureParallax after layout; until then maxParallaxHeight is
 * -1, so stretchParallax never stretches.
 */
package com.braranor.cocovoice.uiwidget.pulltorefreshnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;

public class ScrollListView extends ListView {

    private static final String TAG = ScrollListView.class.getSimpleName();

    //拉申阻尼距离
    private static final int dampingDistance = AppUtils.dpToPx(220.0F);
    //视差View
    private View parallaxView;
    //正在拉申
    private boolean isStretching;
    //视差View的最大高度
    private int maxParallaxHeight = -1;
    //视差View的原始高度
    private int originalHeight = -1;
    //默认高度

    private int minParallaxHeight = 0;

    private OnImageChangeListener imageChangeListener;

    /**
     * -1 means there is no reference Y yet. It is set on DOWN, cleared on UP or CANCEL, and filled
     * in by the first MOVE if it is missing.
     */
    private float lastTouchY = -1;

    public ScrollListView(Context context) {
        super(context);

        loadHeaderHeight(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadHeaderHeight(context);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadHeaderHeight(context);
    }


    public void loadHeaderHeight(Context context) {
        // Used as the original height when the parallax view has no measured height yet.
        minParallaxHeight = context.getResources().getDimensionPixelSize(R.dimen.size_default_parallax_header_height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a parallax view, this behaves as a plain ListView.
        if (parallaxView == null) {
            return super.onTouchEvent(ev);
        }
        boolean oldStretchState = isStretching;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isStretching = false;
                lastTouchY = ev.getY();
                parallaxView.clearAnimation();
                oldStretchState = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Starts the restore animation whenever the current height is at least
                // originalHeight, including when they are equal.
                if (originalHeight - 1 < parallaxView.getHeight()) {
                    HeaderHeightAnimation animation = new HeaderHeightAnimation(parallaxView, originalHeight);
                    animation.setDuration(300);
                    parallaxView.startAnimation(animation);
                }
                if (imageChangeListener != null) {
                    // Reports the stretch before the animation changes it, because the animation
                    // only sets heights on later frames.
                    imageChangeListener.onPullReleased(parallaxView.getLayoutParams().height - originalHeight);
                }

                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE that arrives without a prior DOWN becomes its own reference, so its moveY
                // is 0.
                if (lastTouchY == -1) {
                    lastTouchY = ev.getY();
                }

                int moveY = (int) (ev.getY() - lastTouchY);
                // A first visible position of 0 and a first-child top of 0 together mean the list
                // sits exactly at its top.
                int top = getChildAt(0).getTop();
                if(getFirstVisiblePosition()==0){
                    if (moveY >= 0 && top == 0) {
                        //下拉
                        isStretching = true;
                        // The move is consumed, so the list does not scroll while the view grows.
                        stretchParallax(moveY);
                        lastTouchY = ev.getY();
                        return true;

                    } else if (moveY <= 0) {
                        //上滑
                        isStretching = stretchParallax(moveY);
                        if (isStretching) {
                            lastTouchY = ev.getY();
                            return true;
                        }
                    }
                }
                // Moves the list handles itself still update the reference Y, then fall through to
                // default.
                lastTouchY = ev.getY();
            default:
                break;
        }
        // When the stretching state flips, the event is rewritten as DOWN, so ListView restarts
        // its own touch tracking from this point.
        if (isStretching != oldStretchState) {
            ev.setAction(MotionEvent.ACTION_DOWN);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 设置需要拉申显示的视差View
     *
     * @param parallaxView 视差View
     */
    public void setParallaxImageView(View parallaxView) {
        this.parallaxView = parallaxView;
    }


    /**
     * 记录视差View的原始高度,并以屏幕宽度的两倍作为高度的最大值
     */
    public void measureParallax() {
        // Only the first call measures; later calls keep the first values even if the view's
        // height changes.
        if (originalHeight == -1) {
            originalHeight = parallaxView.getHeight();
            if (originalHeight <= 0) {
                originalHeight = minParallaxHeight;
            }
            // The maximum height is twice the screen width.
            maxParallaxHeight = DisplayUtils.ScreenUtil.getScreenWidth()*2;
        }
    }


    /**
     * 拉伸高度
     *
     * @param moveY 拉申位移
     * @return boolean
     */
    private boolean stretchParallax(int moveY) {
        if (parallaxView == null) {
            return false;
        }
        boolean isStrectching = false;
        if (parallaxView.getHeight() <= maxParallaxHeight) {
            if (moveY > 0) {
                // At the maximum height, the drag is still consumed (true is returned), but the
                // height stays the same.
                if(parallaxView.getHeight() < maxParallaxHeight)
                {
                    // The step is scaled by D/(D + current stretch). With D=660 and original 600,
                    // a 30 px move adds 30 at height 600 but only 15 at height 1260. Integer
                    // division can round small steps down to 0.
                    moveY = dampingDistance * moveY / ((dampingDistance + parallaxView.getHeight()) - originalHeight);
                    int nowHeight = parallaxView.getHeight() + moveY;
                    nowHeight = nowHeight > maxParallaxHeight ? maxParallaxHeight : nowHeight;
                    parallaxView.getLayoutParams().height = nowHeight;
                    notifyOffsetChanged(parallaxView.getLayoutParams().height - originalHeight);
                    parallaxView.requestLayout();
                }
                isStrectching = true;

            } else if (moveY < 0) {
                if (parallaxView.getHeight() > originalHeight) {
                    moveY = dampingDistance * moveY / ((dampingDistance + parallaxView.getHeight()) - originalHeight);
                    int nowHeight = parallaxView.getHeight() + moveY;
                    // The height is clamped so shrinking never goes below the original height.
                    nowHeight = nowHeight < originalHeight ? originalHeight : nowHeight;
                    parallaxView.getLayoutParams().height = nowHeight;
                    notifyOffsetChanged(parallaxView.getLayoutParams().height - originalHeight);
                    parallaxView.requestLayout();
                    // Returns true only when there was stretch to undo, which lets onTouchEvent
                    // hand the move to the list otherwise.
                    isStrectching = true;
                }
            }
        }
        return isStrectching;
    }

    private void notifyOffsetChanged(int offset) {
        if (imageChangeListener != null) {
            imageChangeListener.onOffsetChanged(offset);
        }
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.imageChangeListener = listener;
    }

    public interface OnImageChangeListener {
        void onOffsetChanged(int offsetY);
        void onPullReleased(int offsetY);
    }

    //header高度恢复动画
    public class HeaderHeightAnimation extends Animation {
        /**
         * The start height and delta are fixed at construction from the view's current height.
         */
        View view;
        int targetHeight;
        int startHeight;
        int heightDelta;

        protected HeaderHeightAnimation(View view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = view.getHeight();
            heightDelta = this.targetHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates linearly from the start to the target height. Going from 900 to 600,
            // the delta is -300, so t=0.5 gives 600+150=750 and t=1 gives 600.
            int d = (int) (targetHeight - heightDelta * (1 - interpolatedTime));
            view.getLayoutParams().height = d;
            view.requestLayout();
            // Reports the offset on each frame so listeners follow the shrink back. It reads
            // parallaxView, which is the view that onTouchEvent passes in.
            notifyOffsetChanged(parallaxView.getLayoutParams().height-originalHeight);
        }

    }
}
