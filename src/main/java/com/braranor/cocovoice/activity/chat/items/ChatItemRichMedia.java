/*
 * Displays a rich media chat message made of a title, a description and an optional preview image.
 * The constructor builds the Fresco controller for the preview once, using a file URI when the
 * image is already cached and the remote URL otherwise. drawItemView truncates title and
 * description once and reuses them on later redraws. creatItemView wires the shared click handlers
 * and, for popup items, picks the tag label from the link's "tag" query parameter. doClickAction
 * opens the link only for webpage-type items.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.selvevik.javaserver.imchatserver.proto.EChatRichItemUrlType;

/**
 * 图文消息类
 */
public class ChatItemRichMedia extends BaseChatItem {
    private RichMediaBlob richMediaBlob;// 消息体内容对象
    private String cachedDesc;// 简介
    private String cachedTitle;// 标题
    private DraweeController draweeController; // 图文消息配图

    public ChatItemRichMedia(ChatMessageModel msgInfo, ChatItemActions actions) {
		super(msgInfo, actions);
		// Throws ClassCastException if the message is not a RichMediaChatMessage.
		RichMediaChatMessage chatMessage = (RichMediaChatMessage)msgInfo;
		this.richMediaBlob = chatMessage.getBlobObj();
		if (!TextUtils.isEmpty(richMediaBlob.prewImgUrl)) {// 获取对应的配图
			String cacheFilePath = FileCacheStore
					.getCacheFilePathByUrl(richMediaBlob.prewImgUrl);
			// An empty cache path means the preview is not stored locally, so Fresco loads it from
			// the remote URL.
			if (TextUtils.isEmpty(cacheFilePath)) {
				draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
						.setUri(richMediaBlob.prewImgUrl).build();
			} else {
				draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
						.setUri(Uri.parse("file://" + cacheFilePath)).build();
			}
		}

		
	}

    @Override
    public void updateMenu(ICocoContextMenu menu) {
    	menu.addItem(4, R.string.chat_forward);
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }

    @Override
    public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {
        updateSelectViewLayout(view, viewHolder);
        TextView title = (TextView) viewHolder.get(R.id.rich_title);
        TextView desc = (TextView) viewHolder.get(R.id.rich_desc);
        SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) viewHolder.get(R.id.rich_pic);
        TextView time = (TextView) viewHolder.get(R.id.rich_time);
        
        time.setText(getTimeStamp(m_msgInfo.getDisplaytime()));

		// A null title means the text has not been computed yet; titles over 80 characters keep
		// the first 80 plus "...".
		if (cachedTitle == null) {
			cachedTitle = richMediaBlob.title;
			if (!TextUtils.isEmpty(cachedTitle) && cachedTitle.length() > 80) {
				cachedTitle = cachedTitle.substring(0, 80) + "...";
			}
		}
		title.setText(cachedTitle);
        if (cachedDesc == null ){// 对描述做长度限制
        	cachedDesc = richMediaBlob.desc;
            // Descriptions over 140 characters keep the first 140 plus "..."; an empty result
            // hides the description view.
            if (!TextUtils.isEmpty(cachedDesc) && cachedDesc.length() > 140) {
                cachedDesc = cachedDesc.substring(0, 140) + "...";
            }
        }
        if(TextUtils.isEmpty(cachedDesc)){
        	desc.setVisibility(View.GONE);
        }else{
        	desc.setVisibility(View.VISIBLE);
        	desc.setText(cachedDesc);
        }
        
		// With no preview URL the constructor left the controller null, so the image view is
		// hidden instead.
		if (TextUtils.isEmpty(richMediaBlob.prewImgUrl)) {
			mSimpleDraweeView.setVisibility(View.GONE);
		} else {
			mSimpleDraweeView.setVisibility(View.VISIBLE);
			mSimpleDraweeView.setController(draweeController);
		}
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
        View convertView = super.creatItemView(context, viewHolder, position, parent);
        View msgContent = convertView.findViewById(R.id.msgContent);
        // The tag lets the shared click and long-click listeners from the actions find this item.
        msgContent.setTag(this);
        msgContent.setOnClickListener(m_actions.getMsgClick());
        msgContent.setOnLongClickListener(m_actions.getMsgLongClick());
        msgContent.setFocusable(true);
        viewHolder.set(R.id.msgContent, msgContent);
        viewHolder.set(convertView, R.id.rich_pic);
        viewHolder.set(convertView, R.id.rich_title);
        viewHolder.set(convertView, R.id.rich_desc);
        viewHolder.set(convertView, R.id.rich_time);
        
        // Popup items default to the read-more label and switch it only when the URL has a
        // recognised tag value.
        if (richMediaBlob.popup) {
            TextView richTag = (TextView) convertView.findViewById(R.id.rich_tag);
            richTag.setText(R.string.baba_fullscrn_readmore);
            String url = richMediaBlob.url;
            int beginPos = url.indexOf('?');
            if (beginPos != -1) {
                // look for the fragment only after the query start
                int endPos = url.indexOf('#', beginPos + 1);
                if (endPos == -1) {
                    endPos = url.length();
                }
                String query = url.substring(beginPos + 1, endPos);
                String[] params = query.split("&");
                if (params != null && params.length > 0) {
                    String tag = null;
                    for (String kv : params) {
                        // endPos is reused as the position of '=' in each pair; pairs without '='
                        // are skipped.
                        if ((endPos = kv.indexOf('=')) != -1 && "tag".equals(kv.substring(0, endPos))) {
                            tag = kv.substring(endPos + 1);
                            break;
                        }
                    }
                    if (tag != null) {
                        if ("download".equals(tag)) {
                            richTag.setText(R.string.sticker_download_button);
                        } else if ("update".equals(tag)) {
                            richTag.setText(R.string.Update);
                        }
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public void doClickAction(Context context) {
        // Only webpage-type items open the link, and clicks on team messages are also reported for
        // tracking.
        if (EChatRichItemUrlType.EChatRichItemUrlType_IMAGE.getValue() != richMediaBlob.urltype
                && EChatRichItemUrlType.EChatRichItemUrlType_WEBPAGE.getValue() == richMediaBlob.urltype) {// 点击笔记内容
            m_actions.dealRichMediaUrl(context, richMediaBlob.url, m_msgInfo.getFromtype());
            if (isCocoTeam(m_msgInfo)) {
                MiscRPCRequestServiceImpl.trackSomaTeamContentClick(richMediaBlob.title, m_msgInfo.displaytime);
            }
        }
    }

    @Override
    public int getSubItemLayout() {
        return R.layout.chat_richmedia;
    }

    @Override
	protected boolean isDefaultStyle() {
		// Returning false opts this item out of the base class's default styling.
		return false;
	}
}
