/*
 * Renders one coin record as a row in a multi-type list. createView registers the row's child
 * views in the ViewCache, and the bind methods later fetch them with getView2. bindView first
 * reports the row's position to the PositionListener, then chooses a variant by product_type: 1
 * shows a crown icon with a VIP title and a month count, 2 loads an icon from icon_url with the
 * sticker name, and 3 shows a wallet icon with the price. Each of these variants finishes with
 * bindCommonFields for the amount, date and charge type; any other product_type hides the row.
 */
package com.braranor.cocovoice.activity.coinrecords;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CoinRecordItem extends BaseListItem {
    private GetCoinRecordByClientPB record;
    /**
     * Optional callback owner; it may be null, and then the position report is simply skipped.
     */
    private PositionListener parentFragment;

    public CoinRecordItem(GetCoinRecordByClientPB pb, PositionListener fr) {
        this.record = pb;
        this.parentFragment = fr;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup
            parent) {
        View rootView = super.createView(context, viewCache, position, parent);

        viewCache.setViewFor(rootView, R.id.item_image);
        viewCache.setViewFor(rootView, R.id.item_name);
        viewCache.setViewFor(rootView, R.id.item_desc);
        viewCache.setViewFor(rootView, R.id.item_amount_text);
        viewCache.setViewFor(rootView, R.id.item_date_text);
        viewCache.setViewFor(rootView, R.id.item_type_text);
        return rootView;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View rootView, ViewGroup parent) {
        super.bindView(viewCache, position, rootView, parent);

        // The report happens before the product_type check, so rows that end up hidden still count
        // toward the listener's detection of the list end.
        if (parentFragment != null) {
            parentFragment.onItemBound(position);
        }

        // Rows are recycled, so visibility is reset to VISIBLE here before the default case may
        // hide the row again.
        rootView.setVisibility(View.VISIBLE);
        switch (record.product_type) {
            case 1:
                bindVipItem(viewCache, position, rootView, parent);
                break;
            case 2:
                bindStickerItem(viewCache, position, rootView, parent);
                break;
            case 3:
                bindWalletItem(viewCache, position, rootView, parent);
                break;
            default:
                rootView.setVisibility(View.GONE);
                break;
        }
    }

    private void bindVipItem(ViewCache viewCache, int position, View rootView, ViewGroup parent) {
        ImageView image = (ImageView) viewCache.getView2(R.id.item_image);
        image.setImageResource(R.drawable.ic_crown_list);
        image.setBackgroundResource(R.drawable.bg_vip_plan_icon);
        image.setPadding(AppUtils.dp2px(6.5f), AppUtils.dp2px(8.0f), AppUtils.dp2px(6.5f), AppUtils.dp2px(7.0f));
        Drawable imageBackground = image.getBackground();
        // The level of the background drawable comes from vip_duration: 1, 3, 6 and 12 map to 5,
        // 15, 25 and 35, and any other duration keeps 35. For example, a duration of 6 sets level
        // 25.
        int level = 35;
        if (record.vip_duration == 1) {
            level = 5;
        } else if (record.vip_duration == 3) {
            level = 15;
        } else if (record.vip_duration == 6) {
            level = 25;
        } else if (record.vip_duration == 12) {
            level = 35;
        }
        imageBackground.setLevel(level);
        TextView nameView = (TextView) viewCache.getView2(R.id.item_name);
        TextView descView = (TextView) viewCache.getView2(R.id.item_desc);
        nameView.setText(rootView.getContext().getResources().getString(R.string.baba_vipcenter_vip)
                .toUpperCase());
        String des = "";
        // A duration of 1 uses the singular string; any other count is passed as text into the
        // n-months format, so 3 becomes the argument "3".
        if (record.vip_duration == 1) {
            des = rootView.getContext().getResources().getString(R.string.baba_vipcenter_1month);
        } else {
            des = rootView.getContext().getResources().getString(R.string
                    .baba_vipcenter_nmonths, "" + record.vip_duration);
        }
        // In right-to-left languages the text is prefixed with U+200F, the right-to-left mark, so
        // the line starts in the right-to-left direction.
        des = LanguageManager.isRtl() ? "\u200f" + des : des;
        descView.setText(des);
        descView.setVisibility(View.VISIBLE);

        bindCommonFields(viewCache, position, rootView, parent);
    }

    private void bindStickerItem(ViewCache viewCache, int position, View rootView, ViewGroup parent) {
        SimpleDraweeView image = (SimpleDraweeView) viewCache.getView2(R.id.item_image);
        image.setImageURI(Uri.parse(record.icon_url));
        // The background and padding are reset here because a recycled row may still carry the VIP
        // variant's background and padding.
        image.setBackgroundColor(rootView.getContext().getResources().getColor(R.color
                .transparent));
        image.setPadding(0, 0, 0, 0);

        TextView nameView = (TextView) viewCache.getView2(R.id.item_name);
        TextView descView = (TextView) viewCache.getView2(R.id.item_desc);

        nameView.setText(R.string.chats_descriptor_sticker);
        descView.setVisibility(View.VISIBLE);
        descView.setText(record.sticker_name);

        bindCommonFields(viewCache, position, rootView, parent);
    }

    private void bindWalletItem(ViewCache viewCache, int position, View rootView, ViewGroup parent) {
        ImageView image = (ImageView) viewCache.getView2(R.id.item_image);
        image.setImageResource(R.drawable.ic_wallet_records);
        image.setBackgroundColor(rootView.getContext().getResources().getColor(R.color
                .transparent));
        image.setPadding(0, 0, 0, 0);

        TextView nameView = (TextView) viewCache.getView2(R.id.item_name);
        TextView descView = (TextView) viewCache.getView2(R.id.item_desc);

        nameView.setText("US$ " + record.recharge_price);
        // This variant hides the description, which is why the other two variants set it back to
        // VISIBLE.
        descView.setVisibility(View.GONE);

        bindCommonFields(viewCache, position, rootView, parent);
    }

    private void bindCommonFields(ViewCache viewCache, int position, View rootView, ViewGroup
            parent) {
        TextView amountView = (TextView) viewCache.getView2(R.id.item_amount_text);
        // The empty-string prefix turns the count into text, so setText cannot read the number as
        // a string resource id.
        amountView.setText("" + record.coin_amount);

        TextView dateView = (TextView) viewCache.getView2(R.id.item_date_text);

        String lang = LanguageManager.getInstance().getCurrentLanguage();
        // An empty current language falls back to English; otherwise the language code alone
        // builds the Locale used to format the date.
        Locale locale = TextUtils.isEmpty(lang)
                ? Locale.ENGLISH
                : new Locale(lang);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", locale);

        // record.date is read as milliseconds since the epoch and shown as year/month/day.
        dateView.setText(format.format(new Date(record.date)));

        TextView typeView = (TextView) viewCache.getView2(R.id.item_type_text);
        // charge_type 2 shows the recharge label, 1 shows the purchased label, and any other value
        // shows the literal text UNKNOWN.
        if (record.charge_type == 2) {
            typeView.setText(R.string.baba_common_recharge);
        } else if (record.charge_type == 1) {
            typeView.setText(R.string.baba_common_purchased);
        } else {
            typeView.setText("UNKNOWN");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_coin_records;
    }

    /**
     * Called from bindView with the position of each row as it is bound.
     */
    interface PositionListener {
        void onItemBound(int position);
    }
}
