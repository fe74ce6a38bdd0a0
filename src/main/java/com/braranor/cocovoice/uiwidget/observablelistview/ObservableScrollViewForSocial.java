package com.braranor.cocovoice.uiwidget.observablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The scroll view of the social page. It takes a drag only when the finger moves more up or down
 * than sideways, so the horizontal strips inside it (game center, news) keep their swipes.
 */
public class ObservableScrollViewForSocial extends ObservableScrollView {

    private float downX;
    private float downY;

    public ObservableScrollViewForSocial(Context context) {
        super(context);
    }

    public ObservableScrollViewForSocial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollViewForSocial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
