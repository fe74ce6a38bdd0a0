/*
 * One row in the coin records list, drawn from a single server record. Its look is chosen by
 * product_type: VIP and recharge rows use built-in icons, sticker rows load an icon from the
 * record's URL, and any other type hides the row. All three drawn types then share
 * drawCommonFields for the coin amount, date and trade type. Each draw also passes its position to
 * the listener, which is how the records fragment learns the end of the list was reached.
 */
package com.braranor.cocovoice.activity.coin.records;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CoinRecordsItemData extends BaseListItemData {

    /**
     * Used as the switch cases in drawItemView, and the values equal those in CoinProduct.
     */
    static public final int PRODUCT_TYPE_VIP = 1;
    static public final int PRODUCT_TYPE_STICKER = 2;
    static public final int PRODUCT_TYPE_RECHARGE = 3;

    /**
     * Compared against charge_type in drawCommonFields.
     */
    static public final int TRADE_TYPE_PURCHASED = 1;
    static public final int TRADE_TYPE_RECHARGE = 2;

    private GetCoinRecordByClientPB record;
    private RecordLoadListener listener;

    public CoinRecordsItemData(GetCoinRecordByClientPB record, RecordLoadListener clickListener) {
        this.record = record;
        this.listener = clickListener;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View convertView = super.creatItemView(context, holder, position, parent);
        // The six child views are registered once per inflated view, so the draw methods can fetch
        // them through the holder.
        holder.set(convertView, R.id.item_image);
        holder.set(convertView, R.id.item_name);
        holder.set(convertView, R.id.item_desc);
        holder.set(convertView, R.id.item_amount_text);
        holder.set(convertView, R.id.item_date_text);
        holder.set(convertView, R.id.item_type_text);
        return convertView;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        super.drawItemView(holder, position, convertView, parent);
        // Runs before any drawing, so the fragment can start the next page as soon as the last
        // position is bound.
        if (listener != null) {
            listener.onLoadData(position);
        }

        // Visibility is reset first because a recycled view may have been hidden by a record of an
        // unknown type.
        convertView.setVisibility(View.VISIBLE);
        switch (record.product_type) {
            case PRODUCT_TYPE_VIP:
                drawVipItem(holder, position, convertView, parent);
                break;
            case PRODUCT_TYPE_STICKER:
                drawStickerItem(holder, position, convertView, parent);
                break;
            case PRODUCT_TYPE_RECHARGE:
                drawRechargeItem(holder, position, convertView, parent);
                break;
            default:
                convertView.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_coin_records;
    }

    private void drawVipItem(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        //draw main field : image
        ImageView imageView = (ImageView) holder.get(R.id.item_image);
        imageView.setImageResource(R.drawable.ic_crown_list);
        imageView.setBackgroundResource(R.drawable.bg_vip_plan_icon);
        imageView.setPadding(HelperFunc.dp(6.5f), HelperFunc.dp(8), HelperFunc.dp(6.5f), HelperFunc.dp(7));
        // The background level comes from the VIP duration: 1 month gives 5, 3 gives 15, 6 gives
        // 25, and 12 or any other duration gives 35.
        imageView.getBackground().setLevel(record.vip_duration == 1L ? 5
                : record.vip_duration == 3L ? 15
                : record.vip_duration == 6L ? 25
                : record.vip_duration == 12L ? 35 : 35);

        TextView nameView = (TextView) holder.get(R.id.item_name);
        TextView descView = (TextView) holder.get(R.id.item_desc);

        String vip = convertView.getContext().getResources().getString(R.string.baba_vipcenter_vip);
        String month = "";
        // One month has its own string. Other durations fill a template, e.g. 6 formats
        // baba_vipcenter_nmonths with "6".
        if (record.vip_duration == 1L) {
            month = convertView.getContext().getResources().getString(R.string.baba_vipcenter_1month);
        } else {
            month = convertView.getContext().getResources().getString(R.string.baba_vipcenter_nmonths, "" + record.vip_duration);
        }

        // For right-to-left app languages, a right-to-left mark (U+200F) is put before the month
        // text so it lays out in that direction.
        if (LanguageSettingHelper.isRightAlignLanguage()) {
            month = "\u200f" + month;
        }

        // The VIP label is upper-cased using the default locale.
        nameView.setText(vip.toUpperCase());
        descView.setText(month);

        descView.setVisibility(View.VISIBLE);

        drawCommonFields(holder, position, convertView, parent);
    }

    private void drawStickerItem(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        //draw main field : image
        SimpleDraweeView imageView = (SimpleDraweeView) holder.get(R.id.item_image);
        // The image view is cast to SimpleDraweeView here, and the sticker icon is loaded from
        // icon_url.
        imageView.setImageURI(Uri.parse(record.icon_url));
        // A recycled view may still carry the VIP background and padding, so sticker rows clear
        // both.
        imageView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.transparent));
        imageView.setPadding(0, 0, 0, 0);

        TextView nameView = (TextView) holder.get(R.id.item_name);
        TextView descView = (TextView) holder.get(R.id.item_desc);

        nameView.setText(R.string.chats_descriptor_sticker);

        descView.setVisibility(View.VISIBLE);
        descView.setText(record.sticker_name);

        drawCommonFields(holder, position, convertView, parent);
    }

    private void drawRechargeItem(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        //draw main field : image
        ImageView imageView = (ImageView) holder.get(R.id.item_image);
        imageView.setImageResource(R.drawable.ic_wallet_records);
        imageView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.transparent));
        imageView.setPadding(0, 0, 0, 0);

        TextView nameView = (TextView) holder.get(R.id.item_name);
        TextView descView = (TextView) holder.get(R.id.item_desc);

        // Recharge rows show the price in place of a product name, e.g. recharge_price 4.99 shows
        // "US$ 4.99", and they hide the description.
        nameView.setText("US$ " + record.recharge_price);

        descView.setVisibility(View.GONE);

        drawCommonFields(holder, position, convertView, parent);
    }

    private void drawCommonFields(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        //draw "coins"
        ((TextView) holder.get(R.id.item_amount_text)).setText(record.coin_amount + "");

        //draw date
        TextView datetv = (TextView) holder.get(R.id.item_date_text);
        // Dates use the app's chosen language and fall back to English when none is set. A new
        // formatter is built on every draw.
        String language = LanguageSettingHelper.getInstance().getAppLanguage();
        Locale locale = TextUtils.isEmpty(language) ? Locale.ENGLISH : new Locale(language);
        SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd", locale);
        // record.date is taken as milliseconds since the epoch, e.g. 0 shows 1970/01/01 in a UTC
        // time zone.
        datetv.setText(formater.format(new Date(record.date)));

        //draw "recharge" or "purchased"
        TextView typetv = (TextView) holder.get(R.id.item_type_text);
        // A charge_type other than the two trade codes shows the literal text "UNKNOWN".
        if (record.charge_type == TRADE_TYPE_RECHARGE) {
            typetv.setText(R.string.baba_common_recharge);
        } else if (record.charge_type == TRADE_TYPE_PURCHASED) {
            typetv.setText(R.string.baba_common_purchased);
        } else {
            typetv.setText("UNKNOWN");
        }
    }

    /* for inner use */
    interface RecordLoadListener {
        /**
         * Receives each row's position as it is drawn.
         */
        void onLoadData(int position);
    }

}
