/*
 * Shows a rich-media card from a RichMediaBlob as a dialog with a transparent background that
 * closes on an outside tap. The card holds a title, a description, a preview image, a time label
 * for displayTime and an action label chosen from the URL's "tag" query parameter. Tapping the
 * card passes the URL to PageUtil.dealRichMediaUrl and dismisses the dialog only when that returns
 * true. The click is reported with the title and displayTime in both cases.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.items.BaseChatItem;
import com.braranor.cocovoice.activity.chat.util.PageUtil;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;

public final class FullScreenDialog extends AlertDialog {

    private RichMediaBlob mediaBlob;
    private long displayTime;

    public FullScreenDialog(Context context, RichMediaBlob mediaBlob, long displayTime) {
        super(context);

        this.mediaBlob = mediaBlob;
        this.displayTime = displayTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.fullscreen_dialog);

        findViewById(R.id.rich_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PageUtil.dealRichMediaUrl(getContext(), mediaBlob.url, true, null, -1)) {
                    dismiss();
                }

                MiscRPCRequestServiceImpl.trackSomaTeamContentClick(mediaBlob.title, displayTime);
            }
        });

        TextView title = (TextView) findViewById(R.id.rich_title);
        TextView desc = (TextView) findViewById(R.id.rich_desc);
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.rich_pic);
        // A positive blob height replaces the layout height in pixels; zero or a negative value
        // keeps the layout's own height.
        if (mediaBlob.height > 0) {
            imageView.getLayoutParams().height = mediaBlob.height;
        }

        TextView time = (TextView) findViewById(R.id.rich_time);
        time.setText(BaseChatItem.getTimeStamp(displayTime));

        TextView tag = (TextView) findViewById(R.id.rich_tag);
        tag.setText(R.string.baba_fullscrn_readmore);
        // "download" and "update" swap the label; any other tag, or none, keeps the read-more
        // text.
        String tagStr = Uri.parse(mediaBlob.url).getQueryParameter("tag");
        if (tagStr != null) {
            if ("download".equals(tagStr)) {
                tag.setText(R.string.sticker_download_button);
            } else if ("update".equals(tagStr)) {
                tag.setText(R.string.Update);
            }
        }

        String richTitle = mediaBlob.title;
        // Titles over 80 characters are cut to 80 plus "...", e.g. a 100-character title shows as
        // 83.
        if (!TextUtils.isEmpty(richTitle) && richTitle.length() > 80) {
            richTitle = richTitle.substring(0, 80) + "...";
        }
        title.setText(richTitle);

        String richDesc = mediaBlob.desc;
        // Same rule at 140 characters: a 200-character description shows as 143.
        if (!TextUtils.isEmpty(richDesc) && richDesc.length() > 140) {
            richDesc = richDesc.substring(0, 140) + "...";
        }
        // An empty or null description hides its row instead of leaving a blank line.
        if (TextUtils.isEmpty(richDesc)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(richDesc);
        }

        if (TextUtils.isEmpty(mediaBlob.prewImgUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // The image is loaded only from the local cache file; when the preview is not cached,
            // the view stays visible with no image set.
            if (!TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(mediaBlob.prewImgUrl))) {
                Uri uri = Uri.parse("file://" + FileCacheStore.getCacheFilePathByUrl(mediaBlob.prewImgUrl));
                imageView.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build());
            }
        }
    }

}
