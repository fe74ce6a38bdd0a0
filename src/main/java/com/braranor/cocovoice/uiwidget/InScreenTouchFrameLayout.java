/*
 * A frame layout that the user can drag around inside its parent and that still acts as a
 * clickable view. On press it records where the finger started and captures its own
 * FrameLayout.LayoutParams. Each move shifts the top and right margins by the finger's travel
 * since the previous event, clamps them so the view stays inside the parent, and applies them. On
 * release, a total travel under 60 pixels from the press point counts as a click.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;

public class InScreenTouchFrameLayout extends FrameLayout { 
    /**
     * downX/downY keep the raw screen point where the press began and are read only at release;
     * lastX/lastY keep the previous event's point, so each move applies only the new travel.
     */
    private float downX = 0;  
    private float downY = 0;  
    private float lastX =  0;  
    private float lastY =  0; 
    /**
     * Captured on ACTION_DOWN and changed in place on every move, so ACTION_MOVE relies on a prior
     * down in the same gesture; the cast needs a FrameLayout parent.
     */
    private FrameLayout.LayoutParams layoutParams;
	
	
	public InScreenTouchFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setClickable(true);
	}  
	
	public InScreenTouchFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.setClickable(true);
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Raw screen coordinates keep the deltas steady while the view itself moves under the
        // finger; view-relative coordinates would shift as the margins change.
        int x = (int) event.getRawX();  
        int y = (int) event.getRawY();   
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                downX = event.getRawX();
                lastX = downX;
                downY = event.getRawY();    
                lastY = downY ;
                layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
                break;  
            case MotionEvent.ACTION_MOVE:  
                int dy = (int) (y-lastY);
                int dx = (int) (x-lastX);

                // These are the largest margins that keep the view inside the parent: a 1000 px
                // tall parent and a 200 px tall view give bottomDis 800.
                int bottomDis = ((ViewGroup)this.getParent()).getHeight() - this.getHeight();
                int rightDis = ((ViewGroup)this.getParent()).getWidth() - this.getWidth();

                AZusLog.d("InScreenTouchFrameLayout" , "topMargin  1 == " + layoutParams.topMargin + " rightMargin == " + layoutParams.rightMargin);

                layoutParams.topMargin += dy;
                // Moving the finger right (dx > 0) shrinks the right margin: with dx 30, a right
                // margin of 100 becomes 70.
                layoutParams.rightMargin -= dx;
                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                }

                if (layoutParams.topMargin > bottomDis) {
                    layoutParams.topMargin = bottomDis;
                }

                if (layoutParams.rightMargin < 0) {
                    layoutParams.rightMargin = 0;
                }

                if (layoutParams.rightMargin > rightDis) {
                    layoutParams.rightMargin = rightDis;
                }

                AZusLog.d("InScreenTouchFrameLayout" , "topMargin 2 == " + layoutParams.topMargin + " rightMargin == " + layoutParams.rightMargin);
                this.setLayoutParams(layoutParams);
                
                // The position is stored only after the margins are applied, so the next move
                // measures from this event rather than from the press point.
                lastY = y;
                lastX = x;
                break;  
            case MotionEvent.ACTION_UP: 
            	x = (int) event.getRawX();  
            	y = (int) event.getRawY();   
            	// Straight-line distance from press to release: down (100,100) and up (130,140)
            	// give 50, which is under 60, so it counts as a click.
            	double c = Math.sqrt(Math.abs(downX - x) * Math.abs(downX - x) + Math.abs(downY - y) * Math.abs(downY - y));
            	int total = 60;
            	if (c < total) {
            		performClick();
            	}
            	break;  
        }  
        // Every event is consumed so that this view keeps receiving the move and up events of the
        // gesture.
        return true;  
    }  
}
