/*
 * Inflates the banner layout once and fills it from a BannerItem: title and content with emoji
 * handling, a formatted session time, and an avatar. The small icon overlay stays hidden until the
 * avatar bitmap has loaded.
 */
package com.braranor.cocovoice.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * View construction and data binding for the banner notification.
 */
public class BannerView {

    private View rootView;
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView infoView;
    private TextView timeView;
    private View smallIconView;

    private Context context;

    public BannerView(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, because the root is attached directly by WindowManager.
        rootView = LayoutInflater.from(context).inflate(R.layout.newmsg_banner, null);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.useravatar_iv);
        nameView = (TextView) rootView.findViewById(R.id.username_tv);
        infoView = (TextView) rootView.findViewById(R.id.msginfo_tv);
        timeView = (TextView) rootView.findViewById(R.id.time_tv);
        smallIconView = rootView.findViewById(R.id.small_icon);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * BannerManager calls this again for each new item, reusing the same views.
     */
    public void bind(BannerItem item) {
        EmojiManager.setEmojiText(nameView, item.title);
        EmojiManager.setEmojiText(infoView, item.content);
        SessionHelper.setSessionTimeText(timeView, item.time);
        // Reset on every bind so the previous item's small icon does not stay on screen while the
        // new avatar loads.
        smallIconView.setVisibility(View.GONE);

        // The same drawable goes into both of the last two loader arguments.
        Drawable icon = item.getIconDrawable();
        avatarView.loadCustLayoutImage(item.getDisplayName(), null, new ImageViewEx.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bm) {
                // The small icon appears only once a bitmap has actually arrived.
                avatarView.setImageBitmap(bm);
                smallIconView.setVisibility(View.VISIBLE);
            }
        }, icon, icon);
    }
}
