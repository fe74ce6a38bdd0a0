/*
 * Renders a call-record message in the chat list as a duration line with a call icon, and redials
 * when tapped. creatItemView finds the content layout, icon and duration views once and stores
 * them in the holder, so drawItemView can fetch them by id on every bind. getCallType decides
 * between voice and video for the menu title, icon, missed-call text and redial, and forces voice
 * when the device API level cannot do video calls. rtcMessage is the same model cast to
 * RtcChatMessage, so it must be cast again whenever the model is replaced.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

public class ChatItemVoip extends BaseChatItem {
    /**
     * The constructor and setMessageDBInfo keep this in step with the base item's model; a model
     * that is not an RtcChatMessage fails the cast there.
     */
    private RtcChatMessage rtcMessage;

    public ChatItemVoip(ChatMessageModel msgInfo,
                            ChatItemActions actions) {
        super(msgInfo, actions);
        rtcMessage = (RtcChatMessage)msgInfo;
    }

    @Override
    public void setMessageDBInfo(ChatMessageModel msgInfo) {
        super.setMessageDBInfo(msgInfo);
        // Cast again after the base stores the new model, so drawing and redialing read the
        // replacement and not the old message.
        rtcMessage = (RtcChatMessage) msgInfo;
    }

    public void updateMenu(ICocoContextMenu menu){
        // Type 1 picks the video title; 0 and any other value fall back to the voice title.
        if(getCallType() == 1){
            menu.setHeaderTitle(R.string.send_videocall_title);
        }else{
            menu.setHeaderTitle(R.string.send_voicecall_title);
        }
        menu.addItem(2,R.string.Delete);
        menu.addItem(11,R.string.baba_menu_moreoption);
    }

    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        TextView durationTextView = (TextView) holder.get(R.id.voip_duration);
        ImageView iconImageView = (ImageView) holder.get(R.id.icon_voip);
        // Received calls can be missed or answered, while sent calls always show the duration
        // line.
        if(isRevItem){
            // A negative duration or action type 8 marks the call as missed. For example, a
            // duration of -1 shows the missed text in red with the missed icon.
            if(rtcMessage.getDuration() < 0 || rtcMessage.getActiontype()==8){
                // Call type 0 picks the voice missed-call string; any other type picks the video
                // one.
                String str = convertView.getContext().getResources().getString(getCallType() == 0 ? R.string.push_notification_missedcall : R.string.baba_videocall_miss);
                durationTextView.setText(str);
                setCallIcon(iconImageView,false,true);

                durationTextView.setTextColor(durationTextView.getResources().getColor(R.color.red_ff3e3e));
            }else if(rtcMessage.getDuration() >=0 ){
                durationTextView.setText(convertView.getContext().getResources().getString(R.string.chat_call_duration, VoipUtil.secToTime(rtcMessage.getDuration())));

                durationTextView.setTextColor(durationTextView.getResources().getColor(R.color.text_black));
                setCallIcon(iconImageView,false,false);
            }
        }else{
            setCallIcon(iconImageView,true,false);

            durationTextView.setText(convertView.getContext().getResources().getString(R.string.chat_call_duration, VoipUtil.secToTime(rtcMessage.getDuration())));
        }
        super.drawItemView(holder, position, convertView, parent);
    }

    private void setCallIcon(ImageView iconImageView,boolean isSend,boolean isMissCall){
        // For video calls the direction flag is ignored, and only missed versus not missed changes
        // the icon. Voice calls check for a sent call first, so a sent call never gets the missed
        // icon.
        if(getCallType() == 1){
            if(isMissCall){
                iconImageView.setImageResource(R.drawable.icon_chatting_missedvideocall);
            }else{
                iconImageView.setImageResource(R.drawable.icon_chatting_videocall);
            }
        }else{
            if(isSend){
                iconImageView.setImageResource(R.drawable.icon_calloutgoing);
            }else if(isMissCall){
                iconImageView.setImageResource(R.drawable.icon_misscalling);
            }else{
                iconImageView.setImageResource(R.drawable.icon_callincoming);
            }
        }
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View base = super.creatItemView(context, holder, position, parent);
        View msgContentLayout = base.findViewById(R.id.msgContentLayout);
        View durationView = base.findViewById(R.id.voip_duration);
        View iconView = base.findViewById(R.id.icon_voip);
        // The item is set as the tag so the shared click and long-click listeners from m_actions
        // can tell which message was tapped.
        msgContentLayout.setTag(this);
        msgContentLayout.setOnClickListener(m_actions.getMsgClick());
        msgContentLayout.setOnLongClickListener(m_actions.getMsgLongClick());
        // Stored under the same ids that drawItemView reads, so later binds skip findViewById.
        holder.set(R.id.icon_voip,iconView);
        holder.set(R.id.msgContentLayout, msgContentLayout);
        holder.set(R.id.voip_duration,durationView);
        return base;
    }

    private int getCallType() {
        int voiptype = rtcMessage.getVoiptype();
        boolean supportVideo  = VoipUtil.isApiLevelSupportVideoCall();
        // For example, a stored type of 1 on a device without video support returns 0, so the item
        // is drawn, titled and redialed as a voice call.
        if (!supportVideo) {
            //不支持视频call
            voiptype = 0;
        }
        return voiptype;
    }

    @Override
    public void doClickAction(Context context) {
        // Redials the other party: the sender for received items and the recipient for sent ones.
        // The context must be a CocoBaseActivity or the cast throws.
        long uid = isRevItem ? rtcMessage.getFromuid() : rtcMessage.getTouid();
        ChatUtil.doDialAction((CocoBaseActivity)context,uid, getCallType());
    }

    public int getSubItemLayout(){
        // Received and sent calls use separate layouts, and creatItemView expects each to contain
        // icon_voip, voip_duration and msgContentLayout.
        return isRevItem ? R.layout.chat_voip_recv : R.layout.chat_voip_send;
    }

}
