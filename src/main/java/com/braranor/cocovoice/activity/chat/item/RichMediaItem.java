/*
 * Shows a rich media card with a title, description, preview picture and time, and opens web links
 * on tap. The constructor builds a Fresco controller for the preview once. bindView truncates and
 * caches the title and description. createView wires the click and long-click listeners and, for
 * popup cards, picks the action label from the URL's tag query parameter. The item neither merges
 * nor uses the base content view.
 */
package com.braranor.cocovoice.activity.chat.item;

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
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.selvevik.javaserver.imchatserver.proto.EChatRichItemUrlType;

public class RichMediaItem extends ChatItemBase {

    private RichMediaBlob richMediaBlob;
    private String title;
    private String desc;

    /**
     * Built once per item and reused on every bind; null when there is no preview URL.
     */
    private DraweeController draweeController;

    public RichMediaItem(ChatMessageModel message, ChatItemActions model) {
        super(message, model);
        richMediaBlob = ((RichMediaChatMessage) message).getBlobObj();

        if (!TextUtils.isEmpty(richMediaBlob.prewImgUrl)) {
            String cacheFilePath = FileCacheStore.getCacheFilePathByUrl(richMediaBlob.prewImgUrl);
            if (TextUtils.isEmpty(cacheFilePath)) {
                draweeController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(richMediaBlob.prewImgUrl)
                        .build();
            } else {
                draweeController = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse("file://" + cacheFilePath))
                        .build();
            }
        }
    }

    @Override
    public void createMenu(ActionSheet menu) {
        menu.addItem(5, R.string.chat_forward);
        menu.addItem(2, R.string.Delete);
        menu.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache holder, int headerViewsCount, View convertView, ViewGroup parent) {

        updateCheckbox(convertView, holder);

        TextView titleText = (TextView) holder.getView2(R.id.rich_title);
        TextView descText = (TextView) holder.getView2(R.id.rich_desc);
        SimpleDraweeView picView = (SimpleDraweeView) holder.getView2(R.id.rich_pic);
        TextView dateText = (TextView) holder.getView2(R.id.rich_time);
        dateText.setText(formatTime(message.getDisplaytime()));

        // Computed on first bind and cached. A title over 80 characters becomes its first 80 plus
        // "...", so a 100-character title shows as 83 characters. A null blob title is looked up
        // again on each bind.
        if (title == null) {
            title = richMediaBlob.title;
            if (!TextUtils.isEmpty(title) && title.length() > 80) {
                title = title.substring(0, 80) + "...";
            }
        }
        titleText.setText(title);

        if (desc == null) {
            desc = richMediaBlob.desc;
            // Same rule as the title with a limit of 140; an empty description hides the view.
            if (!TextUtils.isEmpty(desc) && desc.length() > 140) {
                desc = desc.substring(0, 140) + "...";
            }
        }

        if (TextUtils.isEmpty(desc)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }

        if (TextUtils.isEmpty(richMediaBlob.prewImgUrl)) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setVisibility(View.VISIBLE);
            picView.setController(draweeController);
        }

    }

    @Override
    public View createView(Context context, ViewCache holder, int index, ViewGroup parent) {
        View v = super.createView(context, holder, index, parent);

        View container = v.findViewById(R.id.msgContent);
        // msgContent is registered by hand and given the host's open and long-click listeners; the
        // tag lets those listeners find this item.
        holder.putView(R.id.msgContent, container);
        container.setTag(this);
        container.setOnClickListener(host.getOpenClickListener());
        container.setOnLongClickListener(host.getLongClickListener());
        container.setFocusable(true);

        holder.setViewFor(v, R.id.rich_pic);
        holder.setViewFor(v, R.id.rich_title);
        holder.setViewFor(v, R.id.rich_desc);
        holder.setViewFor(v, R.id.rich_time);

        if (richMediaBlob.popup) {
            TextView tv = (TextView) v.findViewById(R.id.rich_tag);
            // Popup cards default to the read-more label; a tag parameter in the URL query can
            // replace it.
            tv.setText(R.string.baba_fullscrn_readmore);

            String url = richMediaBlob.url;
            int queryStart = url.indexOf('?');
            // Without '?' there is no query, so the read-more label stays.
            if (queryStart == -1) {
                return v;
            }

            // Query ends at the first '#' after '?', or at the end of the URL. For example,
            // "?a=1&tag=update#top" yields "a=1&tag=update".
            int index2 = url.indexOf('#', queryStart);
            String querys = null;
            if (index2 == -1) {
                querys = url.substring(queryStart + 1, url.length());
            } else {
                querys = url.substring(queryStart + 1, index2);
            }

            String[] qs = querys.split("&");
            if (qs == null || qs.length <= 0) {
                return v;
            }
            String tag = null;
            for (int i = 0; i < qs.length; i++) {
                String q = qs[i];
                int index1 = q.indexOf('=');
                // Parts without '=' are skipped, and the first key equal to "tag" wins.
                if (index1 == -1) {
                    continue;
                }
                String key = q.substring(0, index1);
                if ("tag".equals(key)) { // tag=download
                    tag = q.substring(index1 + 1);
                    break;
                }
            }
            // Only "download" and "update" change the label; any other value keeps read-more.
            if (tag != null) {
                if ("download".equals(tag)) {
                    tv.setText(R.string.sticker_download_button);
                } else if ( "update".equals(tag)) {
                    tv.setText(R.string.Update);
                }
            }
        }
        return v;
    }

    @Override
    public void onContentClick(Context context) {
        // urltype is compared with the proto enum values. Image links do nothing, and webpage
        // links open the URL with the message's fromtype. Service-account messages also send a
        // trace with the title and display time. Other types do nothing.
        if (EChatRichItemUrlType.EChatRichItemUrlType_IMAGE.getValue() == richMediaBlob.urltype) {
            // image links have no click action
        } else if (EChatRichItemUrlType.EChatRichItemUrlType_WEBPAGE.getValue() == richMediaBlob.urltype) {
            host.openUrl(context, richMediaBlob.url, message.getFromtype());
            if (isServiceAccount(message)) {
                MiscRpcRequests.traceSomaTeam(richMediaBlob.title, message.getDisplaytime());
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.chat_richmedia;
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }

    @Override
    protected boolean hasContentView() {
        return false;
    }
}
