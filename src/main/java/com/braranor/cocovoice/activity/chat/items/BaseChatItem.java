/*
 * Base list row for one chat message. It keeps the message model and the shared action bundle.
 * creatItemView registers child views in the ListItemViewHolder and tags them with this item, so
 * that shared listeners from ChatItemActions can find the message. It also fills a quoted-reply
 * strip from the message's RelateMsgPB. drawItemView then refreshes the time, the sender name and
 * avatar for received group messages, and the delivery icon for sent ones, all derived from the
 * numeric status. Selection mode and press state stay in sync through the holder from
 * getHolderForPartRefresh, and subclasses adjust behavior through protected hooks such as
 * isDefaultStyle and needWhiteStatusIcon.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.CacheBaseListItemData;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ChatItemLinearLayout;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseChatItem extends CacheBaseListItemData {

    /**
     * Message this row renders. Getters, status checks and drawItemView all read it, so replacing
     * it via setMessageDBInfo changes what the next draw shows.
     */
    protected ChatMessageModel m_msgInfo;
    /**
     * Shared listener and control bundle. creatItemView pulls its click listeners from here, and
     * selection and invalid-chat checks go through its getControl().
     */
    protected ChatItemActions m_actions;
    /**
     * Computed once in the constructor and left unchanged by setMessageDBInfo, while
     * isRecvMessage() re-evaluates the current message. Each sent-status check below returns false
     * while this is true.
     */
    protected boolean isRevItem;

    //menu constants
    public static final int MENU_REPLY = 1;
    public static final int MENU_DELETE = 2;
    public static final int MENU_COPY = 3;
    public static final int MENU_FORWARD = 4;
    public static final int MENU_SAVE_GIF = 5;
    public static final int MENU_SAVETO_SOMAFOLDER = 6;
    public static final int MENU_SHARETO_MOMENTS = 7;
    public static final int MENU_DOWNLOAD_STICKER = 8;
    public static final int MENU_CALL = 9;
    public static final int MENU_CANCEL = 10;
    public static final int MENU_MORE = 11;


    public BaseChatItem(ChatMessageModel msgInfo, ChatItemActions actions){
        m_msgInfo = msgInfo;
        m_actions = actions;
        isRevItem = ChatUtil.isRecvMessage(m_msgInfo);
    }

    public ChatMessageModel getMessageDBInfo(){
        return m_msgInfo;
    }

    public void setMessageDBInfo(ChatMessageModel m_msgInfo) {
        this.m_msgInfo = m_msgInfo;
    }

    /**
     * No-op hooks, so calling them on any item is harmless; an override supplies the progress
     * rendering.
     */
    public void updateProgress(ChatMessageModel msginfo) { }

    public void updateUploadProgress() { }

    /**
     * Position assigned by callers through setPos; this class only stores it.
     */
    private int pos;

    public int getPos(){
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getFromId(){
        return m_msgInfo.getFromuid();
    }

    public long getMsgRowId(){
        return m_msgInfo.getRowid();
    }

    public boolean isRecvMessage(){
        return ChatUtil.isRecvMessage(m_msgInfo);
    }

    /**
     * True only when the from-type is 3; nothing else in this class reads it.
     */
    public boolean isSelfNotifyMessage(){
        return 3 == m_msgInfo.getFromtype();
    }

	/**
	 * Received items never count as sending. For sent items only status 1 does, and it is also one
	 * of the two statuses drawItemView treats as pending in group chats.
	 */
	public boolean isSending() {
		if (!isRevItem) {
			return 1 == m_msgInfo.getStatus();
		}
		return false;
	}

	private boolean isSentStatus() {
		return !isRevItem && 2 == m_msgInfo.getStatus();
	}

	private boolean isDeliveredStatus() {
		return !isRevItem && 3 == m_msgInfo.getStatus();
	}

	private boolean isReadStatus() {
		return !isRevItem && 4 == m_msgInfo.getStatus();
	}

	/**
	 * Status 0 on a sent item; drawItemView makes the resend view visible only in this case.
	 */
	protected boolean isSendFailed() {
		return !isRevItem && m_msgInfo.getStatus() == 0;
	}

	/**
	 * Reply is allowed only when there is no action bundle or the chat is not invalid. Received
	 * items then always qualify; sent items qualify only when the status is neither 0 nor 1.
	 * Example: a sent message with status 2 returns true, one with status 1 returns false.
	 */
	protected boolean canReplyNow() {
		if (m_actions == null || !m_actions.getControl().isChatInvalid()) {
			if (isRevItem) {
				return true;
			} else if (m_msgInfo.getStatus() != 0 &&
				1 != m_msgInfo.getStatus()) {
				return true;
			}
		}
		return false;
	}

    @Override
	public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
		// Super supplies the row view; the code below registers children in the holder so
		// drawItemView can fetch them by id later.
		View view = super.creatItemView(context, viewHolder, position, parent);
        // When false, the content, status and avatar views are neither registered nor wired, but
        // the checkbox and reply strip below still are.
        if(isDefaultStyle()){
            View msgContent = view.findViewById(R.id.msgContent);
            View statusView = view.findViewById(R.id.iten_sent_status);
            View userAvatar = view.findViewById(R.id.userAvatar);
            viewHolder.set(R.id.msgContent, msgContent);
            viewHolder.set(view, R.id.username);
            viewHolder.set(view, R.id.iten_sent_status);
            viewHolder.set(view, R.id.send_progress);
            viewHolder.set(view, R.id.stamp_time);
            viewHolder.set(view, R.id.stamp_status);
            viewHolder.set(view, R.id.stamp_gstatus);
            viewHolder.set(R.id.userAvatar, userAvatar);

            if(msgContent != null){
                // Tagging with this item lets the shared listeners from m_actions recover which
                // message was tapped.
                msgContent.setTag(this);
                msgContent.setOnClickListener(m_actions.getMsgClick());
                msgContent.setOnLongClickListener(m_actions.getMsgLongClick());
                msgContent.setFocusable(true);
                // Applies the press state stored by setPressed, so a view built after that call
                // still matches it.
                msgContent.setPressed(pressed);
            }

            if(statusView != null){
                statusView.setTag(this);
                statusView.setOnClickListener(m_actions.getResendClick());
            }

            if(userAvatar != null){
                userAvatar.setTag(this);
                userAvatar.setOnClickListener(m_actions.getAvatarClick());
                // Long-click on the avatar is attached only when the hook allows it; an override
                // returning false leaves only the plain click.
                if(enableAvatarLongClick()){
                    userAvatar.setOnLongClickListener(m_actions.getAvatarLongClick());
                }
            }
        }
        viewHolder.set(view, R.id.chat_item_checkbox);
        viewHolder.set(view, R.id.reply_item_whole);
        View replyItemWhole = viewHolder.get(R.id.reply_item_whole);
        // Without a message there is no quote to read, so the reply strip keeps whatever
        // visibility the layout gave it.
        if(m_msgInfo == null){
            return view;
        }
        RelateMsgPB msgPb = m_msgInfo.getRelateMsgPB();
        // No quoted message: the strip is hidden, and the inner reply views are registered only
        // when a quote exists.
        if(msgPb == null){
            if(replyItemWhole != null){
                replyItemWhole.setVisibility(View.GONE);
            }
            return view;
        }
        viewHolder.set(view, R.id.reply_item_line);
        viewHolder.set(view, R.id.reply_item_img);
        viewHolder.set(view, R.id.reply_item_name);
        viewHolder.set(view, R.id.reply_item_desc);
        if(replyItemWhole != null){
            replyItemWhole.setTag(this);
            replyItemWhole.setOnClickListener(m_actions.getReplyItemClickListener());
            replyItemWhole.setVisibility(View.VISIBLE);
        }
        // Received items color the bar and the name with reply_item_color1; sent items keep the
        // layout's colors.
        if(isRevItem) {
            View viewLine = viewHolder.get(R.id.reply_item_line);
            if(viewLine != null){
                viewLine.setBackgroundResource(R.color.reply_item_color1);
            }
        }
        TextView nameTV = (TextView) viewHolder.get(R.id.reply_item_name);
        if(nameTV != null){
            EmojiFactory.setText(nameTV, getRelateSenderName(msgPb));
            if(isRevItem) {
                nameTV.setTextColor(replyItemColor);
            }
        }
        TextView descTV = (TextView) viewHolder.get(R.id.reply_item_desc);
        if(descTV != null){
            // The description is trimmed before emoji rendering; a type with no mapping gives a
            // null description.
            EmojiFactory.setText(descTV, HelperFunc.getTrimmedString(getRelateDescription(msgPb)));
        }
        ImageViewEx imageViewEx = (ImageViewEx) viewHolder.get(R.id.reply_item_img);
        if(imageViewEx != null){
            setRelateImage(imageViewEx, msgPb);
        }
        return view;
    }

    /**
     * Resolves the quoted sender's label: the localized "me" string for the logged-in user, a
     * public account name, or a user's name. Returns null when no user is logged in.
     */
    private CharSequence getRelateSenderName(RelateMsgPB msgPb) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return null;
        }
        if (msgPb.sender_uid == user.getUserId()) {
            return HelperFunc.getString(R.string.baba_grpchat_me);
        } else {
            String strId = String.valueOf(msgPb.sender_uid);
            // ids with 18 or more digits belong to public accounts
            if (strId.length() >= 18) {
                PublicAccountModel accountModel = PublicAccountHelper.getPlatformInfoById(msgPb.sender_uid);
                // An unknown public account falls back to the raw decimal id string.
                return accountModel != null ? accountModel.getName() : strId;
            }
            // An unknown user gets a fresh model holding only the id, so the name getters below
            // still have something to work from.
            UserModel userModel = UserHelper.getUserModel(msgPb.sender_uid);
            if (userModel == null) {
                userModel = new UserModel();
                userModel.setUserId(msgPb.sender_uid);
            }
            // Group tables use the notification name, the same getter drawItemView uses for
            // senders when the session type is 1.
            return (m_msgInfo.isFromGroupTable()) ? userModel.getNotificationName(true) : userModel.getDisplayName();
        }
    }

    /**
     * Maps the quoted message's type code to a short label. Most handled codes map to a fixed
     * string resource, and codes 2 and 25 return the quoted text itself. Codes 3 and 15 return the
     * GIF or Photo label depending on their image's gifimage flag, and any other code returns
     * null.
     */
    private static CharSequence getRelateDescription(RelateMsgPB msgPb) {
        int type = msgPb.relate_msg_type;
        String desc = null;
        switch (type) {
            case 33:
                desc = HelperFunc.getString(R.string.baba_chats_gif);
                break;
            case 28:
                desc = HelperFunc.getString(R.string.VIDEO);
                break;
            case 27:
                desc = HelperFunc.getString(R.string.send_location_title);
                break;
            case 18:
                desc = HelperFunc.getString(R.string.chats_descriptor_sticker);
                break;
            case 26:
            case 30:
                desc = HelperFunc.getString(R.string.baba_contact);
                break;
            case 19:
                desc = HelperFunc.getString(R.string.SHARESTICKER);
                break;
            case 1:
                desc = HelperFunc.getString(R.string.inbox_p2p_voice);
                break;
            case 17:
            case 22:
            case 24:
                desc = HelperFunc.getString(R.string.chats_descriptor_web_clip);
                break;
            case 2:
                desc = msgPb.p2p_txt;
                break;
            case 25:
                if (msgPb.grp_txt != null) {
                    desc = msgPb.grp_txt.text;
                }
                break;
            case 3:
                // gifimage is null-checked before being unboxed; null or false falls back to the
                // Photo label.
                if (msgPb.img != null && msgPb.img.gifimage != null && msgPb.img.gifimage) {
                    desc = HelperFunc.getString(R.string.baba_chats_gif);
                } else {
                    desc = HelperFunc.getString(R.string.Photo);
                }
                break;
            case 15:
                if (msgPb.org_img != null && msgPb.org_img.gifimage != null && msgPb.org_img.gifimage) {
                    desc = HelperFunc.getString(R.string.baba_chats_gif);
                } else {
                    desc = HelperFunc.getString(R.string.Photo);
                }
                break;
            case 34:
                desc = HelperFunc.getString(R.string.baba_common_music);
                break;
        }
        return desc;
    }

    /**
     * Shows a thumbnail for codes 17, 33, 3, 15 and 28 and hides the view for every other code.
     * Code 17 loads from the clip's URL, while the others decode thumbnail bytes carried in the
     * quote.
     */
    private static void setRelateImage(ImageViewEx imgView, RelateMsgPB msgPb) {
        int type = msgPb.relate_msg_type;
        switch (type) {
            case 17:
                imgView.setVisibility(View.VISIBLE);
                if (msgPb.clip != null) {
                    // A missing clip or empty URL leaves the view visible with whatever image it
                    // already holds.
                    if (!TextUtils.isEmpty(msgPb.clip.imgurl)) {
                        imgView.loadImage(msgPb.clip.imgurl);
                    }
                }
                break;
            case 33:
                imgView.setVisibility(View.VISIBLE);
                if (msgPb.gif != null) {
                    imgView.setImageBitmap(ImageUtil.createBitmapFromThumbBytes(msgPb.gif.thumb_bytes));
                }
                break;
            case 3:
                imgView.setVisibility(View.VISIBLE);
                if (msgPb.img != null) {
                    imgView.setImageBitmap(ImageUtil.createBitmapFromThumbBytes(msgPb.img.thumb_bytes));
                }
                break;
            case 15:
                imgView.setVisibility(View.VISIBLE);
                if (msgPb.org_img != null) {
                    imgView.setImageBitmap(ImageUtil.createBitmapFromThumbBytes(msgPb.org_img.thumb_bytes));
                    break;
                }
                // without an original image, fall back to the video thumbnail
            case 28:
                imgView.setVisibility(View.VISIBLE);
                if (msgPb.video != null) {
                    imgView.setImageBitmap(ImageUtil.createBitmapFromThumbBytes(msgPb.video.thumb_bytes));
                }
                break;
            default:
                imgView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Resolved once when the class is initialized, so the application context must exist before
     * any chat item class is loaded.
     */
    private static final int replyItemColor = BabaApplication.getAppContext().getResources().
        getColor(R.color.reply_item_color1);

	/**
	 * Hook that gates the avatar long-click listener in creatItemView.
	 */
	protected boolean enableAvatarLongClick(){
        return true;
    }

	/**
	 * Hook that decides whether creatItemView wires the standard content, status and avatar views.
	 */
	protected boolean isDefaultStyle(){
        return true;
    }

    /**
     * Avatar preview URL of the sender, or null when the message or the user model is missing.
     */
    protected String getAvatarUrl(){
        String avatarUrl = null;
        if(m_msgInfo != null){
            UserModel userModel = UserHelper.getUserModel(m_msgInfo.getFromuid());
            if(userModel != null){
                avatarUrl = userModel.getAvatarPrevUrl();
            }
        }
        return avatarUrl;
    }

   /**
    * Session type 0 yields the display name and 1 the notification name; any other type, or an
    * unknown sender, yields null.
    */
   protected String getDisplayName(){
       String displayName = null;
       if(m_msgInfo != null){
           UserModel userModel = UserHelper.getUserModel(m_msgInfo.getFromuid());
           if(userModel != null){
               if(m_msgInfo.getSessionType() == 0){
                   displayName = userModel.getDisplayName();
               } else if(m_msgInfo.getSessionType() == 1){
                   displayName = userModel.getNotificationName(true);
               }
           }
       }
       return displayName;
   }

    /**
     * Mirrors the control's select mode into the row layout and sets the checkbox. The checkbox is
     * hidden outside select mode; inside it shows checked or unchecked according to whether this
     * row id is selected. The cast requires the row view to be a ChatItemLinearLayout.
     */
    protected void updateSelectViewLayout(View view, ListItemViewHolder viewHolder)
    {
        if (m_actions!=null){
            ((ChatItemLinearLayout)view).setSelectMode(m_actions.getControl().isSelectMode());
        }
        ImageView select = (ImageView)viewHolder.get(R.id.chat_item_checkbox);
        if (select!=null){
            if (m_actions!=null && m_actions.getControl().isSelectMode()){
                if (m_actions.getControl().isInSelectItems(m_msgInfo.getRowid()))
                    select.setImageResource(R.drawable.checkbox_general_checked);
                else
                    select.setImageResource(R.drawable.checkbox_general_unchecked);
                select.setVisibility(View.VISIBLE);
            }else{
                select.setVisibility(View.GONE);
            }
        }
    }

     @Override
     public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {
        // Selection state is refreshed first, so every redraw reflects the current select mode.
        updateSelectViewLayout(view, viewHolder);
        TextView timeLabel = (TextView) viewHolder.get(R.id.stamp_time);
        if(timeLabel != null){
            timeLabel.setText(getTimeStamp(m_msgInfo.getDisplaytime()));
        }
        // Received items show name and avatar only in group chats; sent items get status
        // indicators instead.
        if(isRevItem){
            //update username and user avatar if group message
            if(m_msgInfo.isFromGroupTable()){
                TextView nameLabel = (TextView) viewHolder.get(R.id.username);
                if(nameLabel != null){
                    nameLabel.setVisibility(View.VISIBLE);
                    EmojiFactory.setText(nameLabel, getDisplayName());
                }
                ContactAvatarWidget userAvatar = (ContactAvatarWidget) viewHolder.get(R.id.userAvatar);
                if(userAvatar != null){
                    userAvatar.setVisibility(View.VISIBLE);
                    // Re-tagged on each draw so the avatar listener resolves to this item.
                    userAvatar.setTag(this);
                    userAvatar.setUserOrGroup(UserHelper.getUserModel(m_msgInfo.getFromuid()), null);
                }
            }
        }else{
            //update send status
            ImageView statusView = (ImageView)viewHolder.get(R.id.iten_sent_status);
            if(statusView != null){
                // INVISIBLE rather than GONE keeps the view's space reserved whether or not the
                // send failed.
                statusView.setVisibility(isSendFailed() ? View.VISIBLE : View.INVISIBLE);
            }
            if(m_msgInfo.isFromGroupTable()){
                ImageView selfStatus = (ImageView) viewHolder.get(R.id.stamp_status);
                if(selfStatus != null){
                    selfStatus.setVisibility(View.GONE);
                }

                ImageView selfGStatus = (ImageView) viewHolder.get(R.id.stamp_gstatus);
                if(selfGStatus != null){
                    // Statuses 0 and 1 count as pending here, so the sending icon replaces the
                    // time label. A failed send (0) still shows this icon; its failure is
                    // signalled separately by iten_sent_status above.
                    if(m_msgInfo.getStatus() == 1 || m_msgInfo.getStatus() == 0 ){
                        if(selfGStatus != null){
                            selfGStatus.setImageResource((needWhiteStatusIcon() ? R.drawable.icon_sending : R.drawable.icon_sending_session));
                            selfGStatus.setVisibility(View.VISIBLE);
                        }
                        if(timeLabel != null){
                            timeLabel.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        if(selfGStatus != null){
                            selfGStatus.setVisibility(View.GONE);
                        }
                        if(timeLabel != null){
                            timeLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                ImageView selfStatus = (ImageView) viewHolder.get(R.id.stamp_status);
                updateStampStatus(selfStatus);
            }
        }
    }

    /**
     * VoIP-table messages hide the icon. Otherwise statuses 2, 3 and 4 pick the sent, delivered
     * and read icons, and anything else, including 0 and 1, shows the sending icon. The read icon
     * has no alternate variant.
     */
    private void updateStampStatus(ImageView statusView){
       if(statusView == null){
           return;
       }
        if(m_msgInfo.isFromVoipTables()){
            statusView.setVisibility(View.GONE);
        }else{
            statusView.setVisibility(View.VISIBLE);

            if (isSentStatus()) {
                statusView.setImageResource((needWhiteStatusIcon() ? R.drawable.icon_pic_sent : R.drawable.icon_sent));
            } else if (isDeliveredStatus()) {
                statusView.setImageResource((needWhiteStatusIcon() ? R.drawable.icon_pic_delivered : R.drawable.icon_delivered));
            } else if (isReadStatus()) {
            	statusView.setImageResource(R.drawable.icon_read);
            } else {
                statusView.setImageResource((needWhiteStatusIcon() ? R.drawable.icon_sending : R.drawable.icon_sending_session));
            }
        }
    }

    /**
     * False here; an override returning true switches the sent, delivered and sending icons to
     * their pic variants.
     */
    protected boolean needWhiteStatusIcon(){
       return false;
    }

    /**
     * 将时间戳转化成HH:mm或h:mm a
     */
    public static String getTimeStamp(long timeStamp) {
        // Example: 14:05 local time formats as "14:05" in 24-hour mode and as "2:05 PM" otherwise,
        // with the am/pm text taken from the configured time locale. A new formatter is built on
        // each call.
        Date date = new Date(timeStamp);
        String pattern=LastSeenTimeManager.isFormat24()?"HH:mm":"h:mm a";
        SimpleDateFormat format = new SimpleDateFormat(pattern, LanguageSettingHelper.getInstance().getTimeLocale());
        return format.format(date);
     }

    public void showUserInfo(Context context){
        ChatUtil.showUserInfo(context, m_msgInfo.getFromuid());
    }

    //when long click menu
    public void updateMenu(ICocoContextMenu menu){
    }

    /**
     * when single click, do the default action
     * @param context
     */
    public void doClickAction(Context context){
    }

    /**
     * Free-form string set by callers; this class only stores it.
     */
    private String dataString;
    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    /**
     * Flag set from outside marking the row as a merged sub-item; this class only stores it.
     */
    private boolean subMergedUi;

    public boolean isSubMergedUi() {
        return subMergedUi;
    }

    public void setSubMergedUi(boolean subMergedUi) {
        this.subMergedUi = subMergedUi;
    }

   	/**
   	 * True here; an override can return false to opt the item out of merging.
   	 */
   	public boolean hasMergeAbility() {
   		return true;
   	}

   	public boolean isCocoTeam(ChatMessageModel info){
   		// True only for a P2P-table message whose sender id equals 10000; null returns false.
   		if (info!=null&&info.isFromP2PTable()&&info.getFromuid()==10000){
   			return true;
   		}
   		return false;
   	}

   	@Override
	public void onItemClick(Context context) {
        // Acts only in select mode; otherwise a click does nothing at this level.
        if(m_actions != null && m_actions.getControl().isSelectMode()) {
        	ListItemViewHolder viewHolder = getHolderForPartRefresh();
            if (viewHolder != null) {
                ImageView select = (ImageView)viewHolder.get(R.id.chat_item_checkbox);
                if (select != null) {
                    // The toggle goes to the control first, and then the checkbox is redrawn from
                    // the control's answer. If the holder or the checkbox is missing, the
                    // selection is not toggled at all.
                    m_actions.getControl().onItemSelectClick(m_msgInfo.getRowid());
                    if (m_actions.getControl().isInSelectItems(m_msgInfo.getRowid()))
                        select.setImageResource(R.drawable.checkbox_general_checked);
                    else
                        select.setImageResource(R.drawable.checkbox_general_unchecked);
                }
            }
       }
    }

    private boolean pressed;

	public void setPressed(final boolean pressed) {
        // Stored so creatItemView can apply it to a view built later.
        this.pressed = pressed;
        ListItemViewHolder viewHolder = getHolderForPartRefresh();
        if(viewHolder != null){
            final View contentView = viewHolder.get(R.id.msgContent);
            if(contentView != null){
			    // Posted to the view's message queue, so the press state changes on the UI thread
			    // after the current pass finishes.
			    contentView.post(new Runnable() {
				    @Override
				    public void run() {
					    contentView.setPressed(pressed);
				    }
			    });
            }
        }
	}

}
