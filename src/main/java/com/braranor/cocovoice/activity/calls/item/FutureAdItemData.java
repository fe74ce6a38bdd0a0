/*
 * Shows one list row for a featured ad, with a title, a description, an unread dot and an icon.
 * The icon comes from whichever native ad the BaseAd has loaded, Facebook first and then AdMob;
 * otherwise the bundled app-of-the-day drawable is used. setBaseAds must be called before the row
 * is drawn or tapped, because both use baseAd without a null check. A tap opens
 * FullscreenAdsActivity for the ad's key under the "ads.app.featured" tag.
 */
package com.braranor.cocovoice.activity.calls.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.FullscreenAdsActivity;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;

public class FutureAdItemData extends BaseListItemData {
    /**
     * These public fields are set once by the constructor and read on every draw.
     */
    public String title;
    public String desc;
    public int unreadCountValue;
    private Context context;
    private BaseAd baseAd;

    public FutureAdItemData(String title, String desc, int unreadCount, Context context) {
        super();
        this.title = title;
        this.desc = desc;
        this.unreadCountValue = unreadCount;
        this.context = context;
    }

    public void setBaseAds(BaseAd baseAd) {
        this.baseAd = baseAd;
    }

    @Override
    public void drawItemView(ListItemViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
        TextView userNameTv = (TextView) viewHolder.get(R.id.user_name);
        TextView descTv = (TextView) viewHolder.get(R.id.last_msg_content);
        View unreadView = viewHolder.get(R.id.chats_unread);
        // The count only decides whether the dot is visible; the number itself is never shown, so
        // any positive value looks the same.
        if (unreadCountValue > 0) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
        ImageView logo = (ImageView) viewHolder.get(R.id.user_avatar);

        // Fallback icon, kept whenever no loaded AdMob ad supplies its own.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_appoftheday);
        if (baseAd.isLoaded() && baseAd.getFacebookNative() != null) {
            NativeAd facebookNativeAd = baseAd.getFacebookNative();
            // Facebook loads the icon into the view itself, so the fallback drawable is not
            // applied. The SDK draws the icon into the view it is registered with; the empty list
            // leaves the row's own click handling in place.
            facebookNativeAd.registerViewForInteraction(logo, null, logo, new ArrayList<View>());
        } else if (baseAd.isLoaded() && baseAd.getAdMobNative() != null) {
            com.google.android.gms.ads.formats.NativeAd googleNativeAd = baseAd.getAdMobNative();
            // App-install ads supply their icon and content ads their logo; a null logo leaves the
            // fallback in place.
            if (googleNativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) googleNativeAd;
                drawable = nativeAppInstallAd.getIcon().getDrawable();
            } else if (googleNativeAd instanceof NativeContentAd) {
                NativeContentAd nativeContentAd = (NativeContentAd) googleNativeAd;
                com.google.android.gms.ads.formats.NativeAd.Image icon = nativeContentAd.getLogo();
                if (icon != null) {
                    drawable = icon.getDrawable();
                }
            }
            logo.setImageDrawable(drawable);
        } else {
            logo.setImageDrawable(drawable);
        }
        HelperFunc.setFakeBoldText(userNameTv);
        userNameTv.setText(this.title);
        descTv.setText(this.desc);
    }

    /**
     * Registers the four views that drawItemView looks up.
     */
    @Override
    public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, viewHolder, position, parent);
        viewHolder.set(view, R.id.user_avatar);
        viewHolder.set(view, R.id.user_name);
        viewHolder.set(view, R.id.last_msg_content);
        viewHolder.set(view, R.id.chats_unread);
        return view;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_future_ad;
    }

    /**
     * Does not call super.onItemClick, so only the full-screen ad is opened.
     */
    @Override
    public void onItemClick(Context context) {
        FullscreenAdsActivity.start(context, baseAd.getKey(), "ads.app.featured");
    }
}
