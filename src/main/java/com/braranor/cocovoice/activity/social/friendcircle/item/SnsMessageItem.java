/*
 * Renders one row of the social-feed message list: the sender, a like or text comment, a thumbnail
 * of the related topic, how long ago it happened, and a highlight while unread. createView
 * registers the row's subviews in the ViewCache, and bindView reads them back and fills them from
 * the SnsMsgModel through bindSender, bindComment and bindTopicThumb. onAttach passes the message
 * to the listener and marks it read. canShow opens a one-item action sheet whose Clear choice
 * syncs the topic and then broadcasts the message's event id with the clear action.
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
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgFragment;
import com.braranor.cocovoice.dao.LoginedUserManager;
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
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.TimeFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.HashSet;
import java.util.Set;

public class SnsMessageItem extends BaseListItem {
	
	private static final String TAG = "h";

	/**
	 * Stays null when the no-argument constructor is used, and bindView then returns without
	 * touching the row.
	 */
	private SnsMsgModel msgModel;
	
	private OnMsgSelectedListener listener;
	
	public interface OnMsgSelectedListener{
		void onMsgSelected(SnsMsgModel msgModel);
	}
	
	public SnsMessageItem(){
		
	}

	public SnsMessageItem(SnsMsgModel msgModel,OnMsgSelectedListener listener) {
		this.msgModel = msgModel;
		this.listener = listener;
	}
	
	@Override
	public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		// Every id registered here is one bindView later fetches with getView2, so the two lists
		// must change together.
		viewCache.setViewFor(view, R.id.list_item_sns_msg_layout);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_send_user_avatar);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_send_user_name);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_send_likeimg);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_send_content_text);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_send_time);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_topic_thumb_img);
		viewCache.setViewFor(view, R.id.list_item_sns_msg_topic_thumb_txt);
		return view;
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
		if(msgModel == null) return;
		
		View layout = viewCache.getView2(R.id.list_item_sns_msg_layout);
		ContactAvatarWidget avatarWidget = (ContactAvatarWidget)viewCache.getView2(R.id.list_item_sns_msg_send_user_avatar);
		TextView userName = (TextView)viewCache.getView2(R.id.list_item_sns_msg_send_user_name);
		TextView contentTxt = (TextView)viewCache.getView2(R.id.list_item_sns_msg_send_content_text);
		TextView timeTxt = (TextView)viewCache.getView2(R.id.list_item_sns_msg_send_time);
		ImageView likeImg = (ImageView)viewCache.getView2(R.id.list_item_sns_msg_send_likeimg);
		TextView topicThumbTxt = (TextView)viewCache.getView2(R.id.list_item_sns_msg_topic_thumb_txt);
		SimpleDraweeView topicThumbImg = (SimpleDraweeView)viewCache.getView2(R.id.list_item_sns_msg_topic_thumb_img);
		
		bindSender(userName,avatarWidget);
		// Only comment messages fill the like icon and content text; other messages leave those
		// views as they were.
		if(msgModel.isCommentMsg()){
			bindComment(contentTxt,likeImg);
		}
		bindTopicThumb(topicThumbImg,topicThumbTxt);
		timeTxt.setText(TimeFormatter.formatTimeAgo(msgModel.getSrvtime(), BabaApplication.getAppContext()));
		// Read messages get the normal background and unread ones the highlighted one.
		layout.setBackgroundResource(msgModel.isRead()?R.drawable.list_item_background:R.drawable.list_item_background_highlight);
	}
	
	private void bindTopicThumb(SimpleDraweeView thumbImg,TextView thumbTxt){
		SnsTopicModel topicModel = msgModel.getTopic();
		// With no topic the default placeholder shape is shown in the image slot and the text slot
		// is hidden.
		if(topicModel == null){
			thumbImg.setVisibility(View.VISIBLE);
			thumbImg.setImageResource(R.drawable.shape_moments_pic_default_bg);
			thumbTxt.setVisibility(View.GONE);
		}else if(topicModel.datatype == 23 && topicModel.blob != null && topicModel.blob instanceof MultiImagesBlob){
			// multi-image topic: show the first image's preview
			try{
				MultiImagesBlob imagesBlob = (MultiImagesBlob)topicModel.blob;
				// Only the first image's preview is shown; an empty list or a non-ImageBlob
				// element throws and is caught below, leaving the views unchanged.
				ImageBlob image = (ImageBlob)imagesBlob.getBlobs().get(0);
				String prevUrl = image.prevUrl;
				thumbImg.getHierarchy().setPlaceholderImage(R.drawable.shape_moments_pic_default_bg);
				thumbImg.setImageURI(ImageHelper.toFileUri(prevUrl));
				thumbImg.setVisibility(View.VISIBLE);
				thumbTxt.setVisibility(View.GONE);
			}catch(Exception e){
				AZusLog.e(TAG, e);
			}
		}else if(topicModel.datatype == 17 && topicModel.blob != null && topicModel.blob instanceof MultiWebclipBlob){
			// web clip topic: show the clip's image
			try{
				MultiWebclipBlob webclipBlob = (MultiWebclipBlob)topicModel.blob;
				WebclipBlob thumbWebclip = webclipBlob.getWeb();
				thumbImg.getHierarchy().setPlaceholderImage(R.drawable.default_webclip);
				// The web clip uses its own placeholder drawable and loads the clip's image url
				// directly, without the file-uri conversion used for images.
				thumbImg.setImageURI(thumbWebclip.imgurl);
				thumbImg.setVisibility(View.VISIBLE);
				thumbTxt.setVisibility(View.GONE);
			}catch(Exception e){
				AZusLog.e(TAG, e);
			}
		}
	}
	
	private void bindComment(TextView contentTxt,ImageView likeImg){
		long commentId = msgModel.getCommentid();
		SnsCommentModel comment = msgModel.getComment();
		// A missing comment or a non-positive comment id leaves the row's content views untouched.
		if(commentId <= 0 || comment == null) return;
		
		int commentType = comment.getCommenttype();
		switch(commentType){
		// A like shows the filled like icon and hides the text.
		case 0: // like
			likeImg.setImageResource(R.drawable.moments_icon_like2_on);
			likeImg.setVisibility(View.VISIBLE);
			contentTxt.setVisibility(View.GONE);
			break;
		case 1: // text comment
			likeImg.setVisibility(View.GONE);
			contentTxt.setVisibility(View.VISIBLE);
			// Only data type 2 is checked for a reply target; any other data type shows the raw
			// content.
			if(comment.getDatatype() == 2){
				String content = comment.getContent();
				long replyTo = comment.getReplyto();
				if(replyTo > 0){
					CurrentUser user = LoginedUserManager.getCurrentUser();
					if(user != null){
						long loginUserId = user.getUserId();
						// A reply aimed at the logged-in user is shown without a prefix, and a
						// reply to anyone else is prefixed, so replyTo 42 from a user whose id is
						// 7 becomes "@ <name>:" plus the text.
						if(replyTo != loginUserId) content = buildReplyContent(replyTo, comment.getContent());
					}
				}
				EmojiManager.setEmojiText(contentTxt, content);
			}else{
				EmojiManager.setEmojiText(contentTxt, comment.getContent());
			}
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds "@ " + display name + ":" + content, so a display name N and content "hi" give "@
	 * N:hi". When the user is not in UserDataManager, the content is returned unchanged.
	 */
	private String buildReplyContent(long replyTo,String content){
		StringBuilder replyContent = new StringBuilder();
		UserModel user = UserDataManager.getUser(replyTo);
		if(user != null){
			replyContent.append("@");
			replyContent.append(" ");
			replyContent.append(user.getDisplayName());
			replyContent.append(":");
		}
		replyContent.append(content);
		return replyContent.toString();
	}
	
	private void bindSender(TextView nameTxt,ContactAvatarWidget avatarWidget){
		UserModel model = UserDataManager.getUser(msgModel.getSenderuid());
		if(model!=null){
			// The avatar is set only when a preview url exists, but the name is shown whenever the
			// user is known.
			if(model.getAvatarPrevUrl()!=null){
				avatarWidget.setUser(model);
			}
			EmojiManager.setEmojiText(nameTxt, model.getDisplayName());
		}
	}

	@Override
	public void onAttach(Context context) {
		// The listener runs before the read check, so it receives the message with its current
		// read state.
		listener.onMsgSelected(msgModel);
		if(msgModel.getTopic() != null){
			// Only messages with a topic are marked read here, and only when they are still
			// unread.
			if(!msgModel.isRead()) SnsHelper.markMessageReadAndNotify(msgModel);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_sns_msg;
	}

	@Override
	public boolean canShow(final Context context) {
		ActionSheet actionSheet = ActionSheetFactory.create(context);
		UserModel user = UserDataManager.getUser(msgModel.getSenderuid());
		if(user != null){
			actionSheet.setTitle(user.getDisplayName());
		}
		actionSheet.addItem(0, R.string.Clear);
		// The only item has id 0, so position 0 is the Clear choice.
		actionSheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemClick(Context context, int position) {
				switch (position) {
				case 0:
					// The broadcast is sent only after the topic sync completes; the event id is
					// sent as a one-element long array under "extra_intent_sns_msgevtids".
					SnsDao.SyncDone callback = new SnsDao.SyncDone() {
						@Override
						public void onComplete() {
							Intent intent = new Intent(SnsMsgFragment.actionClearMenu);
							long evtids[] = new long[1];
							evtids[0] = msgModel.getEvtid();
							intent.putExtra("extra_intent_sns_msgevtids", evtids);
							LocalBroadcastHelper.sendLocalBroadcast(intent);
						}
					};
					Set<Long> evtids = new HashSet<Long>();
					evtids.add(msgModel.getEvtid());
					SnsHelper.syncTopicDetails(evtids,callback,true);
					break;
				default:
					break;
				}
			}
		});
		actionSheet.show();
		// Always returns true after showing the sheet.
		return true;
	}

	public SnsMsgModel getMsgModel() {
		return msgModel;
	}
	
}
