/*
 * A vertical LinearLayout that, once inflated from XML, rebuilds its own children into a grouped
 * list. Each visible child gets a list-item background and is re-added with a white full-width
 * divider on top and white spacers after the children. Hidden children are dropped. The spacers'
 * side margins come from styleable attributes and swap sides when the current language is "ar".
 * Both layout params are static, so each instance's setup overwrites them for every later
 * createDivider or createSpacer call, including those made by other instances.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class RoundCornerLayout extends LinearLayout {

	private int startMargin;
	private int endMargin;
	private static LayoutParams spacerParams;
	private static LayoutParams dividerParams;
	private Context context;

	public RoundCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (this.isInEditMode()) return;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
		// Styleable index 0 is the start margin and index 1 the end margin. Both default to 0 and
		// are truncated to whole pixels.
		startMargin = (int) a.getDimension(0, 0);
		endMargin = (int) a.getDimension(1, 0);
		a.recycle();
		setup();
	}

	public RoundCornerLayout(Context context) {
		super(context);
		this.context = context;
		if (this.isInEditMode()) return;
		setup();
	}

	
	
	private void setup() {
		setOrientation(LinearLayout.VERTICAL);
		setClickable(false);

		// 1dp tall and full width, with no margins.
		dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(1));
		dividerParams.setMargins(0, 0, 0, 0);

		// Arabic mirrors the side margins of the spacers
		boolean normalOrientation = true;
		String language = LanguageManager.getInstance()
				.getCurrentLanguage();
		if (language != null) {
			if (language.equals("ar")) {
				normalOrientation = false;
			}
		}
		
		spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(1));
		if (normalOrientation) {
			spacerParams.setMargins(startMargin, 0, endMargin, 0);
		} else {
			spacerParams.setMargins(endMargin, 0, startMargin, 0);
		}

	}
	
	/**
	 * Besides collecting children whose visibility is VISIBLE, this also gives each of them the
	 * list-item background.
	 */
	private List<View> getVisibleViews() {
		List<View> visibleViews = new LinkedList<View>();
		for (int n = 0; n < getChildCount(); ++n) {
			View view = getChildAt(n);
			if (view != null && view.getVisibility() == View.VISIBLE) {
			    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_background));
				visibleViews.add(view);
			}
		}
		return visibleViews;
	}

	/**
	 * Three cases. No visible child hides the layout. One child becomes divider, child, divider.
	 * For N of two or more, each child is followed by a spacer: for N=3 the order is divider, v0,
	 * spacer, v1, spacer, v2, spacer. removeAllViews drops the non-visible children for good.
	 */
	private void refreshChildren() {
		List<View> views = getVisibleViews();
		final int N = views.size();
		if (N < 1) {
			setVisibility(View.GONE);
		} else if (N == 1) {
			setVisibility(View.VISIBLE);
			removeAllViews();
			addView(createDivider(context));
			addView(views.get(0));
			addView(createDivider(context));
		}

		else {
			setVisibility(View.VISIBLE);
			removeAllViews();
			addView(createDivider(context));
			for (int n = 0; n < N - 1; ++n) {
				addView(views.get(n));
				addView(createSpacer(context));
			}
			addView(views.get(N - 1));
			addView(createSpacer(context));
		}
	}

	/**
	 * Public and static so other code can build matching separators. The params are applied only
	 * once some instance has run setup.
	 */
	public static View createDivider(Context context) {
		View divider = new View(context);
		divider.setBackgroundColor(context.getResources().getColor(
				(R.color.white)));
		if (dividerParams != null) {
			divider.setLayoutParams(dividerParams);
		}
		return divider;
	}

	public static View createSpacer(Context context) {
		View spacer = new View(context);
		spacer.setBackgroundColor(context.getResources().getColor(
				(R.color.white)));
		if (spacerParams != null) {
			spacer.setLayoutParams(spacerParams);
		}
		return spacer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once after inflation, so children added from code later are not rearranged.
		refreshChildren();
	}
	
}
