/*
 * Pager whose interception can be disabled with setLocked, and which claims a drag for paging once
 * the horizontal move from the last recorded point exceeds 5 px and is at least as large as the
 * vertical move.
 */
package com.braranor.cocovoice.uiwidget.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows touch exceptions and intercepts mostly horizontal drags.
 */
public class HackyViewPager extends ViewPager {

    private float lastTouchX;
    private float lastTouchY;
	
    private boolean locked = false;
    
    public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		if (isInEditMode()) {
		}
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// When locked, the touch always stays with the children, so the pager never takes a drag
    	// by interception.
    	if(locked) return false;
        boolean superTouch = false;
        try {
            superTouch = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            // superTouch is still false here, so a throwing superclass never intercepts the event.
            return superTouch;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
            return superTouch;
        } else {
            final float DeltaY = Math.abs(ev.getY() - lastTouchY); 
            final float DeltaX = Math.abs(ev.getX() - lastTouchX);
            // A move of 8 px across and 3 px down is intercepted. A move of 4 px across is not,
            // and the reference point then moves to this event, so small drifts do not add up.
            if (DeltaY <= DeltaX && DeltaX > 5.0f) {
                return true;
            } else { 
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                return superTouch;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // A failing dispatch reports the event as unhandled.
            return false;
        }
    }
    
    public void setLocked(boolean locked){
    	this.locked = locked;
    }
    
}
