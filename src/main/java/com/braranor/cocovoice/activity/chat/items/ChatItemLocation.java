/*
 * Renders a location message as a map image, plus the place name and an optional description when
 * the message carries a specific address. showLocationText, computed in the constructor and again
 * in setMessageDBInfo, picks one of eight layouts (received or sent, merged or plain, with or
 * without text), decides which text views creatItemView registers, and sets needWhiteStatusIcon. A
 * click opens MapActivity when isGooglePlayAvailable is true, otherwise MapUtil's web view.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GeoChatMessage;
import com.braranor.cocovoice.uiwidget.BubbleImageView;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.map.MapUtil;

/**
 * 位置消息
 */
public class ChatItemLocation extends BaseChatItem {

    /**
     * Must be recomputed whenever locationMessage changes, since layout choice and registered
     * views depend on it.
     */
    private boolean showLocationText;
    /**
     * Loaded once per item from application resources and passed to loadImage as the default
     * image.
     */
    private Drawable defaultMapDrawable;
    private GeoChatMessage locationMessage;

    public ChatItemLocation(ChatMessageModel info, ChatItemActions actions) {
        super(info, actions);
        locationMessage = (GeoChatMessage) info;
        defaultMapDrawable = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.map_default);
        showLocationText = checkSpecificAddress();
    }

    /**
     * Recomputes the flag so a replaced message gets the matching layout; info must be a
     * GeoChatMessage.
     */
    @Override
    public void setMessageDBInfo(ChatMessageModel info) {
        super.setMessageDBInfo(info);
        locationMessage = (GeoChatMessage) info;
        showLocationText = checkSpecificAddress();
    }

    /**
     * Forward is always offered, unlike GIF items, which need a finished download.
     */
    @Override
    public void updateMenu(ICocoContextMenu menu) {
        menu.setHeaderTitle(R.string.send_location_title);
        if (canReplyNow()) {
            menu.addItem(1, R.string.baba_common_reply);
        }
        menu.addItem(4, R.string.chat_forward);
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    /**
     * The inverse of showLocationText: true only for the map-only layouts.
     */
    @Override
    protected boolean needWhiteStatusIcon() {
        return !showLocationText;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, final View convertView, ViewGroup parent) {
        // The text views are read only when the flag is set, matching creatItemView, which
        // registers them only in that case.
        if (showLocationText) {
            TextView first = (TextView) holder.get(R.id.location_first);
            TextView second = (TextView) holder.get(R.id.location_second);
            first.setText(locationMessage.getLocation());
            // A null or empty description hides the second line.
            if (TextUtils.isEmpty(locationMessage.getDescription())) {
                second.setVisibility(View.GONE);
            } else {
                second.setVisibility(View.VISIBLE);
                second.setText(locationMessage.getDescription());
            }

        }
        //加载地图
        BubbleImageView mapImage = ((BubbleImageView) holder.get(R.id.chatPicContent));
        mapImage.loadImage(locationMessage.getImgUrl(), defaultMapDrawable);
        super.drawItemView(holder, position, convertView, parent);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);

        // Tagging the content with this item lets the shared click listeners from m_actions find
        // which item was tapped.
        View msgContent = view.findViewById(R.id.msgContent);
        msgContent.setTag(this);
        msgContent.setOnClickListener(m_actions.getMsgClick());
        msgContent.setOnLongClickListener(m_actions.getMsgLongClick());

        holder.set(R.id.chatPicContent, (ImageView) view.findViewById(R.id.chatPicContent));

        if (showLocationText) {
            holder.set(view, R.id.location_first);
            holder.set(view, R.id.location_second);
        }
        return view;
    }

    /**
     * Does not call super.doClickAction. The web view path gets only the coordinates and address
     * name; MapActivity also gets the whole message.
     */
    @Override
    public void doClickAction(Context context) {

        Intent uiIntent = new Intent();
        UserLocation userLocation = new UserLocation();
        userLocation.latitude = locationMessage.getLat();
        userLocation.longitude = locationMessage.getLngt();
        userLocation.description = locationMessage.getAddrName();
        if (!HelperFunc.isGooglePlayAvailable()) {
            MapUtil.openGoogleMapInWebView(context, userLocation);
        } else {
            uiIntent.putExtra("intent_location", userLocation);
            uiIntent.putExtra("intent_location_msg", locationMessage);
            uiIntent.setClass(context, MapActivity.class);
            context.startActivity(uiIntent);
        }
    }

    /**
     * For example, a received, merged item with a specific address uses chat_location_grecv_msg; a
     * sent, plain item without one uses chat_location_send.
     */
    @Override
    public int getSubItemLayout() {
        if (isRevItem) {
            return showLocationText ? (isSubMergedUi() ?
                    R.layout.chat_location_grecv_msg : R.layout.chat_location_recv_msg) :
                    (isSubMergedUi() ? R.layout.chat_location_grecv : R.layout.chat_location_recv);
        } else {
            return showLocationText ? (isSubMergedUi() ?
                    R.layout.chat_location_gsend_msg : R.layout.chat_location_send_msg) :
                    (isSubMergedUi() ? R.layout.chat_location_gsend : R.layout.chat_location_send);
        }
    }

    /**
     * 位置消息是否带有具体地址
     *
     * @return
     */
    private boolean checkSpecificAddress() {
        if (locationMessage != null && locationMessage.isSpecificAddress()) {
            return true;
        }
        return false;
    }
}
