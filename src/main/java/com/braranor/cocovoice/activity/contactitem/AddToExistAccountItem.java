/*
 * Represents one user row in a contact selection list, and what a tap does depends on `mode`. In
 * the add-to-existing-contact mode it opens the contact editor for the user's contact id and
 * closes the screen. In the block-contacts mode it returns the user id as the activity result and
 * closes the screen. The phone text is formatted once in the constructor. `bindView` reads the
 * five views that `createView` registers, showing the name, the avatar, and either the user's note
 * or that phone text.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ContactIntentHelper;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * @desc Add to the Current Account
 */
public class AddToExistAccountItem extends BaseContactItem {

	private UserModel user;
	private String source;
	/**
	 * Compared only against the two action constants in `onAttach`; any other value, including
	 * null, makes a tap do nothing.
	 */
	private String mode;
	private String phoneText;

	public AddToExistAccountItem(final UserModel user, String source, String mode) {
		this.source = source;
		this.mode = mode;
		// Dereferences `user`, so it must be non-null. A user id of 8613800000000 is passed to the
		// formatter as "+8613800000000".
		phoneText = PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId());
		this.user = user;
	}

	@Override
	public String getKey() {
		String s = AppUtils.getSortKey(user.getNameForSort());				
		// A null sort key becomes "" here, whereas `UserContactItem2` uses "#".
		return s ==null? "" : s;
	}

	@Override
	public String getId() {				
		return user.getSortAlpha();
	}

	@Override
	public String getName() {				
		String name = user.getNameForSort();
		if(name == null) {
			return "#";
		}
		if(name.trim().length() == 0) {
			return "#";
		} // charAt(0) needs a non-blank name
		// Example: a sort name of "  alice " trims to "alice" and yields "a".
		return "" + name.trim().charAt(0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_add_to_exist_account;
	}

	@Override
	public void bindView(ViewCache vc, int num, View convertView,
			ViewGroup parent) {
		EmojiManager.setEmojiText((TextView) vc.getView2(R.id.contact_name), user.getDisplayName());

		View divider = vc.getView2(R.id.contact_bottom_divider);

		// The layout may lack a divider, hence the null check. INVISIBLE hides it but keeps its
		// space.
		if(divider != null)
			divider.setVisibility(this.getVisible()? View.VISIBLE: View.INVISIBLE);

		ContactAvatarWidget aiv = vc.getView2(R.id.user_avatar);
		aiv.setUserOrGroup(user, null);
		TextView tvNote = vc.getView2(R.id.note);
		// Users flagged `isBaba` show their display note; everyone else shows the number formatted
		// in the constructor.
		if(user != null && user.isBaba()){
			EmojiManager.setEmojiText(tvNote, user.getDisPlayNote());
		}else{
			tvNote.setText(phoneText);
		}
		View mainLayout = vc.getView2(R.id.contact_layout);
		mainLayout.setBackgroundResource(R.drawable.list_item_background);  
	}

	/**
	 * 优化ViewCache
	 */
	@Override
	public View createView(Context context,ViewCache vc, int num, ViewGroup parent) {
		View convertView = super.createView(context, vc, num, parent);
		//在此处标注vc中需要保存的变量
		vc.setViewFor(convertView, R.id.contact_name);
		vc.setViewFor(convertView, R.id.contact_bottom_divider);
		vc.setViewFor(convertView, R.id.contact_layout);
		vc.setViewFor(convertView, R.id.user_avatar);
		vc.setViewFor(convertView, R.id.note);
		return convertView;
	}

	@Override
	public void onAttach(Context context) {
		// The constant is on the left of `equals`, so a null `mode` falls through without an
		// exception.
		if(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(mode)) {
			// `context` must be an `Activity`, or this cast throws.
			Activity parent = ((Activity)context);
			ContactIntentHelper.editContact(parent, user.getContactId(), source);
			// Finishing after launching the editor removes the selection screen from the back
			// stack.
			parent.finish();
		}else if(SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(mode)) {
			Intent intent = new Intent();
			// The caller reads the chosen user id from the "cocoIdIndex" extra of the RESULT_OK
			// intent.
			intent.putExtra("cocoIdIndex", user.getUserId());
			Activity parent = (Activity)context;
			parent.setResult(Activity.RESULT_OK, intent);
			parent.finish();
		}
	}

}
