/*
 * Shows a voice or video call record as a chat row and lets the user call the other party again by
 * tapping it. The constructor and setMessage both cast the message to RtcChatMessage, so
 * voipMessage follows whatever message the row is rebound to. getCallType decides video (1) versus
 * voice (any other value); the menu title, the missed-call text and the icon choice all depend on
 * it. bindView combines it with the sender side, the duration and the action type to pick the
 * text, color and icon.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

public class VoipMessageItem extends ChatItemBase {

    private RtcChatMessage voipMessage;

    public VoipMessageItem(ChatMessageModel message,
                           ChatItemActions chatActions) {
        super(message, chatActions);
        // A message that is not an RtcChatMessage makes this cast throw ClassCastException.
        voipMessage = (RtcChatMessage) message;
    }

    @Override
    public void setMessage(ChatMessageModel message) {
        super.setMessage(message);
        voipMessage = (RtcChatMessage) message;
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        // Video gets its own title; any other type value uses the voice title.
        if (getCallType() == 1) {
            actionSheet.setTitle(R.string.send_videocall_title);
        } else {
            actionSheet.setTitle(R.string.send_voicecall_title);
        }
        // Only delete and more options are offered, with no reply, forward or recall.
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache cache, int position, View convertView,
                         ViewGroup parent) {
        TextView voipText = (TextView) cache.getView2(R.id.voip_duration);
        ImageView callIcon = (ImageView) cache.getView2(R.id.icon_voip);

        if (fromOthers) {
            // An incoming call counts as missed when its duration is negative or its action type
            // is 8. It then shows the missed text for its call type in red, with the missed icon.
            // Example: a voice call with duration -1 gets the missed-call text.
            if (voipMessage.getDuration() < 0
                    || voipMessage.getActiontype() == 8) {
                voipText.setText(convertView.getContext().getResources()
                        .getString(getCallType() == 0 ? R.string.push_notification_missedcall : R.string.baba_videocall_miss));
                setCallIcon(callIcon, false, true);
                voipText.setTextColor(voipText.getResources().getColor(
                        R.color.red_ff3e3e));
            } else {
                // An answered incoming call shows its formatted duration in black with the
                // incoming icon.
                if (voipMessage.getDuration() >= 0) {
                    voipText.setText(convertView.getContext().getResources()
                            .getString(
                                    R.string.chat_call_duration,
                                    VoipManager.formatDuration(voipMessage
                                            .getDuration())));
                    voipText.setTextColor(voipText.getResources().getColor(
                            R.color.text_black));
                    setCallIcon(callIcon, false, false);
                }
            }

        } else {
            // Own calls always show the outgoing icon and the duration; there is no missed case on
            // this side.
            setCallIcon(callIcon, true, false);

            voipText.setText(convertView.getContext().getResources().getString(
                    R.string.chat_call_duration,
                    VoipManager.formatDuration(voipMessage.getDuration())));
        }

        super.bindView(cache, position, convertView, parent);
    }

    private void setCallIcon(ImageView callIcon, boolean fromSelf, boolean missed) {
        // Video calls ignore fromSelf and differ only between missed and not missed. Voice calls
        // check fromSelf first, then missed, so an own call always gets the outgoing icon.
        if (getCallType() == 1) {
            if (missed) {
                callIcon.setImageResource(R.drawable.icon_chatting_missedvideocall);
            } else {
                callIcon.setImageResource(R.drawable.icon_chatting_videocall);
            }
        } else {
            if (fromSelf) {
                callIcon.setImageResource(R.drawable.icon_calloutgoing);
            } else if (missed) {
                callIcon.setImageResource(R.drawable.icon_misscalling);
            } else {
                callIcon.setImageResource(R.drawable.icon_callincoming);
            }
        }
    }

    @Override
    public View createView(Context context, ViewCache viewHolder, int index,
                           ViewGroup parent) {
        View contentView = super.createView(context, viewHolder, index, parent);
        View content = contentView.findViewById(R.id.msgContentLayout);
        View duration = contentView.findViewById(R.id.voip_duration);
        View voipIcon = contentView.findViewById(R.id.icon_voip);
        // The tag lets the shared listeners find this item: a tap reaches onContentClick and a
        // long press opens the item's menu.
        content.setTag(this);
        content.setOnClickListener(host.getOpenClickListener());
        content.setOnLongClickListener(host.getLongClickListener());

        viewHolder.putView(R.id.icon_voip, voipIcon);
        viewHolder.putView(R.id.msgContentLayout, content);

        viewHolder.putView(R.id.voip_duration, duration);

        return contentView;
    }

    private int getCallType() {
        // When isAndroidAbove14 is false, every call is treated as type 0, so the video title,
        // text and icons are never used.
        int type = voipMessage.getVoiptype();
        if (!VoipManager.isAndroidAbove14()) {
            type = 0;
        }
        return type;
    }

    @Override
    public void onContentClick(Context context) {
        // The peer is the other party: the sender for incoming records and the recipient for own
        // ones. The new call uses the same type, and context has to be a CocoBaseActivity because
        // it is cast.
        long peer = fromOthers ? voipMessage.getFromuid() : voipMessage.getTouid();
        CallUtil.makeCall((CocoBaseActivity) context, peer, getCallType());

    }

    @Override
    public int getContentLayoutId() {
        if (fromOthers) {
            // Incoming messages.
            return R.layout.chat_voip_recv;
        } else {
            return R.layout.chat_voip_send;
        }
    }

}
