/*
 * Chat-bubble text view that reserves room beside or below its last line for a time stamp and a
 * delivery-status icon, and draws them in its bottom-right corner. Sizes, icons and the stamp
 * paint are static, set once when the class loads, and shared by every instance. setTimeString
 * must run before measuring, because it computes the width that onMeasure reserves and onDraw uses
 * for placement. setHideStatusIcon and enableIconOnly should come before it, since the icon width
 * is read only there.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.DeviceInfo;
import com.braranor.cocovoice.utils.DisplayUtils;

public class OneClickTextView extends TextView {
	private static int maxWidth;

	private static int narrowMaxWidth;

	private static int iconSpacing;

	private static int bubblePadding;

	private float extraHeight;

	private float textWidth;

	private float totalWidth;

	private static int iconSize;
	private static int timeTextSize;
	private static float textBaselineOffset;
	private static int extraLineHeight;
	private static Bitmap sendingIcon;
	private String timeString;

	private int status = 0;

	/**
	 * Starts from the static maxWidth, which the static block has already set; useNarrowLayout
	 * swaps in the narrower limit.
	 */
	private int currentMaxWidth = maxWidth;
	private boolean hideStatusIcon = false;
	private boolean iconOnlyMode;
	private static Bitmap sentIcon, deliveredIcon, readIcon;

	private static Paint stampPaint = new Paint();
	static {
		// Both limits are screen width minus fixed dp margins. At 3 px per dp on a 1080 px screen,
		// maxWidth is 1080 - 291 = 789 and narrowMaxWidth is 1080 - 417 = 663.
		maxWidth = DeviceInfo.Screen.getWidth() - DisplayUtils.dp2px(97);
		narrowMaxWidth = DeviceInfo.Screen.getWidth() - DisplayUtils.dp2px(139);
		iconSpacing = DisplayUtils.dp2px(4);
		bubblePadding = DisplayUtils.dp2px(8);
		iconSize = DisplayUtils.dp2px(18);
		timeTextSize = (int) DisplayUtils.sp2px(12);
		textBaselineOffset = DisplayUtils.dp2pxFloat(3.5f);
		extraLineHeight = DisplayUtils.dp2px(2);
		sendingIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext()
				.getResources(), R.drawable.icon_sending_session);
		sentIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext()
				.getResources(), R.drawable.icon_sent);
		deliveredIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext()
				.getResources(), R.drawable.icon_delivered);
		readIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext()
				.getResources(), R.drawable.icon_read);
		stampPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		stampPaint.setTextSize(timeTextSize);
		stampPaint.setColor(BabaApplication.getAppContext().getResources()
				.getColor(R.color.color_chatitem_stamp));
	}
	
	public OneClickTextView(Context context) {
		super(context);
	}

	public OneClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Re-reads the time text size and applies it to the shared paint.
	 */
	public static void updateTextSize() {
		// Widths already computed by setTimeString keep the old size until it is called again.
		timeTextSize = (int) DisplayUtils.sp2px(12);
		stampPaint.setTextSize(timeTextSize);
	}

	public OneClickTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setHideStatusIcon(boolean hide) {
		hideStatusIcon = hide;
	}

	public void useNarrowLayout() {
		currentMaxWidth = narrowMaxWidth;
	}
	
	public void enableIconOnly() {
		iconOnlyMode = true;
		hideStatusIcon = true;
	}
	
	private int getIconWidth() {
		return hideStatusIcon ? 0 : iconSize;
	}

	public void setTimeString(String str) {
		timeString = str;
		// The reserved width is the text width plus the icon size and spacing when the icon shows.
		// A 60 px stamp with an 18 dp icon and 4 dp spacing at 3 px per dp gives 60 + 54 + 12 =
		// 126 px.
		textWidth = stampPaint.measureText(timeString);
		totalWidth = textWidth + getIconWidth();
		if (!hideStatusIcon) {
			totalWidth += iconSpacing;
		}
		// The extra row height is the icon size even when the icon is hidden.
		extraHeight = iconSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int timePanelWidth = (int) totalWidth;
		// The panel plus bubble padding is added to the last line's width to test whether the
		// stamp fits beside it.
		int timePanelFinalX = bubblePadding + timePanelWidth;
		int think = (int) extraHeight + 1;
		int actualWidth = (int) (getLayout().getLineWidth(
				getLayout().getLineCount() - 1) + timePanelFinalX);
		// A last line that starts past the left edge and ends exactly at the measured width counts
		// as full width, so the panel is added to the whole measured width instead.
		if (getLayout().getLineLeft(getLayout().getLineCount() - 1) > 0
				&& getLayout()
						.getLineRight(getLayout().getLineCount() - 1) == getMeasuredWidth()) {
			actualWidth = getMeasuredWidth() + timePanelFinalX;
		}
		// Time stamp does not fit on the last line: add a row below the text
		if (actualWidth > currentMaxWidth) {
			// The width is kept and the height grows by the icon height plus one pixel, leaving a
			// row under the text.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()
					+ think);
		} else if (actualWidth > getMeasuredWidth()) {
			// When it fits but is wider than the text, the view widens to actualWidth. For
			// example, a 300 px last line plus 24 + 126 gives 450, which is below 789, so a 400 px
			// view becomes 450 px wide.
			setMeasuredDimension(actualWidth,
					getMeasuredHeight() + extraLineHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// super.onDraw has already drawn the message text; only the stamp drawing differs.
		if (iconOnlyMode) {
			drawIconOnly(canvas);
			return;
		}
		canvas.save();
		// The stamp starts totalWidth from the right edge, with its baseline raised slightly and
		// the icon's bottom on the view's bottom.
		float offsetX = getWidth() - totalWidth;
		float offsetY = getHeight();
		if (timeString != null) {
			canvas.drawText(timeString, offsetX, offsetY - textBaselineOffset,
					stampPaint);
		}
		if (!hideStatusIcon) {
			float iconX = textWidth + iconSpacing + offsetX;
			Bitmap statusIcon = null;
			// Status 0 and 1 both show the sending icon; any value outside 0 to 4 draws no icon.
			switch (status) {
			case 0:
			case 1:
				statusIcon = sendingIcon;
				break;
			case 2:
				statusIcon = sentIcon;
				break;
			case 3:
				statusIcon = deliveredIcon;
				break;
			case 4:
				statusIcon = readIcon;
				break;
			default:
				break;
			}
			if (statusIcon != null) {
				canvas.drawBitmap(statusIcon, iconX, offsetY - iconSize, null);
			}
		}
		canvas.restore();
	}
	
	/**
	 * While the status is 0 or 1, only the sending icon is drawn. For every other status only the
	 * time text is drawn, since no icon is chosen.
	 */
	private void drawIconOnly(Canvas canvas) {
		canvas.save();
		float offsetX = getWidth() - totalWidth;
		float offsetY = getHeight();
		
		boolean showText = true;
		Bitmap statusIcon = null;
		switch (status) {
		case 0:
		case 1:
			statusIcon = sendingIcon;
			showText = false;
			break;
		default:
			break;
		}
		
		if (showText && timeString != null) {
			canvas.drawText(timeString, offsetX, offsetY - textBaselineOffset,
					stampPaint);
		}

		if (statusIcon != null) {
			// totalWidth + offsetX equals the view width, so the icon's right edge touches the
			// view's right side.
			canvas.drawBitmap(statusIcon, totalWidth + offsetX - iconSize, offsetY - iconSize, null);
		}
		
		canvas.restore();
	}
}
