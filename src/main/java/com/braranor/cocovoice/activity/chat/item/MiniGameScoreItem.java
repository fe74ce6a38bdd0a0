/*
 * Turns a mini-game score message into one line of text, built by ChatMessageUtil from the score
 * protobuf and the sender uid. It reuses the same row layout as GroupEventItem. Tapping the line
 * asks the host listener to open that game.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameScoreMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.selvevik.javaserver.imchatserver.proto.IMChatGameScoreItemPB;

/**
 * Shows a game score as one clickable line with no content bubble, and it cannot merge.
 */
public class MiniGameScoreItem extends ChatItemBase {

    private MiniGameScoreMessage scoreMessage;

    public MiniGameScoreItem(ChatMessageModel chatMsg, ChatItemActions host) {
        super(chatMsg, host);
        // The cast here means only MiniGameScoreMessage instances may be passed in.
        scoreMessage = (MiniGameScoreMessage) chatMsg;
    }

    @Override
    protected boolean hasContentView() {
        return false;
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }

    @Override
    public View createView(Context context, ViewCache cache, int idx,
                           ViewGroup parent) {
        View v = super.createView(context, cache, idx, parent);
        cache.setViewFor(v, R.id.time_split);
        IMChatGameScoreItemPB scoreItemPB = scoreMessage.getScoreItemPB();
        // If there is no protobuf, or it has no game, the line is left without text and without a
        // click handler.
        if (scoreItemPB != null && scoreItemPB.game != null) {
            final TextView timeSplit = (TextView) cache.getView2(R.id.time_split);
            timeSplit.setText(ChatMessageUtil.getGameScoreText(scoreItemPB, getSenderUid()));
            timeSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The protobuf is read again when the click happens, not captured in
                    // createView.
                    host.getListener().openMiniGameFromPb(v.getContext(), scoreMessage.getScoreItemPB().game);
                }
            });
        }
        return v;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.list_item_group_event;
    }
}
