/*
 * Base class for one chat message row: it creates the row view, binds the send-state, time, sender
 * and reply-preview widgets, and decides which actions (reply, recall) apply. The constructor
 * fixes fromOthers once, and the status checks use it to decide which message status codes count
 * for outgoing rows. createView looks up and caches subviews in the ViewCache and tags the
 * clickable ones with this item so the host's shared listeners can find it. bindView then fills
 * those cached views. Subclasses supply the layout and menu and can override the protected hooks
 * that return fixed defaults here.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.WrapperListItem;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ChatItemLinearLayout;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.BitmapUtils;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ChatItemBase extends WrapperListItem {

	/**
	 * Resolved once, when the class is loaded, from the application context; used to colour the
	 * reply sender name on received messages.
	 */
	private static final int replyItemColor = BabaApplication.getAppContext().getResources()
			.getColor(R.color.reply_item_color1);

	protected ChatMessageModel message;
	protected ChatItemActions host;
	// true when the message was received rather than sent by the current user
	protected boolean fromOthers;
	/**
	 * Set and read by callers only; nothing in this class uses it.
	 */
	private int listIndex;
	private String extraText;
	/**
	 * Merged-row flag; subclasses such as TextChatItem use it to pick the grouped layout variant.
	 */
	private boolean subMergedUi;
	
	/**
	 * Kept so a view created after setPressed still gets the same pressed state in createView.
	 */
	private boolean pressed;

	/**
	 * fromOthers is computed here from the initial message; setMessage does not recompute it.
	 */
	public ChatItemBase(ChatMessageModel message, ChatItemActions actions) {
		this.message = message;
		this.host = actions;
		this.fromOthers = CallUtil.isMessageFromOthers(message);
	}

	public ChatMessageModel getChatMessage() {
		return message;
	}
	
	public void setMessage(ChatMessageModel message) {
		this.message = message;
	}

	public int getListIndex() {
		return listIndex;
	}

	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	public long getSenderUid() {
		return message.getFromuid();
	}

	public long getMessageRowId() {
		return message.getRowid();
	}

	/**
	 * Unlike the fromOthers field, this asks CallUtil again for the current message on every call.
	 */
	public boolean isFromOthers() {
		return CallUtil.isMessageFromOthers(message);
	}

	public boolean isFromSystem() {
		return 3 == message.getFromtype();
	}

	/**
	 * Every outgoing status check returns false for received messages, so status codes are only
	 * read for the user's own messages.
	 */
	public boolean isSending() {
		return fromOthers ? false : 1 == message
				.getStatus();
	}
	
	private boolean isSent(){
		return fromOthers ? false : 2 == message.getStatus();
	}

	private boolean isDelivered() {
		return fromOthers ? false : 3 == message.getStatus();
	}

	private boolean isRead() {
		return fromOthers ? false : 4 == message.getStatus();
	}


	protected boolean isSendFailed() {
		return fromOthers ? false : 0 == message
				.getStatus();
	}

	/**
	 * An invalid chat blocks replies. Incoming messages can always be replied to; own messages
	 * only once their status is neither 0 nor 1.
	 */
	protected boolean canReply() {
		if (host != null && host.getListener().isChatInvalid()) {
			return false;
		}
		if (fromOthers) {
			return true;
		}
		return message.getStatus() == 0
				|| 1 == message.getStatus() ? false
				: true;

	}

	/**
	 * Only own messages whose status is neither 0 nor 1 can be recalled, and only when the host's
	 * target is regular (or there is no host).
	 */
	protected boolean canRecall() {
		if (fromOthers) {
			return false;
		} else {
			if (message.getStatus() == 0
					|| 1 == message.getStatus()) {
				return false;
			}
			if (host != null && !host.getListener().isRegularTarget())
				return false;
			// Elapsed time is taken from the session's server time, not the device clock.
			long time = SessionManager.getInstance().getServerTime()
					- message.getMsgtime();
			// The window is open-ended at both ends: if the limit is 120000 ms and the message is
			// 30000 ms old, recall is allowed; an age of 0 or less, or of 120000 or more, blocks
			// it.
			if (time > 0
					&& time < SomaConfigManager.getInstance()
							.getCancelMsgExpireMillis()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Hook for subclasses; when it returns false, createView skips the content, status and avatar
	 * setup.
	 */
	protected boolean hasContentView() {
		return true;
	}

	/**
	 * The host's listeners are shared across rows, so each clickable view gets this item as its
	 * tag to identify the row on click.
	 */
	@Override
	public View createView(Context context, ViewCache cache, int position, ViewGroup parent) {
		View rv = super.createView(context, cache, position, parent);
		if (hasContentView()) {
			View cView = rv.findViewById(R.id.msgContent);
			View stView = rv.findViewById(R.id.iten_sent_status);
			View uvView = rv.findViewById(R.id.userAvatar);
			cache.putView(R.id.msgContent, cView);
			cache.setViewFor(rv, R.id.username);
			cache.setViewFor(rv, R.id.iten_sent_status);
			cache.setViewFor(rv, R.id.send_progress);
			cache.setViewFor(rv, R.id.stamp_time);
			cache.setViewFor(rv, R.id.stamp_status);
			cache.setViewFor(rv, R.id.stamp_gstatus);
			cache.putView(R.id.userAvatar, uvView);
			if (cView != null) {
				cView.setTag(this);
				cView.setOnClickListener(host.getOpenClickListener());
				cView.setOnLongClickListener(host.getLongClickListener());
				cView.setFocusable(true);
				// Reapplies any pressed state set through setPressed before this view existed.
				cView.setPressed(pressed);
			}
			if (stView != null) {
				stView.setTag(this);
				stView.setOnClickListener(host.getMenuClickListener());
			}
			if (uvView != null) {
				uvView.setTag(this);
				uvView.setOnClickListener(host.getContentClickListener());
				if (allowAvatarLongClick()) {
					uvView.setOnLongClickListener(host
							.getContentLongClickListener());
				}
			}
		}

		// The checkbox and reply container are cached even without a content view, because
		// updateCheckbox and the reply logic below read them.
		cache.setViewFor(rv, R.id.chat_item_checkbox);
		
		cache.setViewFor(rv, R.id.reply_item_whole);
		View replyItem = cache.getView2(R.id.reply_item_whole);
		// The reply preview is filled only when the message carries a related message; otherwise
		// the container is hidden.
		if (message != null) {
			RelateMsgPB msgPB = message.getRelateMsgPB();
			if (msgPB != null) {
				cache.setViewFor(rv, R.id.reply_item_line);
				cache.setViewFor(rv, R.id.reply_item_img);
				cache.setViewFor(rv, R.id.reply_item_name);
				cache.setViewFor(rv, R.id.reply_item_desc);
				if (replyItem != null) {
					replyItem.setTag(this);
					replyItem.setOnClickListener(host.getReplyClickListener());
					replyItem.setVisibility(View.VISIBLE);
				}
				// Received messages recolour the reply line and sender name; sent messages keep
				// the layout's colours.
				if (fromOthers) {
					View replyLine = cache.getView2(R.id.reply_item_line);
					if (replyLine != null)
						replyLine.setBackgroundResource(R.color.reply_item_color1);

				}
				TextView nameTxt = (TextView) cache.getView2(R.id.reply_item_name);
				if (nameTxt != null) {
					EmojiManager.setEmojiText(nameTxt, getReplySenderName(msgPB));
					if (fromOthers) {
						nameTxt.setTextColor(replyItemColor);
					}
				}
				TextView descTxt = (TextView) cache.getView2(R.id.reply_item_desc);
				if (descTxt != null) {
					EmojiManager.setEmojiText(descTxt, AppUtils.sanitize(getReplyDescription(msgPB)));
				}
				ImageViewEx replyImg = (ImageViewEx) cache.getView2(R.id.reply_item_img);
				if (replyImg != null) {
					loadReplyImage(replyImg, msgPB);
				}
			} else {
				// Hiding is needed because the layout may show the reply container by default.
				if (replyItem != null)
					replyItem.setVisibility(View.GONE);
			}
		}
		return rv;
	}

	/**
	 * Returns null when no user is logged in. For other senders without a cached profile, a blank
	 * UserModel carrying only the id is used so a name can still be produced.
	 */
	private CharSequence getReplySenderName(RelateMsgPB msgPB) {
		CharSequence name = null;
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (null != user) {
			// The current user's own messages are labelled with the "me" string instead of a name.
			if (msgPB.sender_uid.longValue() == user.getUserId())
				return AppUtils.getText(R.string.baba_grpchat_me);
			// ids with 18 or more digits belong to public accounts
			if (String.valueOf(msgPB.sender_uid).length() >= 18) {
				PublicAccountModel paAccount = PublicAccountHelper.getPublicAccount(msgPB.sender_uid);
				return null != paAccount ? paAccount.getName() : String.valueOf(msgPB.sender_uid);
			}
			UserModel userModel = UserDataManager.getUser(msgPB.sender_uid);
			if (null == userModel) {
				userModel = new UserModel();
				userModel.setUserId(msgPB.sender_uid);
			}

			// Group messages use the notification name; others use the display name.
			if (message.isFromGroupTable()) {
				name = userModel.getNotificationName(true);
			} else {
				name = userModel.getDisplayName();
			}
		}
		return name;
	}

	/**
	 * Maps the related message type to a short label. Type 2 uses the plain text and type 25 the
	 * group text; unknown types return null.
	 */
	private static CharSequence getReplyDescription(RelateMsgPB msgPB) {
		CharSequence desc = null;
		switch (msgPB.relate_msg_type) {
		case 2:
			desc = msgPB.p2p_txt;
			break;
		case 1:
			desc = AppUtils.getText(R.string.inbox_p2p_voice);
			break;
		// Types 3 and 15 show the GIF label when the image's gifimage flag is set, and the Photo
		// label otherwise.
		case 3:
			if (msgPB.img != null && msgPB.img.gifimage != null && msgPB.img.gifimage)
				desc = AppUtils.getText(R.string.baba_chats_gif);
			else
				desc = AppUtils.getText(R.string.Photo);
			break;
		case 25:
			desc = msgPB.grp_txt != null ? msgPB.grp_txt.text : null;
			break;
		case 27:
			desc = AppUtils.getText(R.string.send_location_title);
			break;
		case 26:
			desc = AppUtils.getText(R.string.baba_contact);
			break;
		case 28:
			desc = AppUtils.getText(R.string.VIDEO);
			break;
		case 31:
			desc = AppUtils.getText(R.string.baba_common_file);
			break;
		case 17:
		case 22:
		case 24:
			desc = AppUtils.getText(R.string.chats_descriptor_web_clip);
			break;
		case 18:
			desc = AppUtils.getText(R.string.chats_descriptor_sticker);
			break;
		case 30:
			desc = AppUtils.getText(R.string.baba_contact);
			break;
		case 15:
			if (msgPB.org_img != null && msgPB.org_img.gifimage != null && msgPB.org_img.gifimage)
				desc = AppUtils.getText(R.string.baba_chats_gif);
			else
				desc = AppUtils.getText(R.string.Photo);
			break;
		case 33:
			desc = AppUtils.getText(R.string.baba_chats_gif);
			break;
		case 19:
			desc = AppUtils.getText(R.string.SHARESTICKER);
			break;
		case 34:
			desc = AppUtils.getText(R.string.baba_common_music);
			break;
		default:
			break;
		}
		return desc;
	}

	/**
	 * Shows a thumbnail only for types 3, 28, 15, 17 and 33 and hides the image for all others.
	 * Types 22 and 24 get a web-clip label but no image.
	 */
	private static void loadReplyImage(ImageViewEx imageView, RelateMsgPB msgPB) {
		switch (msgPB.relate_msg_type) {
		case 3:
			imageView.setVisibility(View.VISIBLE);
			if (msgPB.img != null)
				imageView.setImageBitmap(BitmapUtils.decodeByteString(msgPB.img.thumb_bytes));
			break;
		case 28:
			imageView.setVisibility(View.VISIBLE);
			if (msgPB.video != null)
				imageView.setImageBitmap(BitmapUtils.decodeByteString(msgPB.video.thumb_bytes));
			break;
		// Prefers the original image's thumbnail and falls back to the video thumbnail.
		case 15:
			imageView.setVisibility(View.VISIBLE);
			if (msgPB.org_img != null) {
				imageView.setImageBitmap(BitmapUtils.decodeByteString(msgPB.org_img.thumb_bytes));
			} else if (msgPB.video != null) {
				imageView.setImageBitmap(BitmapUtils.decodeByteString(msgPB.video.thumb_bytes));
			}
			break;
		// This is the only case that loads from a URL; the others decode embedded thumbnail bytes.
		case 17:
			imageView.setVisibility(View.VISIBLE);
			if (msgPB.clip != null && !TextUtils.isEmpty(msgPB.clip.imgurl))
				imageView.loadImage(msgPB.clip.imgurl);
			break;
		case 33:
			imageView.setVisibility(View.VISIBLE);
			if (msgPB.gif != null)
				imageView.setImageBitmap(BitmapUtils.decodeByteString(msgPB.gif.thumb_bytes));
			break;
		default:
			imageView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hook: subclasses return false to keep the avatar's long-click listener unset.
	 */
	protected boolean allowAvatarLongClick() {
		return true;
	}

	/**
	 * Returns null for a missing message, for an uncached sender and for session types other than
	 * 0 and 1.
	 */
	protected String getSenderName() {
		if (message == null) {
			return null;
		}
		UserModel userModel = UserDataManager.getUser(message.getFromuid());
		if (userModel != null) {
			if (message.getSessionType() == 0) {
				return userModel.getDisplayName();
			} else if (message.getSessionType() == 1) {
				return userModel.getNotificationName(true);
			}
		}
		return null;
	}

	/**
	 * Tells the row layout whether select mode is on. In select mode the checkbox shows checked or
	 * unchecked from the listener's selected row ids; otherwise it is hidden.
	 */
	protected void updateCheckbox(View parentView, ViewCache cache) {
		if (host != null) {
			((ChatItemLinearLayout) parentView).setSelectMode(host.getListener().isSelectMode());
		}
		ImageView checkbox = (ImageView) cache.getView2(R.id.chat_item_checkbox);
		if (checkbox != null) {
			if (host.getListener().isSelectMode()) {
				if (host.getListener().isInSelectItems(message.getRowid())) {
					checkbox.setImageResource(R.drawable.checkbox_general_checked);
				} else {
					checkbox.setImageResource(R.drawable.checkbox_general_unchecked);
				}
				checkbox.setVisibility(View.VISIBLE);
			} else {
				checkbox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Received rows only fill the group sender name and avatar and return early. Sent rows also
	 * set the retry icon and a status icon, whose form depends on whether the chat is a group.
	 */
	@Override
	public void bindView(ViewCache cache, int index, View view, ViewGroup parent) {
		updateCheckbox(view, cache);
		TextView timeView = (TextView) cache.getView2(R.id.stamp_time);
		if (timeView != null) {
			timeView.setText(ChatItemBase.formatTime(message.getDisplaytime()));
		}
		if (fromOthers) {
			if (message.isFromGroupTable()) {
				TextView nameTextView = (TextView) cache.getView2(R.id.username);
				if (nameTextView != null) {
					nameTextView.setVisibility(View.VISIBLE);
					EmojiManager.setEmojiText(nameTextView, getSenderName());
				}

				ContactAvatarWidget avatarWidget = (ContactAvatarWidget) cache.getView2(R.id.userAvatar);
				if (avatarWidget != null) {
					avatarWidget.setVisibility(View.VISIBLE);
					avatarWidget.setTag(this);
					avatarWidget.setUserOrGroup(UserDataManager.getUser(message.getFromuid()), null);
				}
			}
			return;
		}

		// INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
		// sending fails.
		ImageView retryStatusView = (ImageView) cache.getView2(R.id.iten_sent_status);
		if (retryStatusView != null) {
			retryStatusView.setVisibility(isSendFailed() ? View.VISIBLE : View.INVISIBLE);
		}

		if (message.isFromGroupTable()) {
			ImageView stampStateView = (ImageView) cache.getView2(R.id.stamp_status);
			if (stampStateView != null) {
				stampStateView.setVisibility(View.GONE);
			}

			ImageView stampGStateView = (ImageView) cache.getView2(R.id.stamp_gstatus);
			if (stampGStateView != null) {
				// In groups, statuses 0 and 1 swap the time for a sending icon; any other status
				// hides the icon and shows the time.
				if (message.getStatus() == 1 || message.getStatus() == 0) {
					if (stampGStateView != null) {
						stampGStateView.setImageResource(usesPicIcons() ? R.drawable.icon_sending : R.drawable.icon_sending_session);
						stampGStateView.setVisibility(View.VISIBLE);
					}
					if (timeView != null) {
						timeView.setVisibility(View.INVISIBLE);
					}
				} else {
					if (stampGStateView != null) {
						stampGStateView.setVisibility(View.GONE);
					}
					if (timeView != null) {
						timeView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// One-to-one messages show a per-message sent, delivered or read icon instead.
			ImageView stampStateView = (ImageView) cache.getView2(R.id.stamp_status);
			updateStatusIcon(stampStateView);
		}
		
	}

	/**
	 * Calls from the VoIP tables hide the icon. Status 2 gives the sent icon and 3 the delivered
	 * icon, both varying with usesPicIcons. Status 4 always gives the same read icon. Any other
	 * status, including 0 and 1, falls back to the sending icon.
	 */
	private void updateStatusIcon(ImageView stampStateView) {
		if (stampStateView != null) {
			if (message.isFromVoipTables()) {
				stampStateView.setVisibility(View.GONE);
				return;
			}

			stampStateView.setVisibility(View.VISIBLE);

			if (isSent()) {
				stampStateView.setImageResource(usesPicIcons() ? R.drawable.icon_pic_sent : R.drawable.icon_sent);
			} else if (isDelivered()) {
				stampStateView.setImageResource(usesPicIcons() ? R.drawable.icon_pic_delivered : R.drawable.icon_delivered);
			} else if (isRead()) {
				stampStateView.setImageResource(R.drawable.icon_read);
			} else {
				stampStateView.setImageResource(usesPicIcons() ? R.drawable.icon_sending : R.drawable.icon_sending_session);
			}
		}
	}

	/**
	 * Hook: subclasses return true to use the picture-style status icons.
	 */
	protected boolean usesPicIcons() {
		return false;
	}

	/**
	 * Builds a new formatter on each call, using the 24-hour setting and the app's chosen locale.
	 * For example, 14:05 becomes "14:05" with the 24-hour setting, and "2:05" plus the locale's PM
	 * marker without it.
	 */
	public static String formatTime(long time) {
		Date date2 = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(LastSeenUtil.is24HourFormat() ? "HH:mm" : "h:mm a", LanguageManager.getInstance().getLocale());
		return sdf.format(date2);
	}


	/**
	 * Empty by default; subclasses add their actions to the sheet.
	 */
	@SuppressWarnings("unused")
	public void createMenu(ActionSheet menu) {
	}
	


	public void openSenderProfile(Context context) {
		CallUtil.openChatByCocoId(context, message.getFromuid());
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String text) {
		this.extraText = text;
	}

	/**
	 * Hook that subclasses can override to return false.
	 */
	public boolean hasMergeAbility() {
		return true;
	}

	public boolean isSubMergedUi() {
		return subMergedUi;
	}

	public void setSubMergedUi(boolean subMergedUi) {
		this.subMergedUi = subMergedUi;
	}

	public boolean isServiceAccount(ChatMessageModel message) {
		if (message == null)
			return false;
		// uid 10000 is the built-in service account
		return message.isFromP2PTable() && 10000L == message.getFromuid();
	}

	/**
	 * In select mode, passes this row's id to the listener's onItemSelectClick, then redraws the
	 * checkbox from the updated selection.
	 */
	@Override
	public void onAttach(Context context) {
		if (host != null && host.getListener().isSelectMode()) {
			ViewCache holder = getCurrentHolder();
			if (null != holder) {
				ImageView checkbox = (ImageView) holder.getView2(R.id.chat_item_checkbox);
				if (checkbox != null) {
					host.getListener().onItemSelectClick(message.getRowid());
					if (host.getListener().isInSelectItems(message.getRowid())) {
						checkbox.setImageResource(R.drawable.checkbox_general_checked);
					} else {
						checkbox.setImageResource(R.drawable.checkbox_general_unchecked);
					}
				}
			}
		}
	}
	
	/**
	 * The flag is stored even when no view holder exists yet. With a view, setPressed is posted to
	 * that view's message queue, so it runs on the UI thread after pending work.
	 */
	public void setPressed(final boolean pressed) {
		this.pressed = pressed;
		ViewCache holder = getCurrentHolder();
		if (null == holder)
			return;

		final View view = holder.getView2(R.id.msgContent);
		if (null != view)
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setPressed(pressed);
				}
			});
	}

	public void onContentClick(Context context) {
	}

	public void onUnbind() {
	}

	/**
	 * Needs a non-null host and listener.
	 */
	protected Activity getActivity() {

		return this.host.getListener().getChatActivityView().getActivity();
	}

	/**
	 * Empty by default; subclasses override it to react to message changes.
	 */
	public void onMessageUpdated(ChatMessageModel message) {
		
	}


}
