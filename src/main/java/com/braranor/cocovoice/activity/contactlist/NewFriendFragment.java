/*
 * Shows friend-request notifications in a recycler list. They are loaded on the global background
 * queue and handed back to the UI thread with post. The list reloads when a FriendShipNotifyModel
 * DAO broadcast arrives, and end-of-request broadcasts dismiss the loading state and report
 * network errors. Each row offers accept, with an unblock prompt if the sender is blocked, opens
 * the friend info page on tap, and offers delete on long press. onPrepared resets the stored
 * new-friend counter and id list.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendFragment extends ActionBarBaseFragment {

	private PullLoadMoreRecyclerView recyclerView;
	private TextView emptyView;
	private NewFriendAdapter adapter;

	/**
	 * Replaced as a whole on the UI thread by reloadList. The adapter reads it for count and
	 * binding.
	 */
	private List<FriendShipNotifyModel> friendShips = new ArrayList<>();

	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		// An intent matches only if every category it carries is in this filter, so DAO broadcasts
		// tagged as row remove or row replace still get through.
		intentFilter.addAction("kDAOAction_FriendShipNotifyModel");
		intentFilter.addCategory("kDAOCategory_RowRemove");
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addAction("action_acceptfriendwithoutcontact_end");
		intentFilter.addAction("action_blockContact_end");
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		// Any DAO change to the notify table triggers a full reload.
		if ("kDAOAction_FriendShipNotifyModel".equals(action)) {
			reloadList();
		} else if ("action_acceptfriendwithoutcontact_end".equals(action)) {
			dismissLoading();
			// A missing error code defaults to 2 and is shown as a network error. Other codes only
			// dismiss the loading state.
			int errcode = intent.getIntExtra("extra_errcode", 2);
			switch (errcode) {
				case 2:
					showErrorToast(R.string.network_error, intent.getIntExtra("code", 0));
					break;
			}
		} else if("action_blockContact_end".equals(action)){
            dismissLoading();
            int errcode = intent.getIntExtra("extra_errcode", 2);
            switch (errcode) {
                case 2:showErrorToast(R.string.network_error, intent.getIntExtra("code", 0));
                    break;
            }
        }
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setupPage runs after the base view exists because it adds its layout through
		// addCustomView.
		View v = super.createView(inflater,container,savedInstanceState);
		setupPage();
		return v;
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		// Clears the stored count and id list each time the page is prepared.
		UserPrefs.putIntPref("setting_add_friend_num", 0);
		UserPrefs.putStringPref("setting_add_friend_ids", "");
	}

	private void setupPage() {

		final View view = addCustomView(R.layout.contact_new_friend_main);
		setTitleRes2(R.string.baba_social_group_nf);
		setNavigationBackVisible(true);
		adapter = new NewFriendAdapter();

		emptyView = (TextView) view.findViewById(R.id.view_empty);
		recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.contact_new_friend_list);
		// Pull and push refresh are off, so the list changes only through reloadList.
		recyclerView.setPullRefreshEnable(false);
		recyclerView.setPushRefreshEnable(false);
		recyclerView.setLinearLayout();
		recyclerView.setAdapter(adapter);
		// Called last because the posted callback uses adapter, recyclerView and emptyView.
		reloadList();
	}

	private void reloadList() {
		GlobalQueueHolder.globalQueue.execute(new Runnable() {
			@Override
			public void run() {
				// The load runs on the background queue. Assigning the list and notifying the
				// adapter together on the UI thread keeps getItemCount in step with the data it
				// binds.
				final List<FriendShipNotifyModel> loaded = FriendFacade.getFriendShipNotifies();
				post(new Runnable() {
					@Override
					public void run() {
						friendShips = loaded;
						adapter.notifyDataSetChanged();
						// The empty text replaces the list whenever no notifications are loaded.
						if (friendShips.isEmpty()) {
							recyclerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
                        } else {
							recyclerView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
                        }
					}
				});
			}
		});
	}

	@Override
	public int getFragmentKey() {
		return 54;
	}

	class NewFriendAdapter extends RecyclerView.Adapter<NewFriendAdapter.NewFriendHolder> {

		@Override
		public NewFriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new NewFriendHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_contact_new_friend, parent, false));
		}

		@Override
		public void onBindViewHolder(NewFriendHolder holder, int position) {
			final FriendShipNotifyModel notify = friendShips.get(position);
			EmojiManager.setEmojiText(holder.nameView, notify.getFromNickName());
			// The avatar first loads from the notification's URL with the default image as
			// placeholder. A locally known user then overrides it through setUser, and otherwise
			// the same URL is loaded again.
			holder.avatar.loadImage(notify.getFromAvatar(),BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar));
			UserModel user = UserDataManager.getUser(notify.getFriendId());
			if(user != null){
				holder.avatar.setUser(user);
			}else{
				holder.avatar.loadImage(notify.getFromAvatar(),BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar));

			}
			if (1 == notify.getAction()) {  // action==1 未处理
				holder.acceptedView.setVisibility(View.GONE);
				holder.acceptButton.setVisibility(View.VISIBLE);
			} else {
				holder.acceptedView.setVisibility(View.VISIBLE);
				holder.acceptButton.setVisibility(View.GONE);
			}

			holder.descView.setText(notify.getDesc());
			holder.acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Nothing is sent without a network. For a blocked sender the dialog only
					// unblocks, and the accept itself is sent only on the non-blocked path.
					// Results come back through the end broadcasts handled in handleBroadcast.
					if (AppUtils.isNetworkAvailable()){
						if(BlockListHelper.isBlocked(notify.getFriendId())){
							AlertDialogBuilder.with(activity)
									.setMessage(R.string.baba_unblock_commonmsg_tip)
									.setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											commitHost();
											BlockListHelper.unblockUser(notify.getFriendId());
										}
									})
									.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create()
									.show();

						}else {
							commitHost();
							FriendFacade.sendFriendShipNotify(notify);
						}
					}else{
						showNetworkError();
					}
				}
			});

			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the friend info page in MainTabActivity for this sender's id.
					Intent i = new Intent(activity, MainTabActivity.class);
					i.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
					i.putExtra("cocoIdIndex", notify.getFriendId());
					getContext().startActivity(i);
				}
			});

			holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The sheet holds one Delete item whose tag is its string id, which the switch
					// matches.
					ActionSheet actionSheet = ActionSheetFactory.create(view.getContext());
					actionSheet.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onItemClick(Context context, int tag) {
							switch (tag) {
								case R.string.Delete:
									AlertDialogBuilder.with(context)
											.setTitle(R.string.confirm_tag)
											.setMessage(R.string.talk_delete_message_alert)
											.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											})
											.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Deletion is keyed by the sender's friend id, and
													// it happens only after the confirmation dialog's
													// positive button.
													FriendFacade.deleteFriendShipNotify(notify.getFriendId());
												}
											})
											.create()
											.show();
									break;
							}
						}
					});
					actionSheet.addItem(R.string.Delete, R.string.Delete);
					actionSheet.show();
					// Returning true consumes the long press so the row's tap listener does not
					// also fire.
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return friendShips.size();
		}

		class NewFriendHolder extends RecyclerView.ViewHolder {

			private ContactAvatarWidget avatar;
			private TextView nameView;
			private TextView descView;
			private Button acceptButton;
			private TextView acceptedView;
			private LinearLayout layout;


			/**
			 * Looks up the row's views once so that binding reuses them.
			 */
			public NewFriendHolder(View itemView) {
				super(itemView);
				avatar = (ContactAvatarWidget)itemView.findViewById(R.id.item_contact_new_friend_avatar);
				nameView = (TextView)itemView.findViewById(R.id.item_contact_new_friend_name);
				descView = (TextView)itemView.findViewById(R.id.item_contact_new_friend_des);
				acceptButton = (Button)itemView.findViewById(R.id.item_contact_new_friend_accept);
				acceptedView = (TextView)itemView.findViewById(R.id.item_contact_new_friend_accepted);
				layout = (LinearLayout)itemView.findViewById(R.id.item_contact_new_friend_layout);
			}
		}
	}
}
