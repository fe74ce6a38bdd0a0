/*
 * Shows one call-log row in a list, for a one-to-one voice or video call, a walkie-talkie style
 * call or a group call. The constructor sorts the CallLogModel once through bindModel and keeps
 * the peer user or decoded blob; the avatar, icon, subtitle and actions all read that cached
 * state. bindView fills the recycled row views, onAttach runs the main tap action (place or resume
 * a call, offer a choice sheet, or join a group call), and canShow opens a second sheet for
 * viewing, blocking or removing the log. Choices from both sheets go through the shared
 * actionListener, and markRead clears the unread counter after a call is placed or joined.
 */
package com.braranor.cocovoice.activity.calllog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.GroupCallFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.BibiCallLogBlob;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.BibiCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogListItem extends BaseListItem {
   /**
    * Log tag for every AZusLog error written by this class; it is assigned in the static block at
    * the end.
    */
   private static final String TAG;
   /**
    * Built only for one-to-one logs that are not walkie-talkie logs, by decoding the model's blob
    * data; getCallIcon reads its duration, reject flag and RTC type from it.
    */
   private RtcChatMessage p2pCallMessage;
   /**
    * Set only when the log is a group call backed by a GroupCallLogModel; it supplies the group
    * id, room id, missed flag, room state and duration.
    */
   private GroupCallLogBlob groupCallBlob;
   /**
    * Set only for walkie-talkie logs whose model is a BibiCallLogModel; its isMissCall field picks
    * the missed walkie-talkie icon.
    */
   private BibiCallLogBlob bibiCallBlob;
   /**
    * Peer of a one-to-one log, resolved from the numeric call id; when the user is not cached it
    * is a placeholder holding only the id, and a fetch is requested.
    */
   private UserModel user;
   private CallLogModel callLog;
   private boolean p2pCall = false;
   private boolean bibiCall = false;
   /**
    * bindModel overwrites all three flags from the model inside the constructor, so these initial
    * values never reach any other method.
    */
   private boolean groupCall = true;
   /**
    * Set only by the keyword constructor. It swaps in the search avatar, hides the right-hand
    * area, turns on name highlighting and makes canShow return without a sheet.
    */
   private boolean fromSearch = false;
   private String searchKeyword = "";
   private Context context;
   /**
    * Refers to the same activity as context; the CocoBaseActivity type is what CallUtil.makeCall
    * and BibiTalkManager.startCall take.
    */
   private CocoBaseActivity host;
   /**
    * Shared by the sheets from onAttach and canShow. Each item is added with its string resource
    * as both label and id, so this switch keys on R.string ids.
    */
   private ActionSheet.ActionSheetListener actionListener = new ActionSheet.ActionSheetListener() {
      @Override
      public void onActionClick(Context context, int actionId) {
         switch(actionId) {
         case R.string.baba_ios_blockuser:
         case R.string.unblock_user:
            if (CallLogListItem.this.user != null) {
               // Block and unblock send the same local broadcast with the user id, so which way
               // the block state changes is not decided here.
               Intent i = new Intent("action_block_user");
               i.putExtra("extra_uid", CallLogListItem.this.user.getUserId());
               LocalBroadcastHelper.sendLocalBroadcast(i);
            }
            break;
         case R.string.baba_view_contact:
            if (CallLogListItem.this.user != null) {
               CallUtil.openChatByCocoId(CallLogListItem.this.context, CallLogListItem.this.user.getUserId());
            }
            break;
         case R.string.baba_calls_rmvfromcllog:
            // Removal is refused only while a call is active and this log is that call; the toast
            // depends on whether walkie-talkie mode is on.
            if (CallStateManager.getInstance().isInAnyCall() && CallLogListItem.this.isInCalling()) {
               if (CallStateManager.getInstance().isWalkieTalkActive()) {
                  CallUtil.showSemInModeToast();
               } else {
                  CallUtil.showVoipDuringCallToast();
               }
            } else {
               CallLogListItem.this.confirmDelete(context);
            }
            break;
         case R.string.send_videocall_title:
            // The last argument picks the media: 1 for the video item here and 0 for the voice
            // item below.
            CallUtil.makeCall(CallLogListItem.this.host, CallLogListItem.this.user.getUserId(), 1);
            CallLogListItem.this.markRead();
            break;
         case R.string.send_voicecall_title:
            CallUtil.makeCall(CallLogListItem.this.host, CallLogListItem.this.user.getUserId(), 0);
            CallLogListItem.this.markRead();
            break;
         case R.string.sem_name:
            // Starts a walkie-talkie call with the source string "calllog", then clears the unread
            // counter like the other call actions.
            BibiTalkManager.startCall(CallLogListItem.this.host, CallLogListItem.this.user.getUserId(), "calllog");
            CallLogListItem.this.markRead();
         }

      }
   };

   /**
    * Binds the model at once, so the type flags, user and blobs are fixed at construction. The
    * name, unread count and in-call state are still read from the model each time.
    */
   public CallLogListItem(CallLogModel callLog, CocoBaseActivity host) {
      this.callLog = callLog;
      this.context = host;
      this.host = host;
      this.bindModel(callLog);
   }

   /**
    * Marks the item as a search result even for an empty keyword; bindView then shows the plain
    * name, because highlighting needs a non-empty keyword.
    */
   public CallLogListItem(CallLogModel callLog, CocoBaseActivity host, String keyword) {
      this(callLog, host);
      this.fromSearch = true;
      this.searchKeyword = keyword;
   }

   @Override
   public View createView(Context context, ViewCache viewCache, int viewType, ViewGroup root) {
      View view = super.createView(context, viewCache, viewType, root);
      viewCache.setViewFor(view, R.id.list_recent_item_layout);
      viewCache.setViewFor(view, R.id.user_avatar);
      viewCache.setViewFor(view, R.id.user_avatar_search);
      viewCache.setViewFor(view, R.id.user_name);
      viewCache.setViewFor(view, R.id.item_content);
      viewCache.setViewFor(view, R.id.item_call_type);
      viewCache.setViewFor(view, R.id.item_calllog_detail);
      viewCache.setViewFor(view, R.id.item_calllog_right);
      viewCache.setViewFor(view, R.id.item_calllog_detail);
      viewCache.setViewFor(view, R.id.item_calllog_unread);
      viewCache.setViewFor(view, R.id.item_video_type);
      viewCache.setViewFor(view, R.id.contact_bottom_divider);
      return view;
   }

   @Override
   public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
      // The row is left unbound and only logged when there is no model, or when nothing could be
      // derived from it, as with a group log that is not a GroupCallLogModel.
      if (this.callLog == null) {
         AZusLog.e(TAG, "callLog is null");
      } else if (this.user == null && this.p2pCallMessage == null && this.groupCallBlob == null && this.bibiCallBlob == null) {
         AZusLog.e(TAG, "user  p2pCallInfo and groupCallInfo is invalid");
      } else {
         View line = viewCache.getView2(R.id.list_recent_item_layout);
         ContactAvatarWidget logo = (ContactAvatarWidget)viewCache.getView2(R.id.user_avatar);
         ContactAvatarWidget logo_search = (ContactAvatarWidget)viewCache.getView2(R.id.user_avatar_search);
         TextView userName = (TextView)viewCache.getView2(R.id.user_name);
         TextView itemContent = (TextView)viewCache.getView2(R.id.item_content);
         ImageView ivDetail = (ImageView)viewCache.getView2(R.id.item_calllog_detail);
         TextView unReadCount = (TextView)viewCache.getView2(R.id.item_calllog_unread);
         ImageView callType = (ImageView)viewCache.getView2(R.id.item_call_type);
         ImageView callVideoType = (ImageView)viewCache.getView2(R.id.item_video_type);
         View calllog_right = viewCache.getView2(R.id.item_calllog_right);
         // Views are recycled, so the background and every visibility below are set again on each
         // bind.
         line.setBackgroundResource(R.drawable.list_item_background);
         // Visibility codes are 0 visible, 8 gone and 4 invisible. Search rows use their own
         // avatar and keep the right-hand area's space but hide it, so its click target cannot be
         // seen.
         if (this.fromSearch) {
            logo_search.setVisibility(0);
            this.loadAvatar(logo_search);
            logo.setVisibility(8);
            calllog_right.setVisibility(4);
         } else {
            logo.setVisibility(0);
            this.loadAvatar(logo);
            logo_search.setVisibility(8);
         }

         AppUtils.applyFont(userName);
         userName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
         userName.setTextColor(this.context.getResources().getColor(R.color.text_black));
         if (this.fromSearch && !TextUtils.isEmpty(this.searchKeyword)) {
            userName.setText(SearchHighlighter.highlightMatches(this.searchKeyword, userName, this.getDisplayName()));
         } else {
            EmojiManager.setEmojiText(userName, this.getDisplayName());
         }

         // The group badge shows only for group calls; the image is set either way.
         callVideoType.setVisibility(this.isGroupCall() ? 0 : 8);
         callVideoType.setImageResource(R.drawable.ic_group);
         View bottomDivider = viewCache.getView2(R.id.contact_bottom_divider);
         if (bottomDivider != null) {
            // When getVisible is false the divider is hidden but still takes its space.
            bottomDivider.setVisibility(this.getVisible() ? 0 : 4);
         }

         itemContent.setText(this.getSubtitle());
         // During an ongoing call the subtitle turns green and the direction icon is removed.
         itemContent.setTextColor(this.context.getResources().getColor(this.isInCalling() ? R.color.color_4cd964 : R.color.color_7e7e7e));
         callType.setImageResource(this.getCallIcon());
         callType.setVisibility(this.isInCalling() ? 8 : 0);
         ivDetail.setVisibility(0);
         // An unread count above zero replaces the detail arrow; a count of 3 shows "3" and hides
         // ivDetail, and 0 or less hides the badge.
         int unReadCountCount = this.callLog.getUnreadCount();
         boolean hasUnRead = unReadCountCount > 0;
         if (hasUnRead) {
            unReadCount.setText("" + unReadCountCount);
            unReadCount.setVisibility(0);
            ivDetail.setVisibility(8);
         } else {
            unReadCount.setVisibility(8);
            ivDetail.setVisibility(0);
         }

         // The listener is set on every bind so a recycled view acts for this item. One-to-one
         // logs open the call detail and clear unread; any other log tries to join a group call.
         calllog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (CallLogListItem.this.isP2pCall()) {
                  CallLogListItem.this.openContact();
                  CallLogListItem.this.markRead();
               } else {
                  CallLogListItem.this.joinGroupCall();
               }

            }
         });
      }
   }

   /**
    * Clears unread by call id, and skips the helper call when nothing is unread.
    */
   private void markRead() {
      if (this.callLog.getUnreadCount() > 0) {
         CallLogHelper.clearUnread(this.callLog.getCallId());
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Decision tree for a tap. A blocked peer gets a sheet offering only unblock. During a VoIP
      // call, tapping another log shows a toast and tapping the ongoing one resumes it. A peer
      // that is not a Baba user gets a voice call straight away. Otherwise a sheet offers voice,
      // video when the device can do video, and walkie-talkie.
      if (this.isP2pCall()) {
         // A one-to-one log whose call id did not parse has no user, so the tap does nothing.
         if (this.user == null) {
            return;
         }
         if (!BlockListHelper.isBlocked(this.user.getUserId())) {
            if (CallStateManager.getInstance().isInVoipCall()) {
               if (!this.isInCalling()) {
                  CallUtil.showVoipDuringCallToast();
               } else {
                  // -1: go back to the call already in progress
                  CallUtil.makeCall(this.host, this.user.getUserId(), -1);
               }
            } else if (!UserDataManager.isBabaUser(this.user.getUserId())) {
               CallUtil.makeCall(this.host, this.user.getUserId(), 0);
            } else {
               ActionSheet actionSheet = ActionSheetFactory.create(context);
               actionSheet.setTitle(EmojiManager.toEmojiSpannable(this.getDisplayName(), 32));
               actionSheet.setListener(this.actionListener);
               actionSheet.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
               if (VoipManager.isVideoCapable()) {
                  actionSheet.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
               }

               actionSheet.addItem(R.string.sem_name, R.string.sem_name);
               actionSheet.show();
            }
         } else {
            ActionSheet actionSheet = ActionSheetFactory.create(context);
            actionSheet.setTitle(EmojiManager.toEmojiSpannable(this.getDisplayName(), 32));
            actionSheet.setListener(this.actionListener);
            actionSheet.addItem(R.string.unblock_user, R.string.unblock_user);
            actionSheet.show();
         }
      } else if (this.isGroupCall()) {
         // Group logs go straight to joining; logs that are neither one-to-one nor group ignore
         // the tap.
         this.joinGroupCall();
      }

   }

   /**
    * The group missed-call counts are cleared even when joining is refused. Joining is allowed when no
    * call is active, or when this log's own call is the ongoing one.
    */
   private void joinGroupCall() {
      NotificationHelper.getInstance().clearGroupVoipCounts();
      if (!CallStateManager.getInstance().isInAnyCall() || this.isInCalling()) {
         // Passes the blob's missed flag and room state through; unread is cleared only after the
         // group call is entered.
         GroupCallManager.getInstance().enterGroupCall(this.groupCallBlob.getGid(), this.groupCallBlob.getRoomId(), this.groupCallBlob.isMissCall(), this.groupCallBlob.getRoomState());
         this.markRead();
      } else {
         CallUtil.showVoipDuringCallToast();
      }
   }

   @Override
   public boolean canShow(Context context) {
      // Both branches return true. Search rows show no sheet; other rows offer view contact and
      // block or unblock for one-to-one logs with a user, and removal for every log.
      if (this.fromSearch) {
         return true;
      } else {
         ActionSheet actionSheet = ActionSheetFactory.create(context);
         actionSheet.setTitle(EmojiManager.toEmojiSpannable(this.getDisplayName(), 32));
         actionSheet.setListener(this.actionListener);
         if (this.isP2pCall() && this.user != null) {
            actionSheet.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
            if (!BlockListHelper.isBlocked(this.user.getUserId())) {
               actionSheet.addItem(R.string.baba_ios_blockuser, R.string.baba_ios_blockuser);
            } else {
               actionSheet.addItem(R.string.unblock_user, R.string.unblock_user);
            }
         }

         actionSheet.addItem(R.string.baba_calls_rmvfromcllog, R.string.baba_calls_rmvfromcllog);
         actionSheet.show();
         return true;
      }
   }

   private void confirmDelete(Context context) {
      // The Cancel listener's body is empty; all deletion work is in the Delete handler.
      AlertDialogBuilder.create(context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_calls_dltlog_alert).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
         }
      }).setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // A one-to-one log is removed by user id in three places: the call-log cache keyed by
            // the id string, the stored RTC messages (whose delete callback is ignored), and the
            // call-log DAO rows keyed by the same string.
            if (CallLogListItem.this.isP2pCall()) {
               if (CallLogListItem.this.user != null) {
                  CallLogHelper.deleteCallLog("" + CallLogListItem.this.user.getUserId());
                  ChatMessageSender.deleteRtcMessages(CallLogListItem.this.user.getUserId(), new DBOperateDeleteListener() {
                     @Override
                     public <T extends BaseModel> void onDeleteCallback(Class<T> tClass, int i) {
                     }
                  });
                  DaoManager.getInstance().getCallLogDao().deleteByNumber(String.valueOf(CallLogListItem.this.user.getUserId()));
               }
            } else if (CallLogListItem.this.isGroupCall() && CallLogListItem.this.groupCallBlob != null) {
               // A group log is removed by room id, and its group call session is then saved with
               // true and -1L for that group and room.
               CallLogHelper.deleteCallLog(CallLogListItem.this.groupCallBlob.getRoomId());
               GroupCallFacade.saveGroupCallSession(CallLogListItem.this.groupCallBlob.getGid(), CallLogListItem.this.groupCallBlob.getRoomId(), true, -1L);
            }

         }
      }).build().show();
   }

   /**
    * Opens MainTabActivity on the call-detail fragment for this user id; without a user nothing
    * happens.
    */
   private void openContact() {
      if (this.user != null) {
         Intent intent = new Intent(this.context, MainTabActivity.class);
         intent.putExtra("KEY_UID", this.user.getUserId());
         intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_CALLDETAIL);
         this.context.startActivity(intent);
      }
   }

   /**
    * Example: call id "12345" parses to 12345 and is looked up in the cache. A non-numeric id
    * throws, is logged, and leaves user null; an id of 0 or less also leaves user null. One-to-one
    * logs still get their blob, and group logs need a GroupCallLogModel to get one.
    */
   private void bindModel(CallLogModel callLog) {
      this.p2pCall = callLog.isP2pCall();
      this.bibiCall = callLog.isBibiCall();
      this.groupCall = callLog.isGroupCall();
      long uid;
      if (this.isP2pCall()) {
         try {
            uid = Long.parseLong(callLog.getCallId());
            if (uid > 0L) {
               this.user = UserDataManager.getUser(uid);
               if (this.user == null) {
                  this.user = new UserModel();
                  this.user.setUserId(uid);
                  UserDataManager.fetchUser(uid);
               }
            }
         } catch (Exception ex) {
            AZusLog.e(TAG, ex);
            AZusLog.e(TAG, "invalid getCallId :" + callLog.getCallId());
         }

         if (callLog.isBibiCall()) {
            if (callLog instanceof BibiCallLogModel) {
               this.bibiCallBlob = ((BibiCallLogModel)callLog).getBlobObj();
            }
         } else {
            this.p2pCallMessage = new RtcChatMessage();
            this.p2pCallMessage.setBlobdata(callLog.getBlobdata());
            this.p2pCallMessage.decodeBlob();
         }
      } else if (this.isGroupCall() && callLog instanceof GroupCallLogModel) {
         this.groupCallBlob = ((GroupCallLogModel)callLog).getBlobObj();
      }

   }

   private boolean isP2pCall() {
      return this.p2pCall;
   }

   private boolean isBibiCall() {
      return this.bibiCall;
   }

   private boolean isGroupCall() {
      return this.groupCall;
   }

   /**
    * The name comes from the model, not the user, so a placeholder user still shows the stored
    * name.
    */
   private String getDisplayName() {
      return this.callLog.getDisplayName();
   }

   /**
    * Missed status is worked out per type. Walkie-talkie logs use the blob flag. Other one-to-one
    * logs count as missed when the duration is negative and the call was not rejected: duration -1
    * with no reject is missed, while a rejected call shows the incoming icon. Group logs use their
    * blob flag.
    */
   private int getCallIcon() {
      if (this.callLog == null) {
         return R.drawable.icon_callincoming;
      } else {
         boolean isCaller = this.callLog.isCaller();
         boolean isMissCall = false;
         if (this.isP2pCall()) {
            if (this.bibiCall) {
               if (this.bibiCallBlob != null) {
                  isMissCall = this.bibiCallBlob.isMissCall;
               }
            } else if (this.p2pCallMessage != null && this.p2pCallMessage.getDuration() < 0 && !this.p2pCallMessage.isReject()) {
               isMissCall = true;
            }
         } else if (this.isGroupCall() && this.groupCallBlob != null) {
            isMissCall = this.groupCallBlob.isMissCall();
         }

         // Outgoing always wins over missed. Group is tested before one-to-one, and an RTC type of
         // 1 picks the video icons, any other the voice icons.
         if (this.isGroupCall()) {
            return isCaller ? R.drawable.ic_groupcall_outgoing : (isMissCall ? R.drawable.ic_groupcall_missed : R.drawable.ic_groupcall_incoming);
         } else if (this.isP2pCall()) {
            return this.bibiCall ? (isCaller ? R.drawable.ic_walkie_talkie_outgoing : (isMissCall ? R.drawable.ic_walkie_talkie_missed : R.drawable.ic_walkie_talkie_incoming)) : (this.p2pCallMessage.getRtcType() == 1 ? (isCaller ? R.drawable.ic_videocall_outgoing : (isMissCall ? R.drawable.ic_videocall_missed : R.drawable.ic_videocall_incoming)) : (isCaller ? R.drawable.ic_voicecall_outgoing : (isMissCall ? R.drawable.ic_voicecall_missed : R.drawable.ic_voicecall_incoming)));
         } else {
            return R.drawable.icon_callincoming;
         }
      }
   }

   /**
    * Example: a group log that is not ongoing, with duration 125, gives the formatted time, then "
    * , ", then the minutes string for 2. An ongoing call swaps the time for a bracketed label.
    * One-to-one logs that are not ongoing show only the time.
    */
   private String getSubtitle() {
      String time = this.formatTime(this.callLog.getMsgTime());
      if (this.isGroupCall() && this.groupCallBlob != null) {
         if (this.isInCalling()) {
            time = "[" + AppUtils.getString(R.string.baba_grpcall_ongoingcall) + "]";
         } else {
            String duration = this.formatDuration(this.groupCallBlob.getDuration());
            if (!TextUtils.isEmpty(duration)) {
               time = time + " , " + duration;
            }
         }
      } else if (this.isP2pCall() && this.isInCalling()) {
         if (this.isBibiCall()) {
            time = "[" + AppUtils.getString(R.string.sem_ongoing) + "]";
         } else {
            time = "[" + AppUtils.getString(R.string.baba_grpcall_ongoingcall) + "]";
         }
      }

      return time;
   }

   private boolean isInCalling() {
      return this.callLog.isInCalling();
   }

   /**
    * A value of 0 or less gives an empty string. 1 to 59 seconds use the seconds strings, with the
    * singular only for 1. From 60 up, whole minutes are truncated, so 119 gives 1 minute
    * (singular) and 125 gives 2.
    */
   private String formatDuration(long second) {
      String duration = "";
      if (second > 0L) {
         if (second < 60L) {
            boolean isOne = second <= 1L;
            duration = this.context.getString(isOne ? R.string.secret_photo_timer_second : R.string.secret_photo_timer_seconds, new Object[]{second});
         } else {
            int minute = (int)(second / 60L);
            boolean isOne = minute == 1;
            duration = this.context.getString(isOne ? R.string.nearby_minute : R.string.nearby_minutes, new Object[]{minute});
         }
      }

      return duration;
   }

   /**
    * Times are measured from the start of the current day by server time. A diff of 0 or more,
    * including future times, shows only the clock time. A diff of -82,800,000 (23 hours before
    * midnight) gives 3,600,000 when added to 86,400,000, so it shows "yesterday". The weekday
    * bound 518,400,000 is six days of 86,400,000 ms.
    */
   private String formatTime(long inMillis) {
      Locale locale = LanguageSettingHelper.getInstance().getTimeLocale();
      Date time = new Date(inMillis);
      Date today = AppUtils.getDayStart(new Date(SessionManager.getInstance().getServerTime()));
      // Uses the application context for the "yesterday" string rather than the row's activity.
      Context context = BabaApplication.getAppContext();
      long diff = time.getTime() - today.getTime();
      // The clock pattern follows the 24-hour setting, and the locale comes from the language
      // settings.
      String timeF = (new SimpleDateFormat(LastSeenUtil.is24HourFormat() ? "HH:mm" : "h:mm a", locale)).format(time);
      // Before today: yesterday, then weekday within six days, else the full date
      if (diff < 0L) {
         if (86400000L + diff >= 0L) {
            timeF = context.getString(com.norlanex.mdt.R.string.yesterday) + " " + timeF;
         } else if (-diff < 518400000L) {
            timeF = LastSeenUtil.getDayOfWeek(time) + " " + timeF;
         } else {
            timeF = (new SimpleDateFormat("yyyy-MM-dd", locale)).format(time) + " " + timeF;
         }
      }

      return timeF;
   }

   /**
    * One-to-one rows pass the user, which is null when the call id did not parse; group rows pass
    * the group blob; any other row leaves the avatar as it is.
    */
   public void loadAvatar(ContactAvatarWidget avatar) {
      if (this.isP2pCall()) {
         avatar.setUserOrGroup(this.user, null);
      } else if (this.isGroupCall()) {
         avatar.setGroupCallLog(this.groupCallBlob);
      }

   }

   @Override
   public int getLayoutId() {
      // Layout whose child ids createView registers with the ViewCache.
      return R.layout.list_item_calllog;
   }

   static {
      TAG = "b";
   }
}
