/*
 * Tracks a pressed FriendCircleTopicItem.LinkClickSpan across a touch gesture. A down event finds
 * the span under the finger, marks it pressed and selects its text. Moving off that span cancels
 * the press. Any other action releases the span, and only if a span is still active, passes the
 * event on to LinkMovementMethod.
 */
package com.braranor.cocovoice.uiwidget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;

public class LinkTouchMovementMethod extends LinkMovementMethod {
	private FriendCircleTopicItem.LinkClickSpan activeSpan;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activeSpan = findLinkSpan(widget, buffer, event);
			if (activeSpan != null) {
				activeSpan.setPressed(true);
				Selection.setSelection(buffer, buffer.getSpanStart(activeSpan), buffer.getSpanEnd(activeSpan));
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			FriendCircleTopicItem.LinkClickSpan span = findLinkSpan(widget, buffer, event);
			if (activeSpan != null && span != activeSpan) {
				activeSpan.setPressed(false);
				activeSpan = null;
				Selection.removeSelection(buffer);
			}
		} else {
			if (activeSpan != null) {
				activeSpan.setPressed(false);
				// Up and cancel both land in this branch. The superclass handles an up event by
				// clicking the ClickableSpan at that point.
				super.onTouchEvent(widget, buffer, event);
			}
			activeSpan = null;
			Selection.removeSelection(buffer);
		}
		// Always reports the event as not consumed by this method, including after a click.
		return false;
	}

	/**
	 * Converts the touch point to layout coordinates by removing padding and adding scroll, then
	 * takes the nearest character offset on that line. A touch past the end of a line can
	 * therefore still match the last span. Requires a non-null layout, and returns the first span
	 * at that offset or null.
	 */
	FriendCircleTopicItem.LinkClickSpan findLinkSpan(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		FriendCircleTopicItem.LinkClickSpan[] link = buffer.getSpans(off, off, FriendCircleTopicItem.LinkClickSpan.class);

		return link.length > 0 ? link[0] : null;
	}
}
