/*
 * Shows the notice for a declined group join as one line of text in the shared event layout. The
 * tip is built once from the message's ids through GroupMessageUtil and EmojiFactory, cached in a
 * field and set again on each redraw. Like the other event rows it has no merge ability and no
 * default style.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ChatItemGroupSysRefuse extends BaseChatItem {
    private GroupSysMessageRefuse refuseMessage;
    /**
     * Created during the first draw, using that draw's text view, and reused by later draws.
     */
    private Spannable refuseTipText;

    /**
     * info must be a GroupSysMessageRefuse, or the cast throws.
     */
    public ChatItemGroupSysRefuse(ChatMessageModel info, ChatItemActions actions) {
        super(info, actions);
        refuseMessage = (GroupSysMessageRefuse) info;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        if (refuseMessage != null) {
            TextView refView = (TextView) holder.get(R.id.time_split);
            // Built only once; if it comes back null, the next draw builds it again.
            if (refuseTipText == null) {
                refuseTipText = EmojiFactory.getSpannable(GroupMessageUtil.getDeclineJoinTip(refuseMessage.getIds()), refView);
            }
            refView.setText(refuseTipText);

        }
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.time_split);
        return view;
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }

    @Override
    protected boolean isDefaultStyle() {
        return false;
    }

    @Override
    public int getSubItemLayout() {
        return R.layout.list_item_group_event;
    }
}
