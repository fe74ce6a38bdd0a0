/*
 * A contact row in a group-member picker that can be sorted, indexed and filtered as a
 * BaseContactItem. The item stores no selection state of its own. On each bind, it asks the
 * SelectionChecker about the user id and shows either the avatar or a "selected" image. getKey,
 * getId and getName supply the sort key, the sort alpha and the index letter. matchesQuery does a
 * space-insensitive substring search over the number and names. onAttach passes the user to the
 * ItemClickListener, and canShow opens an action sheet when the contact is blocked.
 */
package com.braranor.baba.activity.group.member;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class SelectableContactItem extends BaseContactItem {
	
	
	/**
	 * The caller owns the selection set, and rows query it by user id on every bind.
	 */
	public interface SelectionChecker{
		public boolean isUserChecked(long uid);
	}
	
	
	private UserModel user;
	private boolean blocked = false;
	private ItemClickListener listener;
	private SelectionChecker selectionChecker;
	private String subtitle;
	private Drawable defaultAvatar;
	
	
	public SelectableContactItem(SelectionChecker selectionChecker,UserModel user, ItemClickListener listener) {
		this.user = user;
		this.selectionChecker = selectionChecker;
		this.listener = listener;
		// Computed once, and user must be non-null here. For example, user id 15551234 is passed
		// as "+15551234", with null as the first argument.
		subtitle = PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId());
		
		defaultAvatar = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);
	}


	@Override
	public String getKey() {
		String keyStr = AppUtils.toSortKey(user.getNameForSort());
		// A null sort key becomes an empty string, so callers never receive null.
		return keyStr == null ? "" : keyStr;
	}
	
	@Override
	public String getId() {
		return user.getSortAlpha();
	}


	@Override
	public String getName() {
		String name = user.getNameForSort();
		// Null and blank names both fall under the "#" index.
		if (name == null) {
			return "#";
		}
		
		if (name.trim().length() == 0) {
			return "#";
		}

		// The first character of the trimmed name, case unchanged, for example "  alice" gives
		// "a".
		return name.trim().charAt(0) + "";
	}


	@Override
	public void bindView(ViewCache cache, int position, View v, ViewGroup parent) {
		
		TextView nameText = (TextView) cache.getView2(R.id.contact_name);
		EmojiManager.setEmojiText(nameText, user.getDisplayName());

		View bottomDivider = cache.getView2(R.id.contact_bottom_divider);
		if (bottomDivider != null) {
			// INVISIBLE keeps the divider's space, so row height does not change.
			bottomDivider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
		}
		
		ContactAvatarWidget avatarImg = (ContactAvatarWidget) cache.getView2(R.id.user_avatar);
		
		ImageView selectedAvatarImg = (ImageView) cache.getView2(R.id.selected_avatar);
		// Both branches set both views' visibility, so a bound row shows exactly one of the two
		// images.
		if (this.isSelected()) {
			avatarImg.setVisibility(View.INVISIBLE);
			
			selectedAvatarImg.setVisibility(View.VISIBLE);
		} 
		else {
			selectedAvatarImg.setVisibility(View.INVISIBLE);
			
			
			avatarImg.setVisibility(View.VISIBLE);
			// The avatar image is only loaded when the row is not selected.
			avatarImg.setUserOrGroup(user, null);
		}
		
		

		TextView favoriteTextView = (TextView) cache.getView2(R.id.contact_index);
		if (favoriteTextView != null) {
			int visibility = (isFavorite()) ? View.VISIBLE : View.INVISIBLE;
			favoriteTextView.setVisibility(visibility);
		}
		
		if(user != null && user.isBaba()){
			// For Baba users the index text is the upper-cased first letter of the sort alpha, for
			// example "zoe" gives "Z".
			favoriteTextView.setText(user.getSortAlpha().substring(0, 1).toUpperCase());
		}
		
		TextView noteText = (TextView)cache.getView2(R.id.note);	
		// Baba users show their display note, and everyone else shows the formatted number from
		// the constructor.
		if(user != null && user.isBaba()){
			EmojiManager.setEmojiText(noteText, user.getDisPlayNote());
		}
		else {
			noteText.setText(subtitle);
		}
		
		View layout = cache.getView2(R.id.contact_layout);
		
		// Background and name colour are reset on every bind, so each bound row starts from the
		// same look.
		layout.setBackgroundResource(R.drawable.list_item_background);
		nameText.setTextColor(nameText.getContext().getResources().getColor(R.color.black_333333));
	}


	@Override
	public int getLayoutId() {
		return R.layout.list_item_select_groupmember;
	}

	@Override
	public View createView(Context context, ViewCache cache, int position, ViewGroup parent) {
		View v = super.createView(context, cache, position, parent);
		cache.setViewFor(v, R.id.contact_index);
		cache.setViewFor(v, R.id.contact_name);
		cache.setViewFor(v, R.id.contact_bottom_divider);
		cache.setViewFor(v, R.id.contact_layout);
		cache.setViewFor(v, R.id.note);
		cache.setViewFor(v, R.id.user_avatar);
		cache.setViewFor(v, R.id.selected_avatar);
		return v;
	}

	@Override
	public void onAttach(Context context) {
		// Nothing is reported when no listener was given.
		if (listener != null) {
			listener.onUserClick(user);
		}
		
	}
	

	@Override
	public boolean canShow(Context context) {
		// Returns true after showing the sheet for a blocked contact, and false otherwise without
		// showing anything.
		if (blocked) {
			// offer an unblock entry for a blocked contact
			final ActionSheet actionSheet = ActionSheetFactory.create(context);
			actionSheet.setTitle(EmojiManager.toEmojiSpannable(user.getDisplayName(), 32));
			actionSheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
				@Override
				public void onItemClick(Context context, int tag) {
				}
			});
			actionSheet.addItem(R.string.unblock_user, R.string.unblock_user);
			actionSheet.show();
			return true;
		}

		return false;
	}
	
	@Override
	public UserModel getUser(){
		return user;
	}


	@Override
	public boolean matchesQuery(String query) {
		String filterString = query;
		// A null or empty query matches no contact.
		if (TextUtils.isEmpty(filterString)) {
			return false;
		}

		// Case and spaces are dropped on both sides, so the query "Jo hn" becomes "john" and
		// matches the name "John Smith", which becomes "johnsmith".
		filterString = filterString.toLowerCase().replace(" ", "");

		String[] nameStrings = new String[4];
		// The "+id" entry lets a number query such as "+155" match, and null names are skipped in
		// the loop.
		nameStrings[0] = "+" + user.getUserId();
		nameStrings[1] = user.getName();
		nameStrings[2] = user.getAlias();
		nameStrings[3] = user.getDisplayName();

		for (String name : nameStrings) {
			if (name != null) {
				name = name.toLowerCase().replace(" ", "");
				if (name.contains(filterString)) {
					return true;
				}
			}
		}

		return false;
	}
	
	private boolean isSelected(){
		// Needs a non-null selectionChecker, and the answer may change between binds.
		return selectionChecker.isUserChecked(user.getUserId());
	}
	

}
