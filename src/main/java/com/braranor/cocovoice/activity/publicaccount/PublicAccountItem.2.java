package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * One row in the recommendation list. Its checkbox state is not kept here; it is read from the
 * owning fragment's shared selectedPids set on every bind.
 */
public class PublicAccountItem extends BaseListItem {
	private PublicAccountModel account;
	
	private ItemSelectionListener listener;
	
	private PublicAccountRecommendFragment owner;
	
	public PublicAccountItem(PublicAccountModel account, PublicAccountRecommendFragment owner, ItemSelectionListener listener) {
		this.account = account;
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching reports this account's pid to the listener as a toggle, which adds it to or
		// removes it from the selection.
		if (listener != null && account != null) {
			listener.onToggle(account.getPid());
		}
	}
	
	@Override
	public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
		EmojiManager.setEmojiText((TextView) viewCache.getView2(R.id.contact_name), account.getName());
		View divider = viewCache.getView2(R.id.contact_bottom_divider);
		if (divider != null) {
			divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
		}
		ContactAvatarWidget avatar = (ContactAvatarWidget) viewCache.getView2(R.id.user_avatar);
		avatar.setPublicAccount(account);
		EmojiManager.setEmojiText((TextView) viewCache.getView2(R.id.note), account.getDescribe());
		ImageView selection =  (ImageView)viewCache.getView2(R.id.ic_checkbox);
		// The checkbox drawable mirrors membership in the owner's set. Rows are redrawn through
		// notifyDataSetChanged after each toggle.
		if(owner.selectedPids.contains(account.getPid())) {
			selection.setBackgroundResource(R.drawable.checkbox_general_checked);
		} else {
			selection.setBackgroundResource(R.drawable.ic_uncheck_circle);
		}
		viewCache.getView2(R.id.contact_layout).setBackgroundResource(R.drawable.list_item_background);
	}
	
	@Override
	public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		viewCache.setViewFor(view, R.id.contact_name);
		viewCache.setViewFor(view, R.id.contact_bottom_divider);
		viewCache.setViewFor(view, R.id.contact_layout);
		viewCache.setViewFor(view, R.id.user_avatar);
		viewCache.setViewFor(view, R.id.note);
		viewCache.setViewFor(view, R.id.ic_checkbox);
		return view;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.list_item_pubaccount_recommend;
	}
	
	interface ItemSelectionListener {
		void onToggle(long pid);
	}
}
