/*
 * Highlights the user-name span under the finger. A press highlights and selects it, and moving
 * off it clears both. Lifting or cancelling unhighlights the span and passes the event to
 * LinkMovementMethod, but only if a span was still held. onTouchEvent always returns false.
 */
package com.braranor.cocovoice.uiwidget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;

public class LinkTouchMethod extends LinkMovementMethod {

	private FriendCircleTopicItem.UserNameSpan selectedSpan;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectedSpan = findSpan(widget, buffer, event);

			if (selectedSpan != null) {
				selectedSpan.setHighlighted(true);
				Selection.setSelection(buffer, buffer.getSpanStart(selectedSpan), buffer.getSpanEnd(selectedSpan));
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			FriendCircleTopicItem.UserNameSpan span = findSpan(widget, buffer, event);

			if (selectedSpan != null && !(span == selectedSpan)) {
				selectedSpan.setHighlighted(false);
				selectedSpan = null;
				Selection.removeSelection(buffer);
			}
		} else {
			if (selectedSpan != null) {
				selectedSpan.setHighlighted(false);
				super.onTouchEvent(widget, buffer, event);
			}
			selectedSpan = null;
			Selection.removeSelection(buffer);
		}
		return false;

	}

	/**
	 * Turns the touch point into layout coordinates by subtracting padding and adding scroll. It
	 * then finds the character offset on that line and returns the first UserNameSpan covering it,
	 * or null if none does.
	 */
	FriendCircleTopicItem.UserNameSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		FriendCircleTopicItem.UserNameSpan[] spans = buffer.getSpans(off, off, FriendCircleTopicItem.UserNameSpan.class);

		if (spans.length > 0) {
			return spans[0];
		}
		return null;
	}
}
