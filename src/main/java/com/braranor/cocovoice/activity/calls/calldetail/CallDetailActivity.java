/*
 * Shows the call history for one peer, whose id comes as a long extra in the launching intent. The
 * header row holds the avatar, name, a formatted number and a call button, and the rows below are
 * that peer's RTC call messages and Bibi call logs, merged and sorted. onCreate checks the id and
 * the stored user, and onCreateView builds the views and action-bar buttons and starts a
 * background load. The loader thread replaces the shared items list and posts refreshAdapter to
 * the UI thread. Local broadcasts about block results and call-log table changes rebuild the
 * buttons or reload the list.
 */
package com.braranor.cocovoice.activity.calls.calldetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.calls.calldetail.item.CallDetailIndex;
import com.braranor.cocovoice.activity.calls.calldetail.item.CallDetailItem;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.PhoneFormatUtils;
import com.braranor.cocovoice.utils.VoipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallDetailActivity extends SomaActionbarBaseFragment {

	/**
	 * Intent extra key for the peer id; a missing extra reads as 0, and onCreate then closes the
	 * screen.
	 */
	public static final String KEY_UID = "KEY_UID";
	/**
	 * Peer id, also used as the phone digits ("+" + userId) and, as a string, as the call id when
	 * deleting logs.
	 */
	private long userId;
	private UserModel user;

	/**
	 * Replaced as a whole by the loader thread and read by refreshAdapter on the UI thread; when
	 * not empty, its first entry is a CallDetailIndex row.
	 */
	private List<ListItemData> items = new ArrayList<ListItemData>();

	private ListView listView;
	private ContactAvatarWidget avatarWidget;
	private TextView nameView;
	private TextView phoneView;
	private CustomListViewAdapter adapter = null;

	/**
	 * Each dialog is built on first use and reused afterwards.
	 */
	private AlertDialog deleteDialog = null, blockDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getLongExtra(KEY_UID, 0);
		if(userId == 0) {
			finish();
			return;
		}
		user = UserHelper.getUserModel(userId);
		// No stored user for this id, so the user-info screen opens in its place and this one
		// closes.
		if(user == null) {
			ChatUtil.showUserInfo(context, userId);
			finish();
			return ;
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreate may already have called finish, so view building is skipped and null is
		// returned.
		if (isDestroy()) {
			return null;
		}

		View view = super.onCreateView(inflater, container,
				savedInstanceState);

		initViews();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so changes to the user made on other screens show up when this
		// screen returns.
		showContact();
		
		NotificationBuilder.getInstance().clearMissedCallNotification(userId, 0);
	}

	private void showContact() {
		user = UserHelper.getUserModel(userId);
		if (user != null) {
			avatarWidget.setUserOrGroup(user, null);
			nameView.setText(user.getDisplayName());
			// For example, userId 15551234567 becomes "+15551234567" before formatting.
			String phoneFormat = PhoneFormatUtils.getFormatPhone(null, "+" + userId);
			phoneView.setText(phoneFormat);
		}
	}
	
	private void setupRightButtons() {
		addRightButton(0, new MenuItemData(0, R.string.winks_match_chat, R.drawable.ic_insert_comment_white, 0, new RightBtnClickListener() {
			@Override
			public void onClick() {
				// Any exception from the cast or the send is caught, so the tap then does nothing.
				try {
					ChatUtil.doSendMessageAction((CocoBaseActivity) getContext(), userId, user.getDisplayName());
				} catch (Exception e) {
				}
			}
		}));
		
		addRightButton(1, new MenuItemData(1, R.string.baba_view_contact, R.drawable.settings, 1, new RightBtnClickListener() {
			@Override
			public void onClick() {
				ChatUtil.showUserInfo(context, userId);
			}
		}));
		
		// The label reflects the block state when the buttons are built; setupRightButtons runs
		// again after a block result so the label stays current.
		boolean isBlock = BlockHelper.isBlock(userId);
		int menuId = isBlock ? R.string.unblock_user : R.string.baba_ios_blockuser;
		
		MenuItemData itemData = new MenuItemData(2, menuId, R.drawable.settings, 1, new RightBtnClickListener() {
			@Override
			public void onClick() {
				// The state is read again at click time because the label may be out of date.
				boolean isBlock = BlockHelper.isBlock(userId);
				if (isBlock) {
					// Unblocking needs no confirmation; the loading indicator is hidden when
					// action_blockContact_end arrives.
					context.showCancelableLoading();
					BlockHelper.unBlockUser(userId);
				} else {
					showBlockDialog(userId);
				}
			}
		});
		addRightButton(2, itemData);
		
		addRightButton(3, new MenuItemData(3, R.string.baba_calls_clrcallhistory, R.drawable.settings, 1, new RightBtnClickListener() {
			@Override
			public void onClick() {
				// Clearing history is refused while a VoIP or Bibi call with this same peer is in
				// progress.
				if(VoipUtil.isCalling() && VoipManager.getInstance().peerId == userId) {
					ChatUtil.toastInVoip();
				} else if(SomaVoipManager.getInstance().isInBibiCall() && SomaVoipManager.getInstance().getBibiCallingPartId() == userId) {
					ChatUtil.toastInBibiCall();
				} else {
					showDeleteLogDialog(getContext());
				}
				
			}
		}));
		
		// Applies the buttons added above to the action bar.
		onMenuItemDataChanged();
	}

	private void showDeleteLogDialog(Context context) {
		// Keeps a second copy of the dialog from opening while one is showing.
		if (deleteDialog == null || !deleteDialog.isShowing()) {
			if (deleteDialog == null) {
				deleteDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_calls_dltlog_alert)
				.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the call logs, the Bibi logs and then the RTC messages; the
						// screen closes only when the asynchronous message delete calls back.
						deleteDialog.dismiss();
						CallLogHelper.deleteCallLogByCallId(""+userId);
						CocoDBFactory.getInstance().getBibiCallLogDao().deleteAllLogs(userId); // Bibi 通话记录
						ChatMessageHelper.deleteAllRtcMessages(userId, new DBOperateDeleteListener() {
							@Override
							public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int rows) {
								finishByCloseLastFragment();
							}
						});
						
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDialog.dismiss();
					}
				}).create();
			}
			deleteDialog.show();
		}
	}
	
	/**
	 * cocoId is captured when the dialog is first built; because the dialog is reused, later calls
	 * keep that first id, which is userId in every call here.
	 */
	private void showBlockDialog(final long cocoId) {
		if (blockDialog == null || !blockDialog.isShowing()) {
			if (blockDialog == null) {
				blockDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(R.string.user_block_description)
				.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						blockDialog.dismiss();
						// The loading indicator stays up until the block result broadcast arrives.
						showLoadingDialog();
						BlockHelper.blockContact(cocoId);
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						blockDialog.dismiss();
					}
				}).create();
			}
			blockDialog.show();
		}
	}

	private void initViews() {
		final View view = setSubContentView(R.layout.activity_calldetail);
		setLeftButtonBack(true);
		setTitle(R.string.baba_calls_calldetails);
		
		setupRightButtons();

		listView = (ListView) view.findViewById(R.id.call_detail_list);
		View listHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_header_calldetail, null);
		listHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header row opens the one-to-one chat with this peer.
				ChatUtil.startChatActivity(context, ""+userId, ChatConstants.CHAT_TYPE_P2P);
			}
		});
		 
		avatarWidget = (ContactAvatarWidget) listHeader.findViewById(R.id.contact_avatar);
		nameView = (TextView) listHeader.findViewById(R.id.contact_name);
		phoneView = (TextView) listHeader.findViewById(R.id.contact_phone);
		listView.addHeaderView(listHeader);

		//如果对方是Bibi用户、视频通话已开启并且系统API Level支持，则显示视频通话图标，否则显示语音通话图标。
		ImageView imgCall = (ImageView)listHeader.findViewById(R.id.img_call);
		// The video icon appears only when all three conditions hold; in every other case the
		// voice icon is shown.
		imgCall.setImageResource((VoipUtil.isApiLevelSupportVideoCall() && SettingHelper.getEnableVideoCall() && ContactsHelper.isBabaUser(userId)) ? 
				R.drawable.contact_info_videocall : R.drawable.infor_btn_call);
		imgCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials through doDialAction whichever icon is shown.
				ChatUtil.doDialAction((CocoBaseActivity) getContext(), userId, -1, "calldetail");
			}
		});
		loadCallDetails();
	}

	private void loadCallDetails() {
		// Loads off the UI thread. Each call starts a new thread, so when loads overlap, the one
		// that finishes last sets items.
		new Thread() {
			@Override
			public void run() {
				List<ListItemData> datas = new ArrayList<ListItemData>();
				List<CallDetailItem> items = new ArrayList<CallDetailItem>();
				for (RtcChatMessage msg : ChatMessageHelper.getAllRtcMessages(userId)) {
					items.add(new CallDetailItem(msg));
				}
				//Bibi Calls 通话记录
				List<BibiCallFullLogModel> callLogModels = CocoDBFactory.getInstance().getBibiCallLogDao().getBibiCallLogModel(userId);
				// The Bibi log list is checked for null; the RTC message list is used without a
				// check.
				if(callLogModels != null) {
					for (BibiCallFullLogModel log : callLogModels) {
						items.add(new CallDetailItem(log));
					}
				}
				
				// Sorts in descending order of getSortCompareKey; keys 300, 100, 200 end up as
				// 300, 200, 100.
				Collections.sort(items, new ItemComparator());

				datas.addAll(items);
				
				// The index row goes in only when there is at least one call, so an empty history
				// shows just the header.
				if(!datas.isEmpty()) {
					datas.add(0, new CallDetailIndex());
				}
				
				// Assigns a new list rather than changing the old one; the adapter receives it
				// through refreshAdapter.
				CallDetailActivity.this.items = datas;

				postRefreshAdapter();
			}
		}.start();
	}

	 private void postRefreshAdapter() {
		 // Moves to the UI thread, because the adapter updates views.
		 post(refreshAdapter);
	 }
	
	private Runnable refreshAdapter = new Runnable() {
		
		@Override
		public void run() {
			// The adapter is built on the first load with the index and item row layouts; later
			// loads only swap its data.
			if (adapter == null) {
				adapter = new CustomListViewAdapter(listView, new int[]{R.layout.list_item_calldetail_index, R.layout.list_item_calldetail}, items);
			} else {
				adapter.setData(items);
			}

			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Typed on Object and cast to CallDetailItem; this holds because the sorted list holds only
	 * CallDetailItem entries.
	 */
	private class ItemComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareItems((CallDetailItem) obj1, (CallDetailItem) obj2);
		}

		public int compareItems(CallDetailItem obj1, CallDetailItem obj2) {
			long id1 = obj1.getSortCompareKey();
			long id2 = obj2.getSortCompareKey();

			// Compares the longs directly instead of subtracting them, so no overflow or int
			// truncation can flip the order.
			if (id2 > id1)
				return 1;
			else if (id2 < id1)
				return -1;
			else
				return 0;
		}
	}

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		super.wrapLocalBroadcastFilter(filter);
		// Block results, call-log table row replace and remove events, and detail change notices.
		filter.addAction("action_blockContact_end");
		filter.addAction("kDAOAction_CallLogTable");
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowRemove");
		filter.addAction("ACTION_CALLDETAIL_CHANGED");
	}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		super.dealLocalBroadcast(context, intent);
		if ("action_blockContact_end".equals(intent.getAction())) {
			// Results for other users are ignored; the -1 default skips broadcasts that carry no
			// id.
			long id = intent.getLongExtra("cocoIdIndex", -1);
			if (id == userId) {
				int extra_key = intent.getIntExtra("extra_errcode", -1);
				// Error code 2 shows a network error and hides the loading indicator after 1 s.
				// Any other code counts as done, and the buttons are rebuilt so the block label
				// flips.
				if (2 == extra_key) {
					showFailDialog(R.string.network_error);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							hideLoadingDialog();
						}
					}, 1000);
				} else {
					hideLoadingDialog();
					setupRightButtons();
				}
			}
		} else if ("kDAOAction_CallLogTable".equals(intent.getAction())) {
			// Any call-log table change reloads the whole list.
			loadCallDetails();
		} else if("ACTION_CALLDETAIL_CHANGED".equals(intent.getAction())) {
			// Only redraws the current rows after 100 ms, without reloading the data; nothing
			// happens before the first load has built an adapter.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}, 100);
		}
	}

	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_CALLDETAIL;
	}
}
