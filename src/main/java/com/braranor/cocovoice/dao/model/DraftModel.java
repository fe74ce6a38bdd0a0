package com.braranor.cocovoice.dao.model;

import android.text.Editable;

import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtFlag;
import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtUser;
import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.utils.Placeholder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息草稿保存对象
 */
public class DraftModel extends Placeholder {
    public String draft;
    public List<TimedText> atDatas;
    public List<SpanMarkAtUser> atSpanUsers;
    public SpanMarkAtFlag atSpanFlag;

    public DraftModel(String draft) {
        this.draft = draft;
    }

    /**
     * A null editable leaves atSpanFlag and atSpanUsers null.
     */
    public DraftModel(String s, List<TimedText> atDatas, Editable editable) {
        draft = s;
        this.atDatas = atDatas;
        saveEditableSpanAtUser(editable);
    }

    /**
     * Only the first SpanMarkAtFlag is kept. Offsets are written into each SpanMarkAtUser because a span
     * object holds no position of its own once it is detached from the Editable.
     */
    private void saveEditableSpanAtUser(Editable editable) {
        if (editable == null) {
            return;
        }

        SpanMarkAtFlag[] spans = editable.getSpans(0, editable.length(), SpanMarkAtFlag.class);
        if (spans != null && spans.length > 0) {
            atSpanFlag = spans[0];
        }

        // remember where each mentioned user sits in the text
        SpanMarkAtUser[] userSpans = editable.getSpans(0, editable.length(), SpanMarkAtUser.class);
        if (userSpans != null && userSpans.length > 0) {
            atSpanUsers = new ArrayList<SpanMarkAtUser>();
            for (SpanMarkAtUser userSpan : userSpans) {
                userSpan.setStartForDraft(editable.getSpanStart(userSpan));
                userSpan.setEndForDraft(editable.getSpanEnd(userSpan));
                atSpanUsers.add(userSpan);
            }
        }
    }

}
