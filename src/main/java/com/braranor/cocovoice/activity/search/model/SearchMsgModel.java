/*
 * Collects the matching chat messages of one conversation under a single search row. Each
 * constructor picks the backing record, title, avatar and chat type for one kind of conversation.
 * addMessage appends hits, and setTitleHight shows either the single message highlighted or a
 * count of matches. setMsgTime shows the time of the first collected message.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.session.item.SessionContactModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgModel extends SearchChatBaseModel {

    


    /**
     * Set and read only through its accessors, separately from the row ids of the collected
     * messages.
     */
    private long rowId;
    private List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();

    /**
     * Sets only the title, with no backing record, so getDisplayName and getSessionId return null
     * for this model.
     */
    public SearchMsgModel(SessionContactModel contact) {
        setType(SEARCH_MESSAGE);
        title = contact.getDisplayName();
        setP2pChatType();
    }

    public SearchMsgModel(GroupModel groupInfo) {
        // A null argument returns before setType, leaving the search type at 0, the same value as
        // SEARCH_USER.
        if (groupInfo == null) {
            return;
        }
        setType(SEARCH_MESSAGE);
        mGroupModel = groupInfo;
        title = groupInfo.getDisplayName();
        avatar = groupInfo.getGroupAvatar();
        setGroupChatType();
    }
    
    public SearchMsgModel(PublicAccountModel pubAccount) {
        if (pubAccount == null) {
            return;
        }
        setType(SEARCH_MESSAGE);
        publicAccountModel = pubAccount;
        title = pubAccount.getName();
        avatar = pubAccount.getPreAvatar();
        setPublicAccountType();
    }

    public SearchMsgModel(UserModel userInfo) {
        if (userInfo == null) {
            return;
        }
        setType(SEARCH_MESSAGE);
        mUserInfoDB = userInfo;
        title = mUserInfoDB.getDisplayName();
        avatar = mUserInfoDB.getAvatarPrevUrl();
        setP2pChatType();

    }
    
    /**
     * Sets no search type or chat type, so both stay 0.
     */
    public SearchMsgModel(String title) {
        this.title = title;
    }
    public void addMessage(ChatMessageModel messageInfo) {
        messages.add(messageInfo);
    }

    public List<ChatMessageModel> getMessages() {
        return messages;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getRowId() {
        return rowId;
    }
    
    /**
     * True only when exactly one message has been collected.
     */
    public boolean isOneMsg(){
        return messages!=null&&messages.size()==1;
    }

    @Override
    public void setTitleHight(String key, TextView mTextView, TextView mTextView2, Context mContext) {
        setHight(key, mTextView, "", title, "");
        mTextView2.setVisibility(View.VISIBLE);
        // With exactly one message its content is highlighted. With zero or several, the count is
        // shown instead, for example 3 yields the related-messages string formatted with 3.
        if (messages.size() == 1) {
            setHight(key, mTextView2, "", messages.get(0).getContent(), "");
        } else {
            mTextView2.setText(String.format(mContext.getString(R.string.chat_search_related_messages),messages.size()));
        }
    }
    
    /**
     * Indexes the collected messages in insertion order, so the index must be below
     * getMessages().size().
     */
    public long getMessageRowId(int i){
        return messages.get(i).getRowid();
    }

   

	@Override
	public void setMsgTime(TextView tv) {
		if(messages==null||messages.isEmpty()){
			tv.setVisibility(View.GONE);
			return;
		}
		// Uses the first message added, not necessarily the latest one.
		long displaytime=messages.get(0).getDisplaytime();
		// A display time of 0 or less hides the time view.
		if (displaytime > 0) {
			tv.setVisibility(View.VISIBLE);
			 SessionHelper.setDateString(tv,displaytime);
		}else {
			tv.setVisibility(View.GONE);
		}
	};
}
