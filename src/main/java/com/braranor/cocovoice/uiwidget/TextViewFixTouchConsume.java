/*
 * Makes a TextView with clickable spans consume a touch only when the touch hits a span.
 * onTouchEvent clears linkHit, runs the normal TextView handling, which passes the event to the
 * movement method, and returns linkHit. LinkTouchMovementMethod sets the flag when the touch lands
 * on a ClickableSpan, so other touches return false and can reach the parent.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with links that takes a touch only when it lands on a link, so a tap elsewhere goes
 * to the row the text sits in. Give it LinkTouchMovementMethod.getInstance().
 */
public class TextViewFixTouchConsume extends AppCompatTextView {

    /**
     * Valid only within one onTouchEvent call.
     */
    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        // The result of super is dropped. Returning true on ACTION_DOWN over a link is what lets
        // the matching ACTION_UP arrive and click it.
        return linkHit;
    }

    /**
     * Clicks the link under the finger on release, and marks the touch as taken by a link.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {

        private static LinkTouchMovementMethod instance;

        /**
         * One lazily made instance is shared by every widget; the per-touch state lives on the
         * widget, not here.
         */
        public static LinkTouchMovementMethod getInstance() {
            if (instance == null) {
                instance = new LinkTouchMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Converts the touch to layout coordinates by removing the total padding, compound
            // drawables included, and adding the scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When spans overlap, the first one returned is clicked.
                links[0].onClick(widget);
                Selection.removeSelection(buffer);
            } else {
                // On ACTION_DOWN the link is highlighted by selecting its text range until
                // release.
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            // Other TextViews can use this method too; for them only the return value counts.
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).linkHit = true;
            }
            return true;
        }
    }
}
