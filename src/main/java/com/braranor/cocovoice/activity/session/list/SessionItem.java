/*
 * Shows one row of the chat session list. The constructor turns a SessionModel into a SessionInfo
 * (group, user, public account or a fallback), chosen by session type. bindView then fills the
 * cached row views from that pair; onAttach handles a tap and canShow a long press. bindView
 * stores the decoded group call record in voipMessage when the latest content type is 508, and
 * onAttach and the long-press menu read it later, so call-specific actions only appear after the
 * row has been bound at least once. Menu choices go through optionClickListener to confirm dialogs
 * that change stored data and then report back through the optional SessionListener.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallDialogs;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.burying.UserActionTracker;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyUtils;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.ActiveSessionIds;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.ChatFirstP2PBlob;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;
import com.braranor.cocovoice.dao.model.blobs.SessionImageBlob;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.selvevik.javaserver.groupchat.proto.SocialGroupEvntNtf;
import com.selvevik.javaserver.imchatserver.proto.IMChatGameScoreItemPB;

import org.json.JSONObject;

public class SessionItem extends SessionItemBase {
	/**
	 * Copied from the session in init, and cleared there when the group is not cached or the user
	 * is no longer a member. A non-empty value makes the preview show the draft and hides the
	 * media and status icons.
	 */
	private String draft = null;
	private Context context;
	private boolean socialGroup;
	/**
	 * Refreshed from the session both in init and at the start of every bindView. When set, a
	 * draft no longer replaces the preview, and the sender prefix starts with the mention label.
	 */
	private boolean mentioned = false;
	/**
	 * The clear-history dialog, built on first use and reused afterwards, so repeated menu picks
	 * show the same dialog instead of stacking new ones.
	 */
	private android.support.v7.app.AlertDialog dialog = null;
	public SessionModel session;
	/**
	 * Every branch of init assigns this, and later code dereferences it without a null check.
	 */
	private SessionInfo contactInfo;
	private SessionListener listener;
	/**
	 * Numeric form of the session id string; init throws NumberFormatException when the id is not
	 * a decimal long.
	 */
	private long sessionId;
	/**
	 * Assigned only in bindLastMessage while decoding content type 508, so it stays null until
	 * such a preview has been bound, and after that it holds the last decoded call.
	 */
	private GroupVoipChatMessage voipMessage;

	/**
	 * Construct item by {@code session}
	 * @param session session object 
	 */
	public SessionItem(SessionModel session, Context context) {
		super(-3);
		init(session, context);
	}
	
	/**
	 * Chooses the contact source by session type: 1 uses the cached group, 0 the cached user, 2
	 * the public account looked up by uid, and 102 uses createGassInfo. Type 201, and type 2
	 * without a cached account, build it from the session's own fields. Any other type gets an
	 * empty SessionInfo.
	 */
	private void init(SessionModel session, Context context) {
		this.sessionId = Long.parseLong(session.getSessionId());
		this.context = context;
		this.session = session;
		this.draft = session.getDraft();
		if (session.getSessionType() == 1) {
			GroupModel group = GroupFacade.getGroup(sessionId);
			
			// No cached group: a placeholder is built from the session's preview image and name so
			// the row can still render, falling back to the generic group-chat label when the name
			// is empty.
			if(null == group){
				group = new GroupModel();
				group.setId(sessionId);
				group.setGroupAvatar(session.getPrevImgUrl());
				if(TextUtils.isEmpty(session.getSessionName())){
					group.setDisplayName(BabaApplication.getAppContext().getString(R.string.group_chat));
				}else{
					group.setDisplayName(session.getSessionName());
				}
				// Drafts are dropped for a group that is not cached, just as for a group the user
				// has left.
				draft = null;
				// The id is added to the ActiveSessionIds set before quitGroup is called, so a
				// second item built for the same id while it stays in that set skips the quit
				// call.
				if(!ActiveSessionIds.getOnlineUserIds().contains(sessionId)){
					ActiveSessionIds.getOnlineUserIds().add(sessionId);
					GroupFacade.quitGroup(sessionId);
				}
			} else{
				// A cached group the user is no longer in keeps its row but loses its draft.
				if(!group.isMeInGroup()) {
					draft = null;
				}
				// Only set on this path, so a placeholder group leaves socialGroup false, which
				// picks the plain group flag icon in bindView.
				socialGroup = group.isSocialGroup();
			}
			contactInfo = SessionInfo.fromGroup(group, 1);
		} else if (session.getSessionType() == 0) {
			UserModel user = UserDataManager.getUser(sessionId);
			if(null == user){
				user = new UserModel();
				user.setUserId(sessionId);
			}
			contactInfo = SessionInfo.fromUser(user, 0);
		} else if (session.getSessionType() == 201 ){
			contactInfo = SessionInfo.fromSession(session);
			
		} else if (session.getSessionType() == 2) {
			PublicAccountModel publicAccount = PublicAccountHelper.getPublicAccount(session.getUid());
			
			if (null == publicAccount) {
				contactInfo = SessionInfo.fromSession(session);
			} else {
				contactInfo = SessionInfo.fromPublicAccount(publicAccount);
			}
			
		} else if (102 == session.getSessionType()) {
		    contactInfo = SessionInfo.createGassInfo(); 
		} else {
			// Empty contact info
			contactInfo = new SessionInfo();
		}
		
		mentioned = session.isMentioned();
		
	}

	/**
	 * Runs on every bind of a possibly recycled row. Each child is fetched by an id that
	 * createView registered, so any new child read here must also be registered there. Every
	 * visual property is set on both sides of each branch so that nothing from the previous row
	 * leaks through.
	 */
	@Override
	public void bindView(ViewCache vcache, int position, View view, ViewGroup parent) {
		if(null == contactInfo){
			AZusLog.e("ChatItemData", "USER IS NULL");
		}
		View layout = vcache.getView2(R.id.list_recent_item_layout);
		TextView textUsername = (TextView) vcache.getView2(R.id.user_name);
		TextView textLastMsgTime = (TextView) vcache.getView2(R.id.last_msg_time);
		TextView textLastMsgContent = (TextView) vcache.getView2(R.id.last_msg_content);
		TextView chats_unread = (TextView) vcache.getView2(R.id.chats_unread);
		TextView groupUserPre = (TextView) vcache.getView2(R.id.groupchat_user_pre);
		ImageView writeViewImg = (ImageView) vcache.getView2(R.id.radio_icon);
		// A draft hides the media-type icon; otherwise setMessageIcon picks it from the content
		// type.
		if (!TextUtils.isEmpty(draft)) {
			writeViewImg.setVisibility(View.GONE);

		} else {
			setMessageIcon(writeViewImg);
		}

		// Re-read on every bind so that a mention flag set after construction shows without
		// rebuilding the item; setSenderPrefix and bindLastMessage both depend on it.
		mentioned = session.isMentioned();

		// The count is shown as-is, so 120 unread messages show "120"; zero or a negative count
		// hides the badge.
		if (session.getUnReadCount() > 0) {
			chats_unread.setText("" + session.getUnReadCount());
			chats_unread.setVisibility(View.VISIBLE);
		} else {
			chats_unread.setVisibility(View.GONE);
		}

		// Type 301 rows with a pending red point tint the time blue and put a dot before it. Every
		// other row resets both the color and the drawable, because a recycled view keeps the
		// previous row's values.
		if (session.getSessionType() == 301 && session.showRedPoint()) {
			textLastMsgTime.setTextColor(context.getResources().getColor(
					R.color.color_4ec9ff));
			setLeadingIcon(textLastMsgTime, R.drawable.blue_point_layer);
		} else {
			textLastMsgTime.setTextColor(context.getResources().getColor(
					R.color.color_afafaf));
			setLeadingIcon(textLastMsgTime, -1);
		}

		// Style and color are reset before the branches below change them, for the same recycling
		// reason.
		AppUtils.resetTextStyle(textUsername);
		textUsername.setTextColor(context.getResources().getColor(
				R.color.text_black));

		ContactAvatarWidget contactAvatar = (ContactAvatarWidget) vcache.getView2(R.id.user_avatar);
		// Types 301 and 102 get fixed local drawables with an empty URL; type 2 uses the public
		// account, and every other type passes both the user and the group from contactInfo.
		if (session.getSessionType() == 301) {
			contactAvatar.loadImage("", context.getResources().getDrawable(R.drawable.public_accounts_ok));
		} else if (session.getSessionType() == 102) {
			contactAvatar.loadImage("", context.getResources().getDrawable(R.drawable.ic_interest_notification));
		} else if (session.getSessionType() == 2) {
			contactAvatar.setPublicAccount(contactInfo.getPublicAccount());
		} else {
			contactAvatar.setUserOrGroup(contactInfo.getUser(),contactInfo.getGroup());
		}
		
		ImageView ivStatus = (ImageView) vcache.getView2(R.id.status);

		// Pinned sessions get a new state-list background built on each bind; unpinned rows use
		// the shared list item resource.
		if (session.isTop()) {
			layout.setBackgroundDrawable(createBackground());
		} else {
			layout.setBackgroundResource(R.drawable.list_item_background);
		}

		AZusLog.d("ChatItemData", "contact.getDisplayName() = " + contactInfo.getName());
		// Type 301 ignores the contact name and always shows the public accounts label.
		if (session.getSessionType() == 301) {
			EmojiManager.setEmojiText(textUsername, context.getString(R.string.baba_publicaccounts));
		} else {
			EmojiManager.setEmojiText(textUsername, contactInfo.getName());
		}
		
		ImageView groupFlag = (ImageView) vcache.getView2(R.id.group_flag);
		// The flag image is chosen from socialGroup even for non-group rows, but the visibility
		// keeps it hidden unless the session type is 1.
		boolean isGroup = session.getSessionType() == 1;
		groupFlag.setImageResource(socialGroup ? R.drawable.ic_chats_interest : R.drawable.ic_group);
		groupFlag.setVisibility(isGroup ? View.VISIBLE : View.GONE);

		View chatsMuteIcon = vcache.getView2(R.id.chats_mute);
		// Type 201 rows skip the regular preview, sender prefix and verified badge, and show a
		// colored status line from setLastMessageStatus instead.
		if (session.getSessionType() == 201) {
			groupUserPre.setVisibility(View.GONE);
			setLastMessageStatus(ivStatus, textLastMsgContent, textLastMsgTime);

		} else {
			bindLastMessage(ivStatus, textLastMsgContent, textLastMsgTime, groupUserPre);
			setVerifiedIcon(textUsername);
		}

		// Hidden on every bind; for rows other than 201, mute state is drawn next to the name by
		// setVerifiedIcon.
		chatsMuteIcon.setVisibility(View.GONE);

		ImageView chatsArrowIcon = (ImageView) vcache.getView2(R.id.chats_arrow_icon);
		// Group call rows replace the name set above with the name plus member count and ellipsize
		// in the middle, so the count stays visible; a long name with 12 members still ends in
		// "(12)". The badge drawable from setVerifiedIcon stays in place.
		if (session.getSessionType() == 1 && contactInfo.isVoipGroup()) {
			if (chatsArrowIcon != null) {
				chatsArrowIcon.setVisibility(View.VISIBLE);
			}

			EmojiManager.setEmojiText(textUsername, contactInfo.getName() + "(" + contactInfo.getMemberCount() + ")");
			textUsername.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			//Set color when is missed call
			if (voipMessage != null && voipMessage.isMissCall()) {
				textUsername.setTextColor(context.getResources().getColor(R.color.red_ff3e3e));
			} else {
				textUsername.setTextColor(context.getResources().getColor(R.color.text_black));
			}
		} else {
			if (chatsArrowIcon != null) {
				chatsArrowIcon.setVisibility(View.GONE);
			}

			// The ellipsize mode is set on both branches because a recycled view may still carry
			// MIDDLE from a group call row.
			textUsername.setEllipsize(TextUtils.TruncateAt.END);
		}


	}

	/**
	 * Adds a badge after the name: combined mute-and-verified, mute only, or verified only. Public
	 * account sessions (type 2) count as verified whatever the user flags say. In RTL the drawable
	 * goes on the left, the trailing side there, and the combined badge uses its mirrored
	 * resource.
	 */
	private void setVerifiedIcon(TextView txNameView) {
		boolean isSilent = SilentUserHelper.isSilentUser(session.getUid(), session.getSessionType());

		boolean isVerifiedUser = contactInfo.getUser() != null && contactInfo.getUser().isVerifiedAccount() ||
				session.getSessionType() == 2;

		boolean isRtl = LanguageManager.isRtl();
		int drawableRes = -1;
		if (isSilent && isVerifiedUser) {
			drawableRes = isRtl ? R.drawable.icon_mute_verified : R.drawable.icon_verified_mute;
		} else if (isSilent) {
			drawableRes = R.drawable.icon_sessionitem_mute;
		} else if (isVerifiedUser) {
			drawableRes = R.drawable.icon_sessionitem_verified;
		}

		// drawableRes stays -1 when neither flag applies, which clears any drawable left by a
		// recycled row.
		if (drawableRes > 0) {
			Drawable drawable = context.getResources().getDrawable(drawableRes);
			if (isRtl) {
				txNameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				txNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		} else {
			txNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

	}

	/**
	 * The leading-side counterpart of setVerifiedIcon: the drawable goes on the left in LTR and on
	 * the right in RTL, and -1 clears all compound drawables of the view.
	 */
	private void setLeadingIcon(TextView txView, int drawableRes) {
		boolean rtl = LanguageManager.isRtl();
		if (drawableRes != -1) {
			Drawable drawable = context.getResources().getDrawable(drawableRes);
			if (rtl) {
				txView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				txView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		} else {
			txView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Preview for type 201 rows in a fixed blue color. Content types 1 and 2 show the two fixed
	 * status texts below; any other content type sets no text here.
	 */
	private void setLastMessageStatus(ImageView ivStatus, TextView textLastMsgContent, TextView textLastMsgTime) {

		textLastMsgContent.setVisibility(View.VISIBLE);
		// The status icon is always hidden for these rows.
		ivStatus.setVisibility(View.GONE);
		textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_009bdf));

		if (session == null) {
			textLastMsgContent.setText("");
			textLastMsgTime.setText("");

		} else {
			switch (session.getContentType()) {
	            case 1:
	            	textLastMsgContent.setText("群组创建中...");
					break;
	            case 2:
	            	textLastMsgContent.setText("群组创建失败，点击重试");            		
	            	break;
	            default:
	            	break;
            }
		}

		// A display time of zero or less blanks the time field instead of formatting it.
		long time = session.getDisplayTime();
		if (time > 0l) {
			SessionHelper.setSessionTimeText(textLastMsgTime, time);
		} else {
			textLastMsgTime.setText("");
		}
	}

	
	/**
	 * Maps the content type to the small icon before the preview. Types 1 and 4 read the JSON blob
	 * to tell a GIF from a photo, and unknown types hide the icon. The check drawableID > 0 works
	 * because Android resource ids are positive, so -1 means no icon.
	 */
	private void setMessageIcon(ImageView iconView) {
		int drawableID = -1;
		switch (session.getContentType()) {
		case 17:
		case 18:
			drawableID = R.drawable.icon_gif;
			break;
		case 1:
		case 4:
			boolean isGif = false;
			// Any failure here, such as a null blob, bad JSON or a null parse result, is caught
			// and falls back to the photo icon.
			try {
				String blobData = new String(session.getBlobdata());
				SessionImageBlob gifInfo = JSONUtils
						.fromJson(blobData,
								SessionImageBlob.class);
				isGif = gifInfo.isGif;
			} catch (Throwable e) {
				isGif = false;
			}
			if(isGif){
				drawableID = R.drawable.icon_gif;
			}else{
				drawableID = R.drawable.icon_photo;
			}
			break;
		case 2:
			drawableID = R.drawable.chats_icon_voice;
			break;
		case 21:
			drawableID = R.drawable.ic_chats_file;
			break;
		case 20:
			drawableID = R.drawable.ic_music;
			break;
		case 5:
		case 19:
			drawableID = R.drawable.icon_web_clip;
			break;
		case 12:
			drawableID = R.drawable.chats_icon_location;
			break;
		case 13:
			drawableID = R.drawable.icon_contact;
			break;

		case 14:
			drawableID = R.drawable.icon_video;
			break;
		case 15:
			drawableID = R.drawable.icon_public_account_ok;
			break;

		case 25:
			drawableID = R.drawable.ic_transfer_chats;
			break;
		case 30:
			drawableID = R.drawable.ic_game_16px;
			break;
		default:
			drawableID = -1;
			break;
		}
		if (drawableID > 0) {
			iconView.setImageResource(drawableID);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the second line of the row. A draft wins unless the row is mentioned. Otherwise the
	 * sender prefix is set and the content type picks the preview text; then the status icon and
	 * the time are set from the send state and display time. Content type 8 sets its call icon
	 * inside the switch, and later steps only hide it through the final rules.
	 */
	private void bindLastMessage(ImageView ivStatus, TextView textLastMsgContent, TextView textLastMsgTime, TextView groupUserPre) {

		textLastMsgContent.setVisibility(View.VISIBLE);
		textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_7e7e7e));

		if (session == null) {
			setPreviewText(textLastMsgContent, "");
			textLastMsgTime.setText("");

		} else {
			// A mention outranks the draft so the mention prefix stays visible. Highlighting
			// covers the bracketed label only: if the label string is 8 characters long, only
			// those 8 are highlighted and the draft text after them is not.
			if (!TextUtils.isEmpty(draft) && !mentioned) {
				groupUserPre.setVisibility(View.GONE);
				
				String draftText = "[" + context.getResources().getString(R.string.chat_draft_status_listview) + "] ";
				EmojiManager.setEmojiTextHighlighted(textLastMsgContent, draftText + draft, draftText.length());

			} else {
				// The sender prefix is shown only for group rows whose content is not 100, 550 or
				// 101, and for all type 301 rows. setSenderPrefix still runs either way, so a
				// hidden prefix is rewritten too.
				if ((session.getSessionType() == 1 && (session.getContentType() != 100
	                    && session.getContentType() != 550
	                    && session.getContentType() != 101)) || session.getSessionType() == 301) {
					groupUserPre.setVisibility(View.VISIBLE);
	            } else {
	            	groupUserPre.setVisibility(View.GONE);
	            }
	            setSenderPrefix(groupUserPre);
	            
	            String text = "";
				switch (session.getContentType()) {
				
				// Text content types share one path: null content becomes empty and is cut to at
				// most 100 characters by AppUtils.truncate before emoji rendering.
				case 0:
				case 9:
				case 10:
				case 11: {
					String msg_old = session.getContent();
					msg_old = msg_old == null ? "" : msg_old;
	                int MSG_MAX_NUMBER_LENGTH = 100;
	                String msg = AppUtils.truncate(msg_old, MSG_MAX_NUMBER_LENGTH);
	                setPreviewText(textLastMsgContent, msg);
	                break;
				}
	                
                case 18:
                    text = context.getResources().getString(R.string.chats_descriptor_sticker);
                    setPreviewText(textLastMsgContent, text);
                    break;
                case 19:
                    text = context.getResources().getString(R.string.SHARESTICKER);
                    setPreviewText(textLastMsgContent, text);
                    break;
                case 17:
					text = context.getResources().getString(R.string.baba_chats_gif);
					setPreviewText(textLastMsgContent, text);
					break;
				case 1:
				// Starts with the photo label and switches to the GIF label only if the blob
				// parses and marks a GIF; any parse error keeps the photo label.
				case 4: {
					text = context.getResources().getString(R.string.Photo);
					try {
						String blobData = new String(session.getBlobdata());
						SessionImageBlob gifInfo = JSONUtils
								.fromJson(blobData,
										SessionImageBlob.class);
						if(gifInfo.isGif){
							text = context.getResources().getString(R.string.baba_chats_gif);
						}
					} catch (Throwable e) {
					}
					setPreviewText(textLastMsgContent, text);
					break;
				}
				case 12:
					text = context.getResources().getString(R.string.send_location_title);
					setPreviewText(textLastMsgContent, text);
					break;
				case 13:
					text = context.getString(R.string.baba_contact);
					setPreviewText(textLastMsgContent, text);
					break;
				case 20:
					text = context.getResources().getString(R.string.baba_common_music);
					setPreviewText(textLastMsgContent, text);
					break;
				// Voice message: playTime is read from the JSON blob, and a parse failure leaves
				// it at 0. Values above 60000 are capped, so 75000 is formatted as 60000.
				case 2: {
					JSONObject json = null;
					int duration = 0;
					byte[] blobData = session.getBlobdata();
					try {
						json = new JSONObject(new String(blobData));
						duration = json.optInt("playTime");
					} catch (Throwable e) {
						e.printStackTrace();
					}
					long finalDuration = duration > 1000 * 60 ? 1000 * 60 : duration;
					String labelPlaytime = VoipManager.formatDuration(AppUtils.formatMillis((long) finalDuration));
					setPreviewText(textLastMsgContent, labelPlaytime);
					break;
				}
				case 21:
					text = context.getResources().getString(R.string.baba_common_file);
					setPreviewText(textLastMsgContent, text);
					break;
				case 14:
					text = context.getString(R.string.VIDEO);
					setPreviewText(textLastMsgContent, text);
					break;
				case 15:
					text = context.getString(R.string.baba_publicaccounts);
					setPreviewText(textLastMsgContent, text);
					break;
				// Call record: voip type 1 means video. For calls from another user, a negative
				// duration or action type 8 counts as missed and turns the text red while unread;
				// other calls from another user show the answered label. Calls made by the current
				// user get the outgoing icon.
				case 8: {
					RtcChatMessage msg = new RtcChatMessage();
					msg.setBlobdata(session.getBlobdata());
					msg.decodeBlob();
					boolean isVideoCall = false;
					if (msg.getVoiptype() == 1) {
						isVideoCall = true;
					}
					ivStatus.setVisibility(View.VISIBLE);
					if (session.getFromUid() != AppUtils.getCurrentUid()) {
                        if (msg.getDuration()<0||msg.getActiontype()==8) {
                            setCallIcon(ivStatus, false, true, isVideoCall, session.getUnReadCount() > 0);
                            String callText = "["
                                    + textLastMsgContent.getContext().getResources().getString(msg.getVoiptype()==0 ? R.string.push_notification_missedcall : R.string.baba_videocall_miss)
                                    + "]";
                            setPreviewText(textLastMsgContent,
                            		callText);
                            if (session.getUnReadCount() > 0) {
                                textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.red_ff3e3e));
                            } else {
                                textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_7e7e7e));
                            }
                        } 
                        else if(msg.getDuration()>=0){
	                        String callText = "["
	                                + textLastMsgContent.getContext().getResources().getString(isVideoCall ? R.string.send_videocall_title : R.string.send_voicecall_title)
	                                + "]";
	                        setPreviewText(textLastMsgContent, callText);
	                        textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_7e7e7e));
	                        setCallIcon(ivStatus, false, false, isVideoCall, false);
	                    }
                    } else {
                        setCallIcon(ivStatus, true, false, isVideoCall, false);
                        String callText = "["
                                + textLastMsgContent.getContext().getResources().getString(isVideoCall ? R.string.send_videocall_title : R.string.send_voicecall_title)
                                + "]";
                        setPreviewText(textLastMsgContent, callText);
                        textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_7e7e7e));
                    }
					break;
				}
				case 25:
					text = context.getResources().getString(R.string.baba_chat_settings_givebit);
					setPreviewText(textLastMsgContent, text);
					break;
				case 5:
					text = context.getResources().getString(R.string.chats_descriptor_web_clip);
					setPreviewText(textLastMsgContent, text);
					break;
				
				case 120:
					text = context.getString(R.string.baba_expire_msg);
					setPreviewText(textLastMsgContent, text);
					break;	
					
				// Recall notice: the blob is decoded as a RevertBlob; with a null blob or any
				// failure the text stays empty.
				case 90:
					textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_009bdf));
					
					if (session.getBlobdata() != null) {
						try {
							text = ChatMessageUtil.getRecallText(JSONUtils.fromJson(new String(session.getBlobdata()), RevertBlob.class));
						} catch (Throwable e) {
						}
					}
					
					setPreviewText(textLastMsgContent, text);
					break;
					
				// Group event notices are decoded only for group rows. Other session types, a null
				// blob or a null tip all end with an empty preview.
				case 501: 
				case 502:
				case 503:
				case 504:
				case 505:
				case 506:
				case 507:
				case 509:
				case 515:
					
					textLastMsgContent.setTextColor(textLastMsgContent.getResources().getColor(R.color.color_009bdf));
					
					if (session.getBlobdata() == null) {
						text = "";
					} else {
						if (session.getSessionType() == 1) {
							text = GroupMessageUtil.getGroupEventTip(session.getContentType(), session.getBlobdata(), contactInfo.getGroup().isSocialGroup());
						}
						if (text == null) {
							text = "";
						}
					}
					setPreviewText(textLastMsgContent, text);
					break;
				// Game score: the protobuf blob is parsed through WireUtils and the text depends
				// on the sender uid; any error leaves the text empty.
				case 31: {
					text = "";
					
					if (session.getBlobdata() != null) {
						try {
							IMChatGameScoreItemPB item = WireUtils.parseMessage(session.getBlobdata(),
									IMChatGameScoreItemPB.class);
							text = ChatMessageUtil.getGameScoreText(item, session.getFromUid());
						} catch (Throwable t) {
						}
					}
					
					setPreviewText(textLastMsgContent, text);
				}
					break;
				// Types 100 and 550 show no preview text and, further down, no status icon.
				case 100:
				case 550:
					EmojiManager.setEmojiText(textLastMsgContent, "");
					break;
					
				// Group call record: decoding here also stores voipMessage, which the name color,
				// onAttach and the long-press menu use. Room state 1 shows an ongoing call in
				// green, and 0 an ended call with its duration when one is present; any other
				// state sets no text.
				case 508:
					/**Change text color*/
					voipMessage = new GroupVoipChatMessage();
					voipMessage.setBlobdata(session.getBlobdata());
					voipMessage.decodeBlob();
					if(voipMessage.getRoomState()==1){
						setPreviewText(textLastMsgContent,"["+AppUtils.getString(R.string.baba_grpcall_ongoingcall)+"]");
						textLastMsgContent.setTextColor(context.getResources().getColor(R.color.color_4cd964));
					}else if(voipMessage.getRoomState()==0){
						if(!TextUtils.isEmpty(voipMessage.getDurationStr())){
							setPreviewText(textLastMsgContent,"["+AppUtils.getString(R.string.call_ended)+" " + voipMessage.getDurationStr()+"]");
						}else{
							setPreviewText(textLastMsgContent,"["+AppUtils.getString(R.string.call_ended)+"]");
						}
						textLastMsgContent.setTextColor(context.getResources().getColor(R.color.color_7e7e7e));
					}

					break;

				case 30:
					text = context.getResources().getString(R.string.baba_games);
					setPreviewText(textLastMsgContent, text);
					break;

				// The blob's source field defaults to 0 when the blob is missing or cannot be
				// parsed, and the text comes from SessionHelper.getJoinRequestText.
				case 401: {
					int source = 0;
					if (session.getBlobdata() != null) {
						try {
							source = JSONUtils.fromJson(new String(session.getBlobdata()), ChatFirstP2PBlob.class).source;
						} catch (Throwable e) {
							source = 0;
						}
					}
					setPreviewText(textLastMsgContent, SessionHelper.getJoinRequestText(session.getFromUid(), source, false));
					break;
				}

				// Event decoded from a protobuf blob by GroupNearbyUtils; any failure or a null
				// result gives an empty preview.
				case 601:
					if (session.getBlobdata() == null) {
						text = "";
					} else {
						try {
							SocialGroupEvntNtf ntf = WireUtils.parseMessage(session.getBlobdata(), SocialGroupEvntNtf.class);
							text = GroupNearbyUtils.buildEventText(ntf.group, ntf.type, ntf.data);
						} catch (Throwable t) {
						}
						if (text == null) {
							text = "";
						}
					}
					setPreviewText(textLastMsgContent, text);
					break;

				case 1000:
					text = context.getString(R.string.baba_old_updatetip);
					setPreviewText(textLastMsgContent, text);
					break;
				
				// Unknown content types clear the preview so a recycled row shows no stale text.
				default:
					setPreviewText(textLastMsgContent, "");
					break;
				}
			}

			// Drafts, content types 550, 100, 90 and 31, and every type above 400 (group events,
			// 401, 508, 601 and 1000) hide the status icon.
			if (!TextUtils.isEmpty(draft)
					|| session.getContentType() == 550
					|| session.getContentType() == 100
					|| session.getContentType() == 90
					|| session.getContentType() == 31
					|| session.getContentType() > 400) {
				ivStatus.setVisibility(View.GONE);
			} else {
				if (session.getContentType() == 8) {
					// Call icon was already set with the call preview text
				} else {
					ivStatus.setVisibility(View.VISIBLE);
					if (session.getFromUid() != AppUtils.getCurrentUid()) {
						ivStatus.setVisibility(View.GONE);
						if (session.getUnReadCount() != 0) {
							ivStatus.setImageResource(R.drawable.icon_newmsg);
						} else {
							ivStatus.setImageResource(R.drawable.icon_newmsg_gray);
						}
						
					} else {
						
						// Messages sent by the current user show their send state. Values 0 to 4
						// pick the send-fail, sending, sent, delivered and read icons, but group
						// rows hide the last three. Any other value keeps the image already on the
						// view.
						switch (session.getSendResult()) {
						case 0:
							ivStatus.setImageResource(R.drawable.sendfail);
							break;
						case 1:
							ivStatus.setImageResource(R.drawable.icon_sending_session);
							break;
						case 2:
							if (session.getSessionType() == 1) {
								ivStatus.setVisibility(View.GONE);
								break;
							}
							ivStatus.setImageResource(R.drawable.icon_sent);
							break;
						case 3:
							if (session.getSessionType() == 1) {
								ivStatus.setVisibility(View.GONE);
								break;
							}
							ivStatus.setImageResource(R.drawable.icon_delivered);
							break;
						case 4:
							if (session.getSessionType() == 1) {
								ivStatus.setVisibility(View.GONE);
								break;
							}
							ivStatus.setImageResource(R.drawable.icon_read);
							break;
						default:
							break;
						}						
					}
				}
			}

			// Final override: content types 100, 550 and -1 hide the icon in every case, including
			// a call icon set earlier.
			if (session.getContentType() == 100 || session.getContentType() == 550 || session.getContentType() == -1) {
				ivStatus.setVisibility(View.GONE);
			}

			long time = session.getDisplayTime();
			if (time > 0l) {
				SessionHelper.setSessionTimeText(textLastMsgTime, time);
			} else {
				textLastMsgTime.setText("");
			}
		}

	}

	/**
	 * Video calls choose only between the missed and plain video icons by isUnRead and ignore isMe
	 * and isMissed. Voice calls check outgoing first, then missed (split by unread), and otherwise
	 * show incoming.
	 */
	private void setCallIcon(ImageView ivStatus, boolean isMe,
			boolean isMissed,boolean isVideoCall,boolean isUnRead) {
		if(isVideoCall){
			if(isUnRead){
				ivStatus.setImageResource(R.drawable.chats_icon_missedvideocall);
			}else{
				ivStatus.setImageResource(R.drawable.chats_icon_videocall);
			}
		}else{
			if (isMe) { // call out
				ivStatus.setImageResource(R.drawable.icon_session_calloutgoing);
			} else if (isMissed) { // call missed
				if(isUnRead){
					ivStatus.setImageResource(R.drawable.icon_session_missedcall_unread);
				}else{
					ivStatus.setImageResource(R.drawable.icon_session_missedcall_read);
				}
			} else { // call in
				ivStatus.setImageResource(R.drawable.icon_session_callincoming);
			}
		}

	}

	

	/**
	 * All preview text goes through EmojiManager so emoji in message content render instead of
	 * showing as raw text.
	 */
	private void setPreviewText(TextView textLastMsgContent, String text) {
		String draftStr = "";
		EmojiManager.setEmojiText(textLastMsgContent, draftStr + text);
	}

	/**
	 * Builds the blue prefix line: an optional mention label, then the sender name (or the self
	 * label) for group rows with content below 400, or the public account name for type 301. In
	 * Arabic the colon goes before a non-Latin name unless the row is mentioned; a Latin name N
	 * still gives "N: ".
	 */
	private void setSenderPrefix(TextView groupUserPre) {
		StringBuilder prefix = new StringBuilder();
		String mentionText = "";
		if (mentioned) {
			mentionText = context.getString(R.string.chat_mention_listview) + " ";
			prefix.append(mentionText);
		}

		long fromUid = session.getFromUid();
		// Only content types below 400 get a sender name; for other group rows the prefix holds at
		// most the mention label.
		if (session.getSessionType() == 1 && session.getContentType() < 400) {
			UserModel fromUser = UserDataManager.getUser(session.getFromUid());
			String fromUsername = "";
			if (fromUser == null) {
				fromUsername = "";
			} else {
				fromUsername = fromUser.getNotificationName(true);
			}
			
			// The self label overrides the cached name for the current user's own messages.
			if (fromUid == AppUtils.getCurrentUid()) {
				fromUsername = context.getString(R.string.baba_grpchat_me);
			}
			// A null name adds neither the name nor the colon.
			if (fromUsername != null) {
				LanguageManager lm = LanguageManager.getInstance();
				if (lm.getCurrentLanguage().equals("ar")) {
					if (mentioned || AppUtils.isLatinText(fromUsername)) {
						prefix.append(fromUsername);
						prefix.append(": ");
					} else {
					    prefix.append(": ");
					    prefix.append(fromUsername);
					}
				} else {
					prefix.append(fromUsername);
					prefix.append(": ");
				}
			}
		} else if (session.getSessionType() == 301 && session.getContentType() != 100) {
			String publicAccountsName = "";
			if (fromUid == AppUtils.getCurrentUid()) {
				publicAccountsName = context.getString(R.string.baba_grpchat_me);
			} else {
				PublicAccountModel publicAccount = PublicAccountHelper.getPublicAccount(session.getUid());
				if (publicAccount == null) {
					publicAccountsName = "";
				} else {
					publicAccountsName = publicAccount.getName();
				}
			}
			if (publicAccountsName != null) {
				LanguageManager lm = LanguageManager.getInstance();
				if (lm.getCurrentLanguage().equals("ar")) {
					if (mentioned || AppUtils.isLatinText(publicAccountsName)) {
						prefix.append(publicAccountsName);
						prefix.append(": ");
					} else {
					    prefix.append(": ");
					    prefix.append(publicAccountsName);
					}
				} else {
					prefix.append(publicAccountsName);
					prefix.append(": ");
				}
			}
		}
		groupUserPre.setTextColor(groupUserPre.getResources().getColor(R.color.color_009bdf));
	    // The mention label's length goes with the text; it is 0 when the row is not mentioned.
	    EmojiManager.setEmojiTextLimited(groupUserPre, prefix.toString(), mentionText.length());
	}

	

	/**
	 * Registers every child id that bindView reads with the ViewCache once per inflated view, so
	 * later binds can fetch them by id.
	 */
	@Override
	public View createView(Context context, ViewCache vcache, int position,
			ViewGroup parent) {
		View view = super.createView(context, vcache, position, parent);
		vcache.setViewFor(view, R.id.list_recent_item_layout);
		vcache.setViewFor(view, R.id.user_avatar);
		vcache.setViewFor(view, R.id.user_name);
		vcache.setViewFor(view, R.id.last_msg_time);
		vcache.setViewFor(view, R.id.last_msg_content);
		vcache.setViewFor(view, R.id.radio_icon);
		vcache.setViewFor(view, R.id.status);

		vcache.setViewFor(view, R.id.chats_unread);
		vcache.setViewFor(view, R.id.chats_mute);
		vcache.setViewFor(view, R.id.groupchat_user_pre);
		vcache.setViewFor(view, R.id.chats_arrow_icon);
		vcache.setViewFor(view, R.id.group_flag);
		return view;
	}

	/**
	 * create item background
	 */
	private Drawable createBackground() {
		// Selected and pressed states share the pressed drawable, and the enabled-only entry gives
		// the pinned row's normal look. StateListDrawable uses the first entry that matches, so
		// the plain enabled entry must stay after the more specific ones or it would hide them.
		StateListDrawable dr = new StateListDrawable();
		dr.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled },
				context.getResources().getDrawable(R.xml.list_item_bg_pressed));
		dr.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				context.getResources().getDrawable(R.xml.list_item_bg_pressed));
		dr.addState(new int[] { android.R.attr.state_enabled },
				context.getResources().getDrawable(R.xml.list_item_always_on_top_normal));
		return dr;
	}

	/**
	 * Handles a tap. A group call row with a decoded voipMessage enters that call. Type 301 opens
	 * the main tab on fragment 16 and type 102 opens navigator page 221. Every other row opens the
	 * chat through CallUtil with the contact type.
	 */
	@Override
	public void onAttach(Context context) {
        if (session.getSessionType() == 1) {
	        GroupModel group = GroupFacade.getGroup(session.getUid());
	        // voipMessage is set only after a bind has decoded a 508 preview; before that, the tap
	        // falls through to the ordinary chat.
	        if(null!=group&&group.isVoipGroup()&&null!=voipMessage){
            	NotificationHelper.getInstance().clearGroupVoipCounts();
                GroupCallManager.getInstance().enterGroupCall(session.getUid(), voipMessage.getRoomId(), voipMessage.isMissCall(),voipMessage.getRoomState());
                return;
            }
        }

		//Launch TabActivity
		if (session.getSessionType() == 301) {
			
			Intent intent = new Intent();
            intent.setClass(context, MainTabActivity.class);
            intent.putExtra("key_fragment", 16);
            MainTabActivity.launch(context, intent);
			return;
			
		} else if (102 == session.getSessionType() ){
		    MainTabNavigator.open(context, 221);
		    return;
		} 

		
		CallUtil.openChatSessionOfType(context, String.valueOf(sessionId), contactInfo.getType());
		
		// The action is recorded only for session id 10000, after the chat has been opened.
		if (session.getSessionId().equals("10000")) {
			UserActionTracker.recordAction(UserActionTracker.ACTION_2001);
		} 
	}
	
	/**
	 * Long-press handler: builds the action sheet from contact type, membership, mute state and
	 * group call state, shows it, and always returns true.
	 */
	@Override
	public boolean canShow(final Context context) {
		ActionSheet sheet = ActionSheetFactory.create(context);
		sheet.setTitle(EmojiManager.toEmojiSpannable(contactInfo.getName(), 32));
		// Each item uses its string resource as both label and id, and optionClickListener
		// switches on that id.
		sheet.setListener(optionClickListener);
		
		if (contactInfo.getType() == 0) {
			// Viewing the contact is offered for every user row except ids 10000, 10001 and the
			// current user.
			if (contactInfo.getId() != 10000L
					&& contactInfo.getId() != 10001L
					&& contactInfo.getId() != LoginedUserManager.getCurrentUser().getUserId()) {
				sheet.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
			}
			
		} else if (contactInfo.getType() == 1) {
			if (!contactInfo.isVoipGroup()) {
				sheet.addItem(R.string.baba_group_groupinfo, R.string.baba_group_groupinfo);
				
				if (contactInfo.isMeInGroup()) {
					if (UserPrefs.isGroupFavourite(session.getUid())) {
						sheet.addItem(R.string.baba_contacts_grpchat_dltfromcontacts, R.string.baba_contacts_grpchat_dltfromcontacts);
					} else {
						sheet.addItem(R.string.baba_contacts_grpchat_savetocontacts, R.string.baba_contacts_grpchat_savetocontacts);
					}
				}
			}
		}
		
		GroupModel group = GroupFacade.getGroup(session.getUid());
		
		// Mute toggles appear for rows that are not group calls when the uid has no cached group
		// or the user is still a member.
		if (!contactInfo.isVoipGroup() && (group == null || group.isMeInGroup())) {
			if (SilentUserHelper.isSilentUser(contactInfo.getId(), session.getSessionType())) {
				sheet.addItem(R.string.baba_chats_cancelmute, R.string.baba_chats_cancelmute);
			} else {
				sheet.addItem(R.string.baba_common_mutenotify, R.string.baba_common_mutenotify);
			}
		}
		
		if (!contactInfo.isVoipGroup()) {
			sheet.addItem(R.string.chats_settings_clear_chat_history, R.string.chats_settings_clear_chat_history);
			sheet.addItem(R.string.baba_session_deletechat, R.string.baba_session_deletechat);
	   }else {
		    // Group call rows offer hang-up when CallStateManager.getGroupCallDuration() equals
		    // this uid and join otherwise for an active room (state 1), restart for an ended room
		    // (state 0), and delete in every case.
		    if(null != voipMessage
					&& voipMessage.getRoomState()==1){
		    	if(CallStateManager.getInstance().getGroupCallDuration() == session.getUid()) {
					sheet.addItem(R.string.baba_grpcall_hangup, R.string.baba_grpcall_hangup);
				}else {
					sheet.addItem(R.string.baba_grpcall_joinong, R.string.baba_grpcall_joinong);
				}
		    } else if(null != voipMessage
					&& voipMessage.getRoomState()==0) {
		    	sheet.addItem(R.string.baba_grpcall_restart_title, R.string.baba_grpcall_restart_title);
		    }
		    sheet.addItem(R.string.baba_android_grpcall_dlt, R.string.baba_android_grpcall_dlt);
	   }

		// A member of a social group they created gets the delete option; any other member gets
		// exit.
		if (contactInfo.getType() == 1
				&& contactInfo.isMeInGroup()) {
			if(contactInfo.getGroup().isSocialGroup() && contactInfo.getGroup().isMeCreator()){
				sheet.addItem(R.string.group_chat_delete_button, R.string.group_chat_delete_button);
			}else{
				sheet.addItem(R.string.exit_group, R.string.exit_group);
			}
		}
		sheet.show();
		return true;
	}
	
	/**
	 * Handles menu choices by resource id. Some cases cast the passed context to CocoBaseActivity,
	 * so the sheet has to be shown from such an activity.
	 */
	private ActionSheet.ActionSheetListener optionClickListener = new ActionSheet.ActionSheetListener() {
		@Override
		public void onItemClick(Context context, int item) {
			switch (item) {
			case R.string.chats_settings_clear_chat_history:
				showClearHistoryDialog(context);
				break;

			case R.string.baba_session_deletechat:
				showDeleteChatDialog(context);
				break;

			case R.string.chats_ontop_remove:
				SessionHelper.setSessionPinned(session.getSessionId(), session.getSessionType(), false);
				break;
				
			case R.string.chat_settings_alwaysontop:
				SessionHelper.setSessionPinned(session.getSessionId(), session.getSessionType(), true);
				break;

			// Opens group info through MainTabActivity with the contact id; it starts from the
			// item's stored context, not the one passed to the listener.
			case R.string.baba_group_groupinfo:
				Intent intent = new Intent();
                intent.putExtra("cocoIdIndex", contactInfo.getId());
                intent.setClass(SessionItem.this.context, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_GROUPINFO);
                SessionItem.this.context.startActivity(intent);
				break;

			// After the favorite request is sent, an invite prompt may follow when the config flag
			// is on.
			case R.string.baba_contacts_grpchat_savetocontacts:
				AccountRequestManager.getInstance().addGroupToFavorite(session.getUid());
				
				if (SomaConfigManager.getInstance().isTriggerAddGroupFavorites()) {
					InviteShareHelper.onInviteTriggered("add_group_favorites");
					InviteShareHelper.showInvitePromptIfDue(((CocoBaseActivity) context));
				}
				break;
				
			case R.string.baba_contacts_grpchat_dltfromcontacts:
				AccountRequestManager.getInstance().removeGroupFromFavorite(session.getUid());
				break;

			case R.string.baba_view_contact:
				CallUtil.openChatByCocoId(SessionItem.this.context, contactInfo.getId());
				break;

			case R.string.exit_group:
				if (!contactInfo.isVoipGroup()) {
					showExitGroupDialog(context);
				}
				break;
			// Mute goes by contact type: groups through GroupFacade, and users and type 2 rows
			// through the user flag.
			case R.string.baba_common_mutenotify:
				if (contactInfo.getType() == 1) {
					GroupFacade.setGroupSilent(contactInfo.getId(), true);
				} else if (contactInfo.getType() == 0 || contactInfo.getType() == 2) {
					UserDataManager.setUserFlag(contactInfo.getId(), true);
				} else if (102 == contactInfo.getType()) {
				    GroupNearbyUtils.setNotifyEnabled(true);
				}
				break;
				
			case R.string.baba_chats_cancelmute:
				if (contactInfo.getType() == 1) {
					GroupFacade.setGroupSilent(contactInfo.getId(), false);
				} else if (contactInfo.getType() == 0 || contactInfo.getType() == 2) {
					UserDataManager.setUserFlag(contactInfo.getId(), false);
				} else if (102 == contactInfo.getType()) {
				    GroupNearbyUtils.setNotifyEnabled(false);
				}
				break;

			case R.string.group_chat_delete_button:
				showDeleteGroupDialog(context);
				break;
			// After confirmation the call is ended only if the call state still matches this group
			// uid; it is marked as ended before the current call is left.
			case R.string.baba_grpcall_hangup:
				AlertDialogBuilder.create(SessionItem.this.context)
				.setTitle(R.string.baba_grpcall_hangup)
				.setMessage(R.string.baba_grpcall_endthiscall_msg)
				.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.baba_grpcall_endcall,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						long groupId = session.getUid();
						if(CallStateManager.getInstance().getGroupCallDuration() == groupId) {
						GroupCallManager.setVoipEnded(true,GroupCallManager.getInstance().getCallData(groupId));
						GroupCallManager.getInstance().leaveCurrentCall();
						}
					}
				}).build().show();
				break;
			// Joining is refused with a toast while any call is active; otherwise
			// startCallIfAllowed decides.
			case R.string.baba_grpcall_joinong:
				if(CallStateManager.getInstance().isInAnyCall()){
					((CocoBaseActivity) context).showShortToast(R.string.voip_during_call);
					return;
				}
				if(GroupCallDialogs.getInstance().startCallIfAllowed((CocoBaseActivity)SessionItem.this.context)){
					return;
				}
			break;
			case R.string.baba_grpcall_restart_title:
				if(CallStateManager.getInstance().isInAnyCall()){
					((CocoBaseActivity) context).showShortToast(R.string.voip_during_call);
					return;
				}
				if(GroupCallDialogs.getInstance().startCallIfAllowed((CocoBaseActivity) SessionItem.this.context)){
					return;
				}
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Built once with the first context passed in and reused after that; a request while the
	 * dialog is showing does nothing.
	 */
	private void showClearHistoryDialog(final Context context) {
		if (dialog == null || !dialog.isShowing()) {
			if (dialog == null) {
				dialog = AlertDialogBuilder.create(context)
				.setTitle(R.string.confirm_tag)
				.setMessage(R.string.remove_msg_confirm)
				.setPositiveButton(R.string.confirm_tag,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						SessionItem.this.dialog.dismiss();
						// The notification is cleared and the session emptied (its preview and
						// unread count, as the chat info page clears it) before the messages are
						// deleted.
						NotificationHelper.getInstance().clearSessionNotification(contactInfo.getId(),contactInfo.getType());
						SessionMessageUtil.clearSession(contactInfo.getId()+"", contactInfo.getType());
						// Type 102 clears the social group action cache instead of deleting
						// message rows.
						if(102 == session.getSessionType() ){
						    DaoManager.getInstance().getSocialGroupActionCache().clearActions();
						} else {
						    ChatMessageSender.deleteSessionMessages(contactInfo.getId() + "", contactInfo.getType());
	                    }
						((CocoBaseActivity) context).showShortToast(R.string.baba_chats_chatcleared);
						// The listener runs last, after storage and notifications have been
						// updated.
						if (listener != null) {
							listener.onSessionClear(session);
						}
					}
				}).setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						SessionItem.this.dialog.dismiss();
					}
				}).build();
			}

			dialog.show();
		}
	}
	
	/**
	 * Confirming only asks GroupRpcRequestService to dissolve the group; this method changes no
	 * local state itself.
	 */
	private void showDeleteGroupDialog(final Context context) {
		AlertDialogBuilder.create(context).setTitle(R.string.confirm_tag)
			      .setMessage(R.string.group_chat_delete_description)    
			      .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	GroupRpcRequestService.dissolveSocialGroup(contactInfo.getId());		            	
			            }
			        }).build().show();
	}
	
	/**
	 * Nothing happens on confirm when no user is logged in.
	 */
	private void showExitGroupDialog(final Context context) {
		AlertDialogBuilder.create(context).setTitle(R.string.confirm_tag)
        .setMessage(R.string.exit_group_confirm)    
        .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		        if(loginedUser != null){	                    
		        	GroupFacade.transferGroupOwner(contactInfo.getId(), loginedUser.getUserId());
		        }
            }
        }).build().show();
	}
	
	/**
	 * On confirm, the session row is removed first, then its messages (or the action cache for
	 * type 102), then its notification, and the listener is told last. The id is parsed with
	 * Long.parseLong, as in init.
	 */
	private void showDeleteChatDialog(final Context context) {
		AlertDialogBuilder.create(context).setTitle(R.string.confirm_tag)
        .setMessage(R.string.baba_session_deletechat_alert)    
        .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	SessionHelper.deleteSession(session.getSessionId(), session.getSessionType());
            	if (102 == session.getSessionType()) {
            	    DaoManager.getInstance().getSocialGroupActionCache().clearActions();
				} else {
				    ChatMessageSender.deleteSessionMessages(session.getSessionId(), session.getSessionType());
				}
            	NotificationHelper.getInstance().clearSessionNotification(Long.parseLong(session.getSessionId()),session.getSessionType());
            	if (listener != null) {
            		listener.onSessionDelete(session);
            	}
            }
        }).build().show();
	}

	

	/**
	 * Optional; clear and delete still run without a listener, and only the callback is skipped.
	 */
	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	@Override
	public SessionModel getSessionModel() {
		return session;
	}

	/* (non-Javadoc)
	 * @see com.braranor.cocovoice.activity.session.list.SessionItemBase#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		return R.layout.list_item_session;
	}

	/* (non-Javadoc)
	 * @see com.braranor.cocovoice.activity.session.list.SessionItemBase#matchesQuery(java.lang.String)
	 */
	@Override
	public boolean matchesQuery(String query) {
		// Every row matches any query, so filtering never hides a session.
		return true;
	}

	/**
	 * Told when the user clears this chat's history or deletes the chat from the row's menu.
	 */
	public static interface SessionListener {
		/**
		 * Called after the notification, the session and its messages were cleared, with the model
		 * the row still holds.
		 */
		void onSessionClear(SessionModel session);

		/**
		 * Called after the session, its messages and its notification were removed.
		 */
		void onSessionDelete(SessionModel session);
	}
}
