/*
 * Groups search hits by chat. Each constructor sets just one of user, contact or group to describe
 * the chat and fixes chatType to match. Messages are appended in the order addMessage is called,
 * and getMessages hands back the live list, so later additions show through. getDisplayName picks
 * the name from whichever model was set.
 */
package com.braranor.cocovoice.activity.search.model;

import com.braranor.cocovoice.activity.session.item.SessionContactModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one chat that matched a search: the chat's user, contact or group, its chat type
 * (0 one-to-one, 1 group) and the matching messages.
 */
public class ChatHistoryResult implements Serializable {

    private UserModel userModel;
    /**
     * This field is transient, so it is lost when the result is serialized. A result built from a
     * contact and read back has contactModel and userModel both null, and getDisplayName then
     * returns null.
     */
    private transient SessionContactModel contactModel;
    private GroupModel groupModel;
    private int chatType;
    private final List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();

    public ChatHistoryResult(UserModel user) {
        userModel = user;
        chatType = 0;
    }

    public ChatHistoryResult(SessionContactModel contact) {
        contactModel = contact;
        chatType = 0;
    }

    public ChatHistoryResult(GroupModel group) {
        groupModel = group;
        chatType = 1;
    }

    public void addMessage(ChatMessageModel message) {
        messages.add(message);
    }

    public List<ChatMessageModel> getMessages() {
        // Returns the list itself, not a copy; callers that change it change the result.
        return messages;
    }

    public int getChatType() {
        return chatType;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public SessionContactModel getContactModel() {
        return contactModel;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    /** The chat's name: the group's, the contact's or the user's. */
    public String getDisplayName() {
        // Each constructor sets only one of the three models, so this order never has to choose
        // between two. It returns null only when the constructor was given null.
        if (groupModel != null) {
            return groupModel.getDisplayName();
        }
        if (contactModel != null) {
            return contactModel.getDisplayName();
        }
        return userModel == null ? null : userModel.getDisplayName();
    }
}
