/*
 * AlertDialog that shows one rich-media popup: a title, a description, an optional cached preview
 * image, a formatted time and an action label. Tapping the content passes blob.url to
 * AdClickHandler, dismisses the dialog only if the handler reports success, and always sends a
 * trace with the title and display time. The context must be a CocoBaseActivity, because the click
 * handler casts it.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.item.ChatItemBase;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;

public final class RichMediaDialog extends android.support.v7.app.AlertDialog {

    private RichMediaBlob blob;
    private long displayTime;
    /**
     * Kept so the click handler can cast it to CocoBaseActivity; FullScreenTipManager only builds
     * this dialog with such an activity.
     */
    private final Context ownerContext;

    public RichMediaDialog(Context context, RichMediaBlob blob, long displayTime) {
        super(context);
        this.ownerContext = context;
        this.blob = blob;
        this.displayTime = displayTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside cancels and dismisses the dialog, which fires the manager's dismiss
        // listener and moves on to the next popup.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();

        window.setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.fullscreen_dialog);

        findViewById(R.id.rich_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (AdClickHandler.handleUrl((CocoBaseActivity) ownerContext, blob.url, true, null, 0,-1)) {
                    dismiss();
                }
            	// Runs on every tap, whether or not the URL was handled.
            	MiscRpcRequests.traceSomaTeam(blob.title, displayTime);
            }
        });

        TextView titleView = ((TextView) findViewById(R.id.rich_title));
        TextView descView = ((TextView) findViewById(R.id.rich_desc));
        SimpleDraweeView previewView = ((SimpleDraweeView) findViewById(R.id.rich_pic));
        if (blob.height > 0) {
            // blob.height is applied as a pixel height; zero or less keeps the layout's own
            // height.
            previewView.getLayoutParams().height = blob.height;
        }

        TextView timeView = (TextView)findViewById(R.id.rich_time);
        timeView.setText(ChatItemBase.formatTime(displayTime));
        TextView tagView = (TextView)findViewById(R.id.rich_tag);
        tagView.setText(R.string.baba_fullscrn_readmore);

        // The url's tag query parameter picks the label. For example, "?tag=update" shows Update,
        // while a missing or unknown tag keeps "read more".
        String urlTag = Uri.parse(blob.url).getQueryParameter("tag");
        if (urlTag != null) {
            if ("download".equals(urlTag)) {
                tagView.setText(R.string.sticker_download_button);
            } else if ("update".equals(urlTag)) {
                tagView.setText(R.string.Update);
            }
        }

        String title = blob.title;
        // Example: a 100-character title becomes its first 80 characters plus "...", 83 in all.
        // The description below is cut the same way at 140 characters.
        if (!TextUtils.isEmpty(title) && title.length() > 80) {
            title = title.substring(0, 80) + "...";
        }
        titleView.setText(title);

        String desc = blob.desc;
        if (!TextUtils.isEmpty(desc) && desc.length() > 140) {
            desc = desc.substring(0, 140) + "...";
        }
        // An empty description hides its view so it takes no space.
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }

        if (TextUtils.isEmpty(blob.prewImgUrl)) {
            previewView.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.VISIBLE);
            // The image is set only if the preview is already in the file cache; otherwise the
            // view stays visible with no image set.
            if (!TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(blob.prewImgUrl))) {
                Uri uri = Uri.parse("file://" + FileCacheStore.getCacheFilePathByUrl(blob.prewImgUrl));
                // Animated previews such as GIFs play automatically.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                previewView.setController(controller);
            }
        }
    }


}
