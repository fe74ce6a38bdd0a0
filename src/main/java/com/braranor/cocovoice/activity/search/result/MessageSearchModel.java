/*
 * Collects the chat messages that matched a search under one conversation row, built from a
 * session, group, public account, user or bare title. Every constructor except the title-only one
 * tags the row as type 3 and sets the mode for its source. Callers then add matches with
 * addMessage. bindView shows the highlighted content when exactly one message matched, otherwise a
 * count of related messages. bindTimeView uses the first stored message's display time, and
 * ordering comes from SortableSearchModel's sort key.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.session.list.SessionInfo;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchModel extends SortableSearchModel {

    /**
     * Kept in insertion order; index 0 is the message whose content and time are shown.
     */
    private List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();

    /**
     * Separate from the sort key used for ordering; in this class only getTime reads it.
     */
    private long time;
    
    /**
     * Unlike the other constructors this one has no null check and sets no avatar or entity, so
     * getId returns null for rows built this way.
     */
    public MessageSearchModel(SessionInfo info) {
        super();
        setType(3);
        title = info.getName();
        setUserMode();
    }

    public MessageSearchModel(GroupModel groupDB) {
        super();
        if (groupDB == null) {
            return;
        }
               
        setType(3);
        this.group = groupDB;
        title = groupDB.getDisplayName();
        avatar = group.getGroupAvatar();
        setGroupMode();
    }

    public MessageSearchModel(PublicAccountModel publicAccountDB) {
        super();
        if (publicAccountDB == null) {
            return;
        }
               
        setType(3);
        this.publicAccount = publicAccountDB;
        title = publicAccount.getName();
        avatar = publicAccount.getPreAvatar();
        setPublicAccountMode();
    }

    public MessageSearchModel(UserModel userModel) {
        super();
        if (userModel == null) {
            return;
        }
               
        setType(3);
        user = userModel;
        title = this.user.getDisplayName();
        avatar = this.user.getAvatarPrevUrl();
        setUserMode();
    }

    /**
     * Leaves type and mode at their defaults of 0, the same values as user rows.
     */
    public MessageSearchModel(String title) {
        this.title = title;
    }

    public void addMessage(ChatMessageModel message) {
        messages.add(message);
    }

    public List<ChatMessageModel> getMessages() {
        return messages;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * False for zero or several matches, matching the branch bindView takes.
     */
    public boolean hasSingleMessage() {
        return messages != null && messages.size() == 1;
    }

    @Override
    public void bindView(String keyword, TextView viewName,
                         TextView viewSummary, Context context) {

        setHighlightedText(keyword, viewName, "", title, "");
        viewSummary.setVisibility(View.VISIBLE);
        // With three matches the else branch formats the related-messages string with 3.
        if (messages.size() == 1) {
              setHighlightedText(
                    keyword,
                    viewSummary,
                    "", messages.get(0).getContent(), "");
        } else {
            viewSummary.setText(String.format(
                    context.getString(R.string.chat_search_related_messages),
                    messages.size()));
        }
        

    }
    
    @Override
    public void bindTimeView(TextView timeView) {
        // With no messages the time view is hidden instead of showing a stale value.
        if(messages==null||messages.isEmpty()){
            timeView.setVisibility(View.GONE);
            return;
        }
        long diplayTime = messages.get(0).getDisplaytime();
        // A display time of zero or less also hides the view.
        if (diplayTime > 0) {
            timeView.setVisibility(View.VISIBLE);
            SessionHelper.setSessionTimeText(timeView, diplayTime);
        } else {
            timeView.setVisibility(View.GONE);
        }
    };

}
