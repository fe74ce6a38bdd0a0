/*
 * An entry row that starts an invite share when tapped. Its constructor `type` chooses the share
 * source label: 1 gives "contact" and any other value gives "favorites". Its only binding is
 * showing or hiding the bottom divider registered in `createView`.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.InviteShareHelper;

/**
 * @desc 分享入口 item
 */
public class ShareItem extends BaseContactItem {

	private int type;

	public ShareItem(int type) {
		this.type = type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_share;
	}

	@Override
	public void bindView(ViewCache vc, int num, View convertView,
			ViewGroup parent) {

		View divider = vc.getView2(R.id.contact_bottom_divider);

		// The null check tolerates a layout without a divider. INVISIBLE keeps the row height
		// unchanged.
		if (divider != null)
			divider.setVisibility(this.getVisible()? View.VISIBLE: View.INVISIBLE);
	}

	/**
	 * 优化ViewCache
	 */
	@Override
	public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
		View convertView = super.createView(context, vc, num, parent);
		vc.setViewFor(convertView, R.id.contact_bottom_divider);
		return convertView;
	}

	@Override
	public void onAttach(Context context) {
		// Example: `type` 2 passes "favorites".
		InviteShareHelper.shareInvite(context, "", type == 1 ? "contact" : "favorites");
	}

}
