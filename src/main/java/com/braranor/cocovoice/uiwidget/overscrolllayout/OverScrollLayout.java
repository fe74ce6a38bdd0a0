/*
 * Lets one child be pulled past the end it has reached along its scroll axis.
 * onInterceptTouchEvent watches the gesture. On a move past the touch slop along the axis, it
 * takes the gesture if the OverScrollCheckListener says the content cannot scroll further that
 * way. onTouchEvent then shifts the child's translation by a damped finger delta and stops it at
 * its rest position. On release it may fire the right-end action, then animates the child back to
 * rest. overScrolling, offset and the last touch point are shared between the two touch methods.
 */
package com.braranor.cocovoice.uiwidget.overscrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling view. When the view is at an end and the finger keeps pulling, the view is
 * moved (at half the finger's speed) past that end, and springs back on release. A pull past the
 * right end that is longer than the right action slop triggers an action.
 */
public class OverScrollLayout extends FrameLayout {

    public static final int SCROLL_HORIZONTAL = 0;
    public static final int SCROLL_VERTICAL = 1;

    /**
     * The content moves half as far as the finger: a 100px drag moves it 50px.
     */
    private static final float DAMPING = 0.5f;
    private static final int SPRING_BACK_DURATION = 200;

    private OverScrollCheckListener checkListener;
    private OnOverScrollListener overScrollListener;

    private boolean leftOverScrollEnable = true;
    /**
     * At MAX_VALUE the right-end action fires only once a smaller slop has been set.
     */
    private int rightOverScrollActionSlop = Integer.MAX_VALUE;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set in onInterceptTouchEvent once a pull is detected. While true, onTouchEvent moves the
     * content instead of passing the events on.
     */
    private boolean overScrolling;
    /** Offset of the content: positive moves it right or down. */
    private float offset;
    /** Sign of the offset allowed by the current over-scroll. */
    private float overScrollDirection;

    public OverScrollLayout(Context context) {
        this(context, null);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOverScrollCheckListener(OverScrollCheckListener listener) {
        checkListener = listener;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        overScrollListener = listener;
    }

    public void setLeftOverScrollEnable(boolean enable) {
        leftOverScrollEnable = enable;
    }

    /** Pixels past the right end from which a release triggers onRightOverScrollActionSlopTriggered. */
    public void setRightOverScrollActionSlop(int slop) {
        rightOverScrollActionSlop = slop;
    }

    private boolean isHorizontal() {
        // Without a check listener the axis counts as horizontal, though interception is already
        // off in that case.
        return checkListener == null || checkListener.getContentViewScrollDirection() == SCROLL_HORIZONTAL;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no check listener or no child, every gesture is left to the child.
        if (checkListener == null || getContentView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // A new gesture starts with no pull; the flag is decided again on its moves.
                overScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point, so the total drag so far is compared against the
                // slop.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (isHorizontal()) {
                    // A pull starts only when the motion along the axis is past the slop and
                    // larger than the cross motion.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        // Finger to the right pulls past the left end, to the left past the right end.
                        overScrolling = dx > 0 ? leftOverScrollEnable && !checkListener.canScrollLeft()
                                : !checkListener.canScrollRight();
                    }
                } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    overScrolling = dy > 0 ? !checkListener.canScrollUp() : !checkListener.canScrollDown();
                }
                if (overScrolling) {
                    // The last point restarts here, so the distance moved before the pull began is
                    // not added to the offset.
                    lastX = ev.getX();
                    lastY = ev.getY();
                    // Fixes which side of zero the offset may take during this pull: +1 for a pull
                    // to the right or down, -1 for a pull to the left or up.
                    overScrollDirection = Math.signum(isHorizontal() ? dx : dy);
                    // The listener is told once, at the start of the pull, which end is being
                    // pulled.
                    notifyOverScrollStart(isHorizontal() ? dx : dy);
                }
                break;
            }
            default:
                break;
        }
        return overScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!overScrolling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Each move adds only the distance since the previous event.
                float delta = isHorizontal() ? ev.getX() - lastX : ev.getY() - lastY;
                lastX = ev.getX();
                lastY = ev.getY();
                float newOffset = offset + delta * DAMPING;
                // The content is not pulled back across its rest position.
                if (newOffset * overScrollDirection < 0) {
                    // Example: a right-end pull has direction -1. At offset -20 the finger moves
                    // 60px right, so newOffset is -20+30 = +10; the product is negative and the
                    // offset becomes 0.
                    newOffset = 0;
                }
                setOffset(newOffset);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overScrolling = false;
                // A pull past the right end gives a negative offset. With a slop of 100, a release
                // at offset -120 fires the action and one at -80 does not.
                if (isHorizontal() && -offset >= rightOverScrollActionSlop && overScrollListener != null) {
                    overScrollListener.onRightOverScrollActionSlopTriggered();
                }
                // springBack runs after the check, so the check sees the offset reached before the
                // release.
                springBack();
                return true;
            default:
                // While a pull is active, other actions such as extra pointers are consumed and
                // not passed on.
                return true;
        }
    }

    private void notifyOverScrollStart(float direction) {
        if (overScrollListener == null) {
            return;
        }
        if (isHorizontal()) {
            if (direction > 0) {
                overScrollListener.onLeftOverScroll();
            } else {
                overScrollListener.onRightOverScroll();
            }
        } else if (direction > 0) {
            overScrollListener.onTopOverScroll();
        } else {
            overScrollListener.onBottomOverScroll();
        }
    }

    private void setOffset(float newOffset) {
        offset = newOffset;
        View content = getContentView();
        if (isHorizontal()) {
            content.setTranslationX(offset);
        } else {
            content.setTranslationY(offset);
        }
    }

    private void springBack() {
        View content = getContentView();
        // The offset is zeroed at once while the translation animates over 200ms.
        offset = 0;
        if (isHorizontal()) {
            content.animate().translationX(0).setDuration(SPRING_BACK_DURATION).start();
        } else {
            content.animate().translationY(0).setDuration(SPRING_BACK_DURATION).start();
        }
    }
}
