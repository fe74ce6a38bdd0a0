/*
 * Renders a chat message that holds several rich-media articles: a lead article with title, time
 * and an optional preview image, then one extra row for each further article. The constructor
 * builds the Fresco controller for the lead preview once and prefers a locally cached file over
 * the remote URL. creatItemView inflates the extra rows, gives each a computed id and an Integer
 * tag for its article position, and wires click and long-click handlers. drawItemView must run on
 * a view built that way, because it finds the rows again by the same ids to fill in their titles
 * and images. A long click stores the row's position in clickPosition, and the menu's forward
 * action reads it to build a webclip message for that one article.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.model.blobs.MutiRichMediaBlob;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MutiRichMediaChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

import java.util.List;

public class ChatItemMutiRichMediaItem extends BaseChatItem {
    private static final String logTag = ChatItemMutiRichMediaItem.class.getSimpleName();
    /**
     * Built once in the constructor and stays null when the lead article has no preview URL;
     * drawItemView hides the image in that case and never uses it.
     */
    private DraweeController previewController;
    private MutiRichMediaBlob richMediaBlob;
    private String mainTitle;

    public ChatItemMutiRichMediaItem(com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel msgInfo, ChatItemActions actions) {
        super(msgInfo, actions);
        richMediaBlob = ((MutiRichMediaChatMessage) msgInfo).getBlobObj();
        // The lead article is read without a check, so the blob must contain one.
        String imgUrl = richMediaBlob.getFirstRichMedia().prewImgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            String cacheFilePath = FileCacheStore.getCacheFilePathByUrl(imgUrl);
            if (TextUtils.isEmpty(cacheFilePath)) {
                previewController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(imgUrl).build();
            } else {
                previewController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("file://" + cacheFilePath)).build();
            }
        }
    }

    @Override
    public void updateMenu(ICocoContextMenu aMenu) {
        // The ids 4, 2 and 11 are the cases handled by menuClickListener: forward, delete and
        // select mode.
        aMenu.addItem(4, R.string.chat_forward);
        aMenu.addItem(2, R.string.Delete);
        aMenu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    public void doClickAction(Context aContext) {
    }

    @Override
    public void drawItemView(final ListItemViewHolder aHolder, int aPosition, View aView, ViewGroup aRootView) {
        updateSelectViewLayout(aView, aHolder);
        TextView newsTitleView = (TextView) aHolder.get(R.id.news_title);
        TextView timeTextView = (TextView) aHolder.get(R.id.news_time);
        timeTextView.setText(getTimeStamp(m_msgInfo.getDisplaytime()));
        mainTitle = richMediaBlob.getFirstRichMedia().title;
        newsTitleView.setText(mainTitle);

        SimpleDraweeView newsImageView = (SimpleDraweeView) aHolder.get(R.id.news_pic);
        // Visibility is set in both branches, so the image view's state depends only on this
        // item's lead article.
        if (TextUtils.isEmpty(richMediaBlob.getFirstRichMedia().prewImgUrl)) {
            newsImageView.setVisibility(View.GONE);
        } else {
            newsImageView.setVisibility(View.VISIBLE);
            newsImageView.setController(previewController);
        }

        List<RichMediaBlob> otherRichMedias = richMediaBlob.getOtherRichMedias();
        // With no further articles, creatItemView added no extra rows, so there is nothing to look
        // up.
        if (otherRichMedias == null || otherRichMedias.size() <= 0) {
            return;
        }
        for (int i = 0; i < richMediaBlob.getOtherRichMedias().size(); i++) {
            // extra rows get the ids assigned in creatItemView
            final View item = aView.findViewById(0x10000000 + i);
            // item must be non-null: aView has to come from creatItemView for this same message,
            // with the same count of further articles.
            final TextView middleChatTitle = (TextView) item.findViewById(R.id.news_title);
            middleChatTitle.setText(otherRichMedias.get(i).title);
            ImageViewEx middleChatHeader = (ImageViewEx) item.findViewById(R.id.news_pic);
            middleChatHeader.loadImage(otherRichMedias.get(i).prewImgUrl);
        }
    }

    @Override
    public int getSubItemLayout() {
        return R.layout.chat_muti_richmedia;
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }

    @Override
    protected boolean isDefaultStyle() {
        return false;
    }

    @Override
    public View creatItemView(final Context context, ListItemViewHolder aHolder, int aPosition, ViewGroup aViewGroup) {
        // The root view must contain news_pic, news_layout, msgContent, news_title and news_time,
        // since all of them are looked up below.
        View rootView = super.creatItemView(context, aHolder, aPosition, aViewGroup);
        View newsImageView = rootView.findViewById(R.id.news_pic);
        rootView.findViewById(R.id.news_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from the blob when the click happens, not when the listener is
                // created.
                String linkUrl = richMediaBlob.getFirstRichMedia().url;
                m_actions.dealLink(context, linkUrl, true, m_msgInfo.getFromtype());
                if (isCocoTeam(m_msgInfo)) {
                    MiscRPCRequestServiceImpl.trackSomaTeamContentClick(richMediaBlob.getFirstRichMedia().title, m_msgInfo.displaytime);
                }
            }
        });
        // Tag 0 marks the lead article; onLongClick copies this tag into clickPosition.
        rootView.findViewById(R.id.news_layout).setTag(0);
        rootView.findViewById(R.id.news_layout).setOnLongClickListener(longClickListener);
        rootView.findViewById(R.id.news_layout).setFocusable(true);
        // Only a positive height overrides the layout's own height for the lead image; zero or a
        // negative value keeps the layout value.
        if (richMediaBlob.getFirstRichMedia().height > 0) {
            ViewGroup.LayoutParams imageLp = newsImageView.getLayoutParams();
            imageLp.height = richMediaBlob.getFirstRichMedia().height;
        }

        LinearLayout msgLayout = (LinearLayout) rootView.findViewById(R.id.msgContent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<RichMediaBlob> otherRichMedias = richMediaBlob.getOtherRichMedias();
        if (otherRichMedias != null && otherRichMedias.size() > 0) {
            for (int i = 0; i < richMediaBlob.getOtherRichMedias().size(); i++) {
                View middleChatView;
                // The last extra row uses a different layout, e.g. with 3 further articles, i=0
                // and i=1 use the middle layout and i=2 uses the last one.
                if (i == otherRichMedias.size() - 1) {
                    middleChatView = inflater.inflate(R.layout.chat_item_news_last, null);
                } else {
                    middleChatView = inflater.inflate(R.layout.chat_item_news_middle, null);
                }
                // Ids are 0x10000000 plus the row's index, e.g. the third extra row gets
                // 0x10000002; drawItemView relies on the same formula.
                final int id = 0x10000000 + i;
                middleChatView.setId(id);
                msgLayout.addView(middleChatView);
                // url and title are copied into final locals for each row, so each listener opens
                // its own article.
                final String url = otherRichMedias.get(i).url;
                final String title = otherRichMedias.get(i).title;
                middleChatView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_actions.dealLink(context, url, true, m_msgInfo.getFromtype());
                        if (isCocoTeam(m_msgInfo)) {
                            MiscRPCRequestServiceImpl.trackSomaTeamContentClick(title, m_msgInfo.displaytime);
                        }
                    }
                });
                // The tag is i + 1 so that 0 stays reserved for the lead article; extra row 0 gets
                // tag 1, and forward maps it back with clickPosition - 1.
                middleChatView.setTag(i + 1);
                middleChatView.setOnLongClickListener(longClickListener);
                middleChatView.setFocusable(true);
            }
        }
        // These registrations let drawItemView fetch the views through aHolder.get.
        aHolder.set(R.id.msgContent, msgLayout);
        aHolder.set(R.id.news_pic, newsImageView);
        aHolder.set(rootView, R.id.news_title);
        aHolder.set(rootView, R.id.news_time);
        return rootView;
    }

    /**
     * Stays -1 until the first long click. All rows of this item share it, so the most recent long
     * click decides which article is forwarded.
     */
    private int clickPosition = -1;
    /**
     * Serves the lead row and every extra row; the tapped view's tag tells them apart.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        private ICocoContextMenu.ICocoContextMenuItemClickListener menuClickListener = new ICocoContextMenu.ICocoContextMenuItemClickListener() {

            @Override
            public void onCocoContextMenuItemClick(Context aContext, int aItemId) {
                ChatItemMutiRichMediaItem richMediaMsg = ChatItemMutiRichMediaItem.this;
                if (richMediaMsg == null) {
                    return;
                }
                switch (aItemId) {
                    case 2: {
                        confirmDeleteMessage(aContext, richMediaMsg.getMessageDBInfo());
                        break;
                    }
                    case 4: {
                        // Forward is refused when no long click has recorded a position yet.
                        if (clickPosition < 0) {
                            AZusLog.e(logTag, "bad click Pos");
                            return;
                        }
                        WebclipChatMessage webclipMsg = new WebclipChatMessage();
                        String title = "";
                        String image = "";
                        String url = "";
                        String description = "";

                        // Position 0 is the lead article; any other value indexes the further
                        // articles, e.g. clickPosition 2 reads otherRichMedias index 1.
                        if (clickPosition == 0) {
                            title = richMediaBlob.getFirstRichMedia().title;
                            description = richMediaBlob.getFirstRichMedia().desc;
                            image = richMediaBlob.getFirstRichMedia().prewImgUrl;
                            url = richMediaBlob.getFirstRichMedia().url;
                        } else {
                            title = richMediaBlob.getOtherRichMedias().get(clickPosition - 1).title;
                            description = richMediaBlob.getOtherRichMedias().get(clickPosition - 1).desc;
                            image = richMediaBlob.getOtherRichMedias().get(clickPosition - 1).prewImgUrl;
                            url = richMediaBlob.getOtherRichMedias().get(clickPosition - 1).url;
                        }

                        webclipMsg.setTitle(title);
                        webclipMsg.setUrl(url);
                        webclipMsg.setDescription(description);
                        webclipMsg.setImage(image);
                        webclipMsg.setFromtype(m_msgInfo.getFromtype());
                        // Only the chosen article is forwarded, as a new WebclipChatMessage that
                        // keeps this message's from type, not the whole multi-article message.
                        m_actions.getControl().forwardMessage(aContext, webclipMsg);
                        AZusLog.d(logTag, "clickPos ==  " + clickPosition + " title == " + title + " url == " + url);
                        break;
                    }
                    case 11: {
                        // Select mode starts with this message's row preselected when its model is
                        // present, and with no preselection otherwise.
                        ChatMessageModel selectedMsg = richMediaMsg.getMessageDBInfo();
                        if (selectedMsg == null) {
                            m_actions.getControl().setSelectMode(true);
                        } else {
                            m_actions.getControl().setSelectMode(true, selectedMsg.getRowid());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        };

        @Override
        public boolean onLongClick(View v) {
            BaseChatItem item = ChatItemMutiRichMediaItem.this;
            if (item == null) {
                return false;
            }
            ICocoContextMenu menu = CocoContextMenu.createContextMenu(v.getContext());
            // The menu gets its listener and entries before it is shown.
            menu.setCocoMenuItemClickListener(menuClickListener);
            item.updateMenu(menu);
            menu.show();
            // The view's tag must be an Integer, as set in creatItemView, or this cast fails; the
            // value is used later, when a menu entry is chosen.
            clickPosition = (Integer) v.getTag();
            return true;
        }

        // Deletion goes through a confirmation dialog: Cancel does nothing, and the positive
        // button deletes through the control.
        private void confirmDeleteMessage(Context context, final ChatMessageModel msg) {
            CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(R.string.talk_delete_message_alert)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_actions.getControl().deleteMessage(msg);
                }
            }).create().show();
        }
    };

}
