/*
 * Renders one entry of the SNS notification list from a SnsMsgModel: the sender's avatar and name,
 * a like icon or comment text for comment messages, a thumbnail of the referenced topic, the time,
 * and a highlighted background while unread. creatItemView registers the child views in the
 * holder, and drawItemView fills them through private binders that all read the msg field. A click
 * reports the message to the callback and marks it read. A long click opens a one-entry menu that
 * deletes the message by event id and broadcasts the removed id once the database work finishes.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgActivity;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.SnsImageUtil;
import com.braranor.cocovoice.utils.TimeUtils;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.HashSet;
import java.util.Set;

public class SnsMsgListItem extends BaseListItemData {

	private static final String TAG = SnsMsgListItem.class
			.getSimpleName();

	/**
	 * Left null by the no-argument constructor until setMsg is called; drawItemView draws nothing
	 * while it is null.
	 */
	private SnsMsgModel msg;
	
	private MsgItemClickCallback itemClickCallback;
	
	/**
	 * Menu id for the clear entry, matched in the long-click switch.
	 */
	public static final int MENU_CLEAR = 0 ;
	
	public SnsMsgListItem() {}
	
	public SnsMsgListItem(SnsMsgModel msg, MsgItemClickCallback itemClickCallBack) {
		this.msg = msg;
		this.itemClickCallback = itemClickCallBack;
	}
	
	@Override
	public View creatItemView(Context ctx, ListItemViewHolder holder, int idx,
			ViewGroup parent) {
		
		View convertView = super.creatItemView(ctx, holder, idx,
				parent);
		holder.set(convertView, R.id.list_item_sns_msg_layout);
		holder.set(convertView, R.id.list_item_sns_msg_send_user_avatar);
		holder.set(convertView,
				R.id.list_item_sns_msg_send_user_name);

		holder.set(convertView,
				R.id.list_item_sns_msg_send_likeimg);
		holder.set(convertView,
				R.id.list_item_sns_msg_send_content_text);
		holder.set(convertView,
				R.id.list_item_sns_msg_send_time);
		holder.set(convertView,
				R.id.list_item_sns_msg_topic_thumb_img);
		holder.set(convertView,
				R.id.list_item_sns_msg_topic_thumb_txt);
		return convertView;
	}

	
	@Override
	public void drawItemView(ListItemViewHolder holder, int idx,
			View convertView, ViewGroup parent) {
		
		// With no message the recycled views keep whatever they showed before.
		if(msg != null){
			View layoutView = holder
					.get(R.id.list_item_sns_msg_layout);
			ContactAvatarWidget avatar = (ContactAvatarWidget) holder
					.get(R.id.list_item_sns_msg_send_user_avatar);
			TextView userNameText = (TextView) holder
					.get(R.id.list_item_sns_msg_send_user_name);
			TextView contentText = (TextView) holder
					.get(R.id.list_item_sns_msg_send_content_text);
			TextView timeText = (TextView) holder
					.get(R.id.list_item_sns_msg_send_time);
			ImageView likeImageView = (ImageView) holder
					.get(R.id.list_item_sns_msg_send_likeimg);
			TextView topicThumbTextView = (TextView) holder
					.get(R.id.list_item_sns_msg_topic_thumb_txt);
			SimpleDraweeView topicThumbImageView = (SimpleDraweeView) holder
					.get(R.id.list_item_sns_msg_topic_thumb_img);

			// 用户头像和名字
			bindSenderInfo(userNameText, avatar);
			// 评论
			if (msg.isCommentMsg()) {
				// Non-comment messages skip this, leaving the like icon and text views as they
				// were.
				bindCommentText(contentText, likeImageView);
			}

			loadTopicThumb(topicThumbImageView, topicThumbTextView);
			timeText.setText(TimeUtils.getTopicTime(msg.getSrvtime(),
					BabaApplication.getAppContext()));
			// Read messages get the normal background, unread ones the highlight drawable.
			layoutView.setBackgroundResource(msg.isRead() ? R.drawable.list_item_background
					: R.drawable.list_item_background_highlight);
		}
	}

	private void loadTopicThumb(
			SimpleDraweeView topicThumbImageView, TextView topicThumbTextView) {
		SnsTopicModel topic = msg
				.getTopic();

		// With no topic, the placeholder drawable fills the thumbnail and the text view is hidden.
		if (topic == null) {
			topicThumbImageView.setVisibility(View.VISIBLE);
			topicThumbImageView
					.setImageResource(R.drawable.shape_moments_pic_default_bg);
			topicThumbTextView.setVisibility(View.GONE);
		} else if (topic.datatype == 23) {
			// Datatype 23 uses the first image's preview URL, passed through
			// SnsImageUtil.getFrescoUrl. A null or empty list or a null entry throws into the
			// catch, which only logs and leaves the views untouched.
			if (topic.blob != null && topic.blob instanceof MultiImagesBlob) {
				try {
					MultiImagesBlob multiImages = (MultiImagesBlob) topic.blob;
					ImageBlob prevImage = (ImageBlob) multiImages.getBlobs().get(0);
					String thumbUrl = prevImage.prevUrl;
					
					// The placeholder shows while the image loads.
					topicThumbImageView.getHierarchy().setPlaceholderImage(R.drawable.shape_moments_pic_default_bg);
					
					topicThumbImageView.setImageURI(SnsImageUtil
							.getFrescoUrl(thumbUrl));
					topicThumbImageView.setVisibility(View.VISIBLE);
					topicThumbTextView.setVisibility(View.GONE);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		} else if (topic.datatype == 17) {
			// Datatype 17 passes the clip's imgurl to setImageURI unchanged, with the web-clip
			// placeholder. A null clip throws on reading imgurl and is logged. Any other datatype
			// leaves both views unchanged.
			if (topic.blob != null
					&& topic.blob instanceof MultiWebclipBlob) {
				try {
					MultiWebclipBlob multiWebBlob = (MultiWebclipBlob) topic.blob;
					WebclipBlob webblob = multiWebBlob.getWeb();
					String thumbUrl = webblob.imgurl;
					
					topicThumbImageView.getHierarchy().setPlaceholderImage(R.drawable.default_webclip);
					topicThumbImageView.setImageURI(thumbUrl);
					topicThumbImageView.setVisibility(View.VISIBLE);
					topicThumbTextView.setVisibility(View.GONE);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		} 
	}

	

	private void bindCommentText(TextView textView, ImageView likeImageView) {
		long commentId = msg
				.getCommentid();
		SnsCommentModel comment = msg
				.getComment();
		// Only a positive comment id with a loaded comment draws anything. Comment type 0 shows
		// the like icon and hides the text, type 1 hides the icon and shows the text, and any
		// other type changes neither view.
		if (commentId > 0 && comment != null) {
			switch (comment.getCommenttype()) {
			case 0:
				likeImageView
						.setImageResource(R.drawable.moments_icon_like2_on);
				likeImageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				break;
			case 1:
				likeImageView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				// Only comment datatype 2 can get a reply prefix; other datatypes show the raw
				// content.
				if (comment.getDatatype() == 2) {
					String commentText = comment.getContent();
					long replyToUserId = comment.getReplyto();
					// The prefix is added only when replyto is positive, someone is logged in, and
					// the reply is not to that user; a reply to the current user shows the plain
					// content.
					if (replyToUserId > 0) {
						CurrentUser currentLoginedUser = LoginedUserMgr
								.getCurrentLoginedUser();
						if (currentLoginedUser != null
								&& replyToUserId != currentLoginedUser
										.getUserId()) {
							commentText = buildReplyContent(replyToUserId,
									comment.getContent());
						}
					}
					EmojiFactory.setText(textView, commentText);
				} else {
					EmojiFactory.setText(textView,
							comment.getContent());
				}
				break;
			}
		}
	}

	/**
	 * Prefixes the content with the addressee's display name: for a user shown as N and content
	 * hi, the result is "@ N:hi". An unknown user yields the content alone.
	 */
	private String buildReplyContent(long replyToUserId,
			String replyContent) {
		StringBuilder strBuilder = new StringBuilder();
		UserModel replyToUser = UserHelper.getUserModel(replyToUserId);
		if (replyToUser != null) {
			strBuilder.append("@");
			strBuilder.append(" ");
			strBuilder.append(replyToUser.getDisplayName());
			strBuilder.append(":");
		}
		strBuilder.append(replyContent);
		return strBuilder.toString();
	}

	private void bindSenderInfo(TextView userNameText, ContactAvatarWidget avatar) {
		// An unknown sender leaves the name and avatar as they were; the avatar is set only when
		// the sender has a preview URL.
		UserModel sender = UserHelper.getUserModel((msg
				.getSenderuid()));
		if (sender != null) {
			if (sender.getAvatarPrevUrl() != null) {
				avatar.setUser(sender);
			}
			EmojiFactory.setText(userNameText,
					sender.getDisplayName());
		}
	}

	
	@Override
	public int getItemLayout() {
		
		return R.layout.list_item_sns_msg;
	}

	/**
	 * Receives the message of the clicked row.
	 */
	public interface MsgItemClickCallback {
		public void OnItemClick(SnsMsgModel msg);
	}
	
	@Override
	public void onItemClick(Context ctx) {
		// Marking as read is skipped for messages without a topic or already read.
		itemClickCallback.OnItemClick(msg);
		if(msg.getTopic() != null && !msg.isRead()){
			SnsHelper.updateMsg2Read(msg);
		}
	}

	@Override
	public boolean onItemLongClick(Context ctx) {
		// The header shows the sender's name only when the sender is known.
		ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(ctx);
		UserModel sender = UserHelper.getUserModel((msg.getSenderuid()));
		if (sender != null) {
			contextMenu.setHeaderTitle(sender.getDisplayName());
		}
		contextMenu.addItem(MENU_CLEAR, R.string.Clear);
		contextMenu
				.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {
					@Override
					public void onCocoContextMenuItemClick(Context context,
							int menuID) {
						switch (menuID) {

						case MENU_CLEAR:
							// Runs after the deletion finishes and broadcasts
							// ACTION_CLEAR_MENU_END with the deleted event id in a one-element
							// long array under extra_intent_sns_msgevtids.
							SnsDao.DBOperationCallback callback = new SnsDao.DBOperationCallback() {
								@Override
								public void onFinished() {
									Intent extraData = new Intent(
											SnsMsgActivity.ACTION_CLEAR_MENU_END);
									extraData
											.putExtra(
													"extra_intent_sns_msgevtids",
													new long[] { msg
															.getEvtid() });
									CocoLocalBroadcastUtil
											.sendLocalBroadcast(extraData);
								}
							};
							Set<Long> ids = new HashSet<Long>();
							ids.add(msg.getEvtid());
							SnsHelper.deleteMsgByEvtid(ids, callback,
									true);
							break;
						}
					}
				});
		contextMenu.show();
		// Returning true consumes the long press.
		return true;
	}

	public SnsMsgModel getMsg() {
		return msg;
	}

	public void setMsg(SnsMsgModel msg) {
		this.msg = msg;
	}
	
}
