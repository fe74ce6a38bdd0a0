/*
 * Settings screen that lists blocked users and lets the user block or unblock them. The list is
 * built from BlockListHelper, sorted oldest update first, with isSomaNews entries dropped. Tapping
 * a row opens a confirm dialog that calls unblockUser. The menu action picks a contact and calls
 * blockUser. Both calls show a loading indicator until the action_blockContact_end broadcast
 * arrives. Block-model DAO broadcasts for removed or replaced rows rebuild the list.
 */
package com.braranor.cocovoice.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BlockListActivity extends BaseActivity {
	private ListView listView;
	private MultiTypeListAdapter adapter = null;
	private AlertDialog dialog = null;
	private int requestCode = 1;

	/**
	 * One row of the list, built from a BlockModel. If UserDataManager has no cached user, it
	 * falls back to a placeholder UserModel that carries only the id.
	 */
	private class BlockUserItem extends BaseListItem {
		private UserModel user;
		private String phoneNumber;

		public BlockUserItem(BlockModel item) {
			user = UserDataManager.getUser(item.getUserId());
			if (user == null) {
				user = new UserModel();
				user.setUserId(item.getUserId());
			}
			// The user id is treated as a phone number including country code, so a "+" is put in
			// front before formatting.
			phoneNumber = PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId());
		}

		@Override
		public String getId() {
			// The display name doubles as the row id. getName returns the empty key from getKey.
			return user.getDisplayName();
		}

		@Override
		public String getName() {
			return getKey();
		}

		@Override
		public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
			TextView label = (TextView) viewCache.getView2(R.id.contact_name);
			label.setText(user.getDisplayName());
			// 底部分割线
			View bottomDivider = viewCache.getView2(R.id.contact_bottom_divider);
			if (bottomDivider != null)
				bottomDivider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
			ContactAvatarWidget contactImg = (ContactAvatarWidget) viewCache.getView2(R.id.user_avatar);
			contactImg.setUserOrGroup(user, null);

			TextView note = (TextView) viewCache.getView2(R.id.note);
			// Users for whom isBaba is true show their display note. Everyone else shows the
			// formatted number computed in the constructor.
			if (user.isBaba()) {
				note.setText(user.getDisPlayNote());
			} else {
				note.setText(phoneNumber);
			}
			
			final View animationView = viewCache.getView2(R.id.contact_layout);
			animationView.setBackgroundResource(R.drawable.list_item_background);
		}

		@Override
		public int getLayoutId() {
			return R.layout.list_item_add_to_exist_account;
		}

		/**
		 * Each id registered here is one that bindView later fetches with getView2. A new view
		 * element read in bindView needs a matching setViewFor call.
		 */
		@Override
		public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
			View view = super.createView(context, viewCache, position, parent);
			viewCache.setViewFor(view, R.id.contact_name);
			viewCache.setViewFor(view, R.id.contact_bottom_divider);
			viewCache.setViewFor(view, R.id.contact_layout);
			viewCache.setViewFor(view, R.id.user_avatar);
			viewCache.setViewFor(view, R.id.note);
			return view;
		}

		@Override
		public String getKey() {
			return "";
		}

		@Override
		public void onAttach(Context context) {
			// Entering this row opens the unblock confirmation for its user.
			showUnblockDialog(user.getUserId());
		}

	}

	/**
	 * A new dialog is built only when none is showing. This matters because the confirm listener
	 * captures userId, so a dialog built for an earlier row is not reused once hidden.
	 */
	private void showUnblockDialog(final long userId) {
		if (this.dialog == null || !this.dialog.isShowing()) {
			this.dialog = AlertDialogBuilder.from(this).setTitle(R.string.unblock_user).setMessage(R.string.baba_unblock_user)
					.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.dismiss();
							// The loading indicator stays up until onLocalBroadcast receives
							// action_blockContact_end.
							showCancelableLoading();
							BlockListHelper.unblockUser(userId);
						}
					}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		this.dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.baba_blocked_contacts);
		setBackNavigation(true);
		inflateAndAddView(R.layout.block_list);
		// initViews must run before loadBlockList because the adapter is built around listView.
		initViews();
		loadBlockList();
	}

	private void initViews() {
		this.listView = (ListView) this.findViewById(R.id.block_list_view);
		this.listView.setEmptyView(this.findViewById(R.id.empty_block));

		// requestCode 1 identifies this pick in onActivityResult. The contact picker is opened
		// with the block action.
		putMenuItem(this.requestCode, new BaseActivity.ActionItem(this.requestCode, R.string.baba_ios_blockuser, R.drawable.btn_addcontact, 0,new BaseActivity.ActionCallback() {
					@Override
					public void onAction() {
						Intent intent = new Intent();
						intent.setClass(getActivityContext(), SelectContacts2Activity.class);
						intent.setAction(SelectContacts2Activity.BLOCK_CONTACTS_ACTION);
						startActivityForResult(intent, BlockListActivity.this.requestCode);
					}
				}));
		refreshMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		// The adapter is released and cleared so a later load would build a fresh one.
		if (this.adapter != null) {
			this.adapter.release();
			this.adapter = null;
		}
	}

	/**
	 * Sorts in ascending update time, so older entries come first. For times 100 and 200 it
	 * returns -1 and 100 sorts first. Comparing explicitly avoids the overflow a subtraction of
	 * longs cast to int could cause.
	 */
	class UpdateTimeComparator implements Comparator {
		public int compare(Object e1, Object e2) {
			return compareUpdateTime((BlockModel) e1, (BlockModel) e2);
		}

		public int compareUpdateTime(BlockModel e1, BlockModel e2) {
			long updateTime1 = e1.getUpdateTime();
			long updateTime2 = e2.getUpdateTime();

			if (updateTime1 > updateTime2) {
				return 1;
			} else if (updateTime1 < updateTime2) {
				return -1;
			}
			return 0;
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_blockContact_end");
		intentFilter.addAction("kDAOAction_BlockModel");

		// An intent matches a filter only if the filter lists every category the intent carries,
		// so these categories let the DAO row broadcasts through.
		intentFilter.addCategory("kDAOCategory_RowRemove");
		intentFilter.addCategory("kDAOCategory_RowReplace");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action_blockContact_end".equals(action)) {
			dismissLoading();

			// Error code 1 is treated as success. A missing extra defaults to -1 and, like any
			// other code besides 1, shows the network error dialog with the broadcast's code.
			int errCode = intent.getIntExtra("extra_errcode", -1);
			switch (errCode) {
			case 1:
				break;
			case 2:
				int netCode = intent.getIntExtra("code", 0);
				showErrorDialog(R.string.network_error, netCode);
				break;
			default:
				int code = intent.getIntExtra("code", 0);
				showErrorDialog(R.string.network_error, code);
			}

		} else if ("kDAOAction_BlockModel".equals(action)) {
			Set<String> categorySet = intent.getCategories();
			// Only row removals and replacements trigger a rebuild; other DAO categories are
			// ignored.
			if (categorySet == null) {
				return;
			}
			if (categorySet.contains("kDAOCategory_RowRemove")
					|| categorySet.contains("kDAOCategory_RowReplace")) {
				refreshBlockList();
			}
		}
	}

	private void loadBlockList() {
		List<ListItem> blockElements = new LinkedList<ListItem>();

		List<BlockModel> list = BlockListHelper.getBlockList();
		// The list from BlockListHelper is sorted in place before rows are built.
		if (list != null && list.size() > 0) {
			Collections.sort(list, new UpdateTimeComparator());
			for (BlockModel item : list) {
				if(item.isSomaNews()){
					continue;
				}
				
				BlockUserItem elem = new BlockUserItem(item);
				blockElements.add(elem);
			}
		}

		// The first call creates the adapter; later calls only swap its items.
		if (this.adapter == null) {
			this.adapter = new MultiTypeListAdapter(this.listView, new int[] { R.layout.list_item_add_to_exist_account },
					blockElements);
		} else {
			this.adapter.setItems(blockElements);
		}
	}

	private void refreshBlockList() {
		List<ListItem> blockElements = new LinkedList<ListItem>();

		List<BlockModel> list = BlockListHelper.getBlockList();
		if (list != null && list.size() > 0) {
			Collections.sort(list, new UpdateTimeComparator());
			for (BlockModel item : list) {
				if(item.isSomaNews()){
					continue;
				}
				
				BlockUserItem elem = new BlockUserItem(item);
				blockElements.add(elem);
			}
		}
		// Relies on loadBlockList having already created the adapter during onCreate.
		this.adapter.setItems(blockElements);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == this.requestCode) {
			// The picker returns the chosen contact under cocoIdIndex. A value of -1 means no id
			// came back, so nothing is blocked.
			long cocoId = data.getLongExtra("cocoIdIndex", -1);
			if (cocoId == -1) {
				return;
			}
			showCancelableLoading();
			BlockListHelper.blockUser(cocoId);
		}
	}
}
