/*
 * Shows the call history with one peer, identified by the "KEY_UID" extra: a header with avatar,
 * name and a "+"-prefixed number, then a list merging RTC chat messages with call log records.
 * onCreate2 closes the fragment when the id is 0. When no user record exists, it opens the chat
 * for that id instead. createView then builds the views and the menu and starts loadCallLogs,
 * which gathers and sorts rows on a background thread and posts refreshTask to bind them on the UI
 * thread. Broadcasts about blocking, the call log table and detail changes refresh the header,
 * reload the rows or redraw them.
 */
package com.braranor.cocovoice.activity.calldetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.calllog.detail.CallDetailIndexItem;
import com.braranor.cocovoice.activity.calllog.detail.CallDetailItem;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.VoipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallDetailActivity extends ActionBarBaseFragment
{
	/**
	 * 0 means the extra was missing, and onCreate2 stops there.
	 */
	private long userId;
	private UserModel contact;

	private ListView callList;
	private ContactAvatarWidget avatarView;
	private TextView nameView;
	private TextView phoneView;


	/**
	 * The loader thread assigns a new list here rather than editing this one, and refreshTask
	 * hands whatever list is current to the adapter.
	 */
	private List<ListItem> callLogs = new ArrayList<ListItem>();

	private MultiTypeListAdapter adapter = null;

	/**
	 * Both dialogs are built on first use and then reused, so their buttons keep the context, or
	 * for blockDialog the targetId, passed on that first call.
	 */
	private AlertDialog deleteDialog = null;
	private AlertDialog blockDialog = null;

	@Override
	public void onCreate2( Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		userId = getIntent2().getLongExtra("KEY_UID", 0);

		if (userId == 0)
		{
			destroyFragment();
			return;
		}


		contact = UserDataManager.getUser(userId);

		if (contact == null)
		{
			CallUtil.openChatByCocoId(this.activity, userId);
			destroyFragment();
			return;
		}


	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Covers the early exits in onCreate2, so no views are built for a fragment that was
		// already destroyed.
		if (isDestroyed())
		{
			return null;
		}


		View view = super.createView(inflater, container, savedInstanceState);

		initViews();

		return view;
	}

	@Override
	public void onResume2()
	{
		super.onResume2();

		showContact();

		// Runs on every resume, clearing the missed-call key for this id each time the screen
		// comes back.
		NotificationHelper.getInstance().clearMissedCallKey(userId, 0);
	}

	private void showContact()
	{
		// Re-read on each call so the header follows changes such as block results. If the user
		// record is gone, the previous header text stays.
		contact = UserDataManager.getUser(userId);
		if (contact != null)
		{
			avatarView.setUserOrGroup(contact, null);
			nameView.setText(contact.getDisplayName());
			// The number comes from the id itself, not from contact. For example, id 123 is
			// formatted from "+123".
			phoneView.setText(PhoneNumberFormatter.formatWithCountryCode(null, "+" + userId));

		}
	}

	/**
	 * The block entry's title is fixed from BlockListHelper.isBlocked when this runs. That is why
	 * the block broadcast handler calls setupMenu again to relabel it.
	 */
	private void setupMenu()
	{
		addMenuItem(0, new MenuItemInfo(0, R.string.winks_match_chat,
				R.drawable.ic_insert_comment_white, 0,
				new MenuItemListener()
				{

					@Override
					public void onActionSelected()
					{
						// The catch also absorbs the ClassCastException thrown when getContext is
						// not a CocoBaseActivity.
						try
						{
							CallUtil.makeCallFreeSms((CocoBaseActivity) getContext(), userId, contact.getDisplayName());
						}
						catch (Exception e)
						{
							Log.w("CallDetailActivity", "makeCallFreeSms failed", e);
						}
					}
				}));

		addMenuItem(1, new MenuItemInfo(1, R.string.baba_view_contact,
				R.drawable.settings, 1, new MenuItemListener()
		{
			@Override
			public void onActionSelected()
			{
				CallUtil.openChatByCocoId(CallDetailActivity.this.activity, userId);
			}
		}));

		MenuItemInfo info = new MenuItemInfo(2,
				BlockListHelper.isBlocked(userId) ? R.string.unblock_user : R.string.baba_ios_blockuser,
				R.drawable.settings,
				1, new MenuItemListener()
		{

			@Override
			public void onActionSelected()
			{
				// Block state is re-read at tap time rather than taken from the title. Unblocking
				// starts at once behind a loading indicator, while blocking first asks for
				// confirmation.
				if (BlockListHelper.isBlocked(userId))
				{
					activity.showCancelableLoading();
					BlockListHelper.unblockUser(userId);
				}
				else
				{
					showBlockDialog(userId);
				}
			}
		});
		addMenuItem(2, info);

		addMenuItem(3, new MenuItemInfo(3, R.string.baba_calls_clrcallhistory,
				R.drawable.settings, 1, new MenuItemListener()
		{
			@Override
			public void onActionSelected()
			{
				// Clearing history is refused, with a toast, while a VoIP call with this peer is
				// active or walkie-talkie mode is active with this peer. isInCall is the static
				// check of the chat.voip VoipManager, while peerId is read from the imported utils
				// VoipManager instance.
				if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && userId == VoipManager.getInstance().peerId)
				{
					CallUtil.showVoipDuringCallToast();
				}
				else if (CallStateManager.getInstance().isWalkieTalkActive() && CallStateManager.getInstance().getWalkieTalkId() == userId)
				{
					CallUtil.showSemInModeToast();
				}
				else
				{
					showDeleteDialog(getContext());
				}
			}
		}));


		refreshMenu();
	}

	private void showDeleteDialog( final Context context)
	{
		// A second tap while the dialog is open does nothing.
		if (deleteDialog != null && deleteDialog.isShowing())
		{
			return;
		}
		if (deleteDialog == null)
		{
			deleteDialog = AlertDialogBuilder.from(context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_calls_dltlog_alert)
					.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which)
						{
							// Deletes from three stores: CallLogHelper by the id as a string, the
							// call log cache, and the RTC messages. Only the message deletion's
							// callback triggers collapseContainer.
							deleteDialog.dismiss();
							CallLogHelper.deleteCallLog(userId + "");
							DaoManager.getInstance().getBibiCallLogCache().deleteCallLog(userId);
							ChatMessageSender.deleteRtcMessages(userId, new DBOperateDeleteListener()
							{
								@Override
								public <T extends BaseModel> void onDeleteCallback( Class<T> clazz, int code)
								{
									collapseContainer();
								}
							});
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							deleteDialog.dismiss();
						}
					}).build();
		}
		deleteDialog.show();
	}

	private void showBlockDialog( final long targetId)
	{
		if (blockDialog != null && blockDialog.isShowing())
		{
			return;
		}
		if (blockDialog == null)
		{
			blockDialog = AlertDialogBuilder.from(activity).setTitle(R.string.confirm_tag).setMessage(R.string.user_block_description)
					.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which)
						{
							blockDialog.dismiss();
							// The result comes back as the action_blockContact_end broadcast
							// handled in handleBroadcast.
							commitHost();
							BlockListHelper.blockUser(targetId);
						}
					}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which)
						{
							blockDialog.dismiss();
						}
					}).build();
		}
		blockDialog.show();
	}

	private void initViews()
	{
		View view = addCustomView(R.layout.activity_calldetail);

		this.setNavigationBackVisible(true);
		this.setTitleRes2(R.string.baba_calls_calldetails);

		setupMenu();

		callList = (ListView) view.findViewById(R.id.call_detail_list);

		// Inflated without a parent and added as a list header, so it scrolls with the rows.
		// Tapping it opens the P2P chat with this id.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_header_calldetail, null);
		avatarView = (ContactAvatarWidget) headerView.findViewById(R.id.contact_avatar);
		nameView = (TextView) headerView.findViewById(R.id.contact_name);
		phoneView = (TextView) headerView.findViewById(R.id.contact_phone);

		headerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				CallUtil.openChatSessionOfType(CallDetailActivity.this.activity, userId + "", ChatConstants.CHAT_TYPE_P2P);
			}
		});
		callList.addHeaderView(headerView);


		ImageView callBtn = (ImageView) headerView.findViewById(R.id.img_call);
		int resId = R.drawable.infor_btn_call;
		// The video-call icon is shown only when all three checks pass; otherwise the plain call
		// icon is used. The button calls makeCallWithCallback either way.
		if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isAndroidAbove14() && UserPrefs.isVideoCallEnabled() && ContactsHelper.isFriend(userId))
		{
			resId = R.drawable.contact_info_videocall;
		}
		callBtn.setImageResource(resId);
		callBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				CallUtil.makeCallWithCallback((CocoBaseActivity) getContext(), userId, -1, "calldetail");
			}
		});


		loadCallLogs();

	}


	/**
	 * Each call starts a new thread that reads both stores off the UI thread. Results reach the
	 * adapter only through refreshTask posted to the UI.
	 */
	private void loadCallLogs()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				List<ListItem> datas = new ArrayList<ListItem>();
				List<CallDetailItem> tmpTotalCallDetailItems = new ArrayList<CallDetailItem>();

				List<RtcChatMessage> smsMessages = ChatMessageSender.getRtcMessages(userId);
				for (RtcChatMessage msg : smsMessages)
				{
					tmpTotalCallDetailItems.add(new CallDetailItem(msg));
				}

				List<BibiCallFullLogModel> fullLogs = DaoManager.getInstance().getBibiCallLogCache().getCallLogs(userId);

				// A null call log list is treated as no call records.
				if (fullLogs != null)
				{
					for (BibiCallFullLogModel comment : fullLogs)
					{
						tmpTotalCallDetailItems.add(new CallDetailItem(comment));
					}
				}

				// Sorts by CallLogComparator, which orders by row id rather than by a timestamp.
				Collections.sort(tmpTotalCallDetailItems, new CallLogComparator());

				datas.addAll(tmpTotalCallDetailItems);

				// The index row is added only when at least one entry exists, so an empty history
				// shows just the contact header.
				if (!datas.isEmpty())
				{
					datas.add(0, new CallDetailIndexItem());
				}


				// The field is replaced before posting, so refreshTask binds the newest list.
				callLogs = datas;

				refreshList();
			}

		}.start();
	}

	private void refreshList()
	{
		post(refreshTask);
	}

	/**
	 * The first run creates the adapter with two layouts, the index row and the detail row. Later
	 * runs swap in the new items on the existing adapter.
	 */
	private Runnable refreshTask = new Runnable()
	{

		@Override
		public void run()
		{
			if (adapter == null)
			{
				adapter = new MultiTypeListAdapter(callList, new int[] { R.layout.list_item_calldetail_index,
						R.layout.list_item_calldetail }, callLogs);
			}
			else
			{
				adapter.setItems(callLogs);
			}
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void addReceiverActions( IntentFilter intentFilter)
	{
		super.addReceiverActions(intentFilter);

		intentFilter.addAction("action_blockContact_end");
		intentFilter.addAction("kDAOAction_CallLogTable");
		// An intent carrying categories matches this filter only if each of them is one of the
		// categories listed here.
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowRemove");

		intentFilter.addAction("ACTION_CALLDETAIL_CHANGED");
	}

	@Override
	protected void handleBroadcast( Context context, Intent intent)
	{

		super.handleBroadcast(context, intent);

		String action = intent.getAction();

		if ("action_blockContact_end".equals(action))
		{
			long blockedId = intent.getLongExtra("cocoIdIndex", -1);
			// Block results for other ids are ignored. With error code 2, the host flag is cleared
			// with a network error message and the header is re-read after 1000 ms. Otherwise, the
			// header and menu are refreshed at once so the block entry's title matches the new
			// state.
			if (blockedId != this.userId)
			{
				return;
			}
			if (2 == intent.getIntExtra("extra_errcode", -1))
			{
				clearHostFlag(R.string.network_error);

				postDelayed2(new Runnable()
				{

					@Override
					public void run()
					{
						showContact();

					}
				}, 1000);


			}
			else
			{
				showContact();

				setupMenu();
			}
			return;
		}
		else if ("kDAOAction_CallLogTable".equals(action))
		{
			loadCallLogs();
		}
		else if ("ACTION_CALLDETAIL_CHANGED".equals(action))
		{
			// Redraws after 100 ms without reloading data. The adapter is null until the first
			// load has been bound.
			postDelayed2(new Runnable()
			{
				@Override
				public void run()
				{
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}, 100);
		}
	}

	@Override
	public int getFragmentKey()
	{
		return 4;
	}

	// newest entries first
	private class CallLogComparator implements Comparator
	{

		@Override
		public int compare( Object o1, Object o2)
		{
			CallDetailItem left = (CallDetailItem) o1;
			CallDetailItem right = (CallDetailItem) o2;

			return compareItems(left, right);
		}

		/**
		 * A larger rowId sorts first: returning 1 when right's id is larger places right before
		 * left. For example, ids 7, 12 and 3 end up as 12, 7, 3. compare casts both arguments, so
		 * only lists of CallDetailItem may be sorted with this comparator.
		 */
		public int compareItems( CallDetailItem left, CallDetailItem right)
		{
			long left_time = left.getRowId();
			long right_time = right.getRowId();

			if (right_time > left_time) return 1;

			else if (right_time < left_time) return -1;

			return 0;
		}

	}
}
