/*
 * A fixed list entry that leads to the public accounts list and carries no per-item data.
 * `bindView` leaves the inflated row untouched, although `createView` still registers seven view
 * ids. A tap first asks `OfficialAccountService` for the subscribed list. It then launches
 * `MainTabActivity` with a "key_fragment" extra that selects the public accounts list page.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class PublicAccountsItem extends BaseContactItem {
	
	public PublicAccountsItem() {
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.list_item_public_accounts;
	}

	/**
	 * Nothing is bound, so the row shows only what its layout defines.
	 */
	@Override
	public void bindView(ViewCache vc, int num, View convertView,
			ViewGroup parent) {
	
	}
	
	/**
	 * 优化ViewCache
	 */
    @Override
    public View createView(Context context,ViewCache vc, int num, ViewGroup parent) {
    	View convertView = super.createView(context, vc, num, parent);
    	//在此处标注vc中需要保存的变量
    	vc.setViewFor(convertView, R.id.contact_index);
    	vc.setViewFor(convertView, R.id.contact_name);
    	vc.setViewFor(convertView, R.id.contact_bottom_divider);
    	vc.setViewFor(convertView, R.id.contact_layout);
    	vc.setViewFor(convertView, R.id.note);
    	vc.setViewFor(convertView, R.id.invite_tv);
    	vc.setViewFor(convertView, R.id.user_avatar);
    	return convertView;
    }
	
	@Override
	public void onAttach(Context context) 
	{
		// Asks for the subscribed list first, then opens the public accounts list page in
		// MainTabActivity.
		OfficialAccountService.getInstance().listSubscribed();
		Intent intent=new Intent(context,MainTabActivity.class);
		intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_LIST);
		// Started from the item's `context` with no extra flags, so that context must be able to
		// start activities.
		context.startActivity(intent);
		
	}

}
