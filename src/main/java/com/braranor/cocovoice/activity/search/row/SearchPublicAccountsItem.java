/*
 * Builds a fixed row that offers to search public accounts for the current keyword. Binding shows
 * the keyword after the Search prefix with highlighting, adds a public accounts subtitle and icon,
 * and hides the badge. A tap opens MainTabActivity on fragment 103 with the public account search
 * type and the keyword. createView registers each view id that bindView later reads.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

public class SearchPublicAccountsItem extends BaseListItem {
	@SuppressWarnings("unused")
	private static final String TAG = "e";

	/**
	 * The typed search text, shown in the row and forwarded on tap.
	 */
	protected String keyword;

	protected Context context;

	public SearchPublicAccountsItem(String keyword, Context context) {
		super();
		this.keyword = keyword;
		this.context = context;
	}

	@Override
	public void bindView(final ViewCache viewCache, int position,
			View convertView, ViewGroup parent) {
		TextView textViewName = viewCache.getView2(R.id.search_name);
		TextView textViewDesc = viewCache.getView2(R.id.search_msg);
		ImageView stateImg = viewCache.getView2(R.id.item_ic_group);

		// Resetting first means an empty or null keyword leaves the name blank rather than showing
		// stale text.
		AppUtils.resetText(textViewName);
		if (!TextUtils.isEmpty(keyword)) {
			// For a prefix P and the keyword news, the text is "P news"; P is passed to the
			// highlighter as the part preceding the keyword.
			String name = BabaApplication.getAppContext().getString(
					R.string.Search)
					+ " " + keyword;
			textViewName.setText(SearchHighlighter.highlightMatchesAfter(keyword, textViewName, name,
					BabaApplication.getAppContext().getString(R.string.Search)));
		}
		textViewDesc.setText(R.string.baba_publicaccounts);
		textViewDesc.setVisibility(View.VISIBLE);
		ContactAvatarWidget buddyImage = viewCache.getView2(R.id.search_avatar);
		// The avatar always gets a null first argument plus the fixed public accounts drawable.
		buddyImage.loadImage(
				null,
				BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.icon_public_accounts));

		// This row never shows the group badge.
		stateImg.setVisibility(View.GONE);

		View divider = viewCache.getView2(R.id.contact_bottom_divider);
		// The divider is optional in the layout; when present, getVisible chooses VISIBLE or
		// INVISIBLE.
		if (divider != null) {
			divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		viewCache.setViewFor(view, R.id.search_name);
		viewCache.setViewFor(view, R.id.search_msg);
		viewCache.setViewFor(view, R.id.search_avatar);
		viewCache.setViewFor(view, R.id.item_ic_group);
		viewCache.setViewFor(view, R.id.contact_bottom_divider);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		// Uses the context passed in, not the stored field, and does not call super.
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("key_fragment", 103);
		// The search type is fixed from SearchConstants, whereas SearchMoreItem forwards its
		// request's own type.
		intent.putExtra("key_search_type", SearchConstants.TYPE_SRV_PUB_ACCOUNT);
		intent.putExtra("key_search_keyword", keyword);
		// Inside MainTabActivity the intent goes through launch; from any other context it is
		// started as a new activity.
		if (context instanceof MainTabActivity) {
			MainTabActivity.launch(context, intent);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_search;
	}

}
