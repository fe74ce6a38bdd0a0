/*
 * Holds the identity of one open chat, read from the launching Intent, and answers questions about
 * it for the chat screen. The constructor takes the chat type and session id from the Intent,
 * parses the id as a long, and loads the matching user, group or public-account model through
 * updateModel. initOk reports whether every step succeeded. Most queries compare chatType and
 * sessionValue against fixed values or pass them to helper classes. The title, subtitle and
 * validity checks read the cached models, which stay as loaded until updateModel runs again.
 * destroy only sets a flag that makes isNewUser report a change.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public final class ChatProperty {

    /**
     * Stays -1 for a null Intent; a -1 from ChatUtil.getChatType also stops construction.
     */
    private int chatType = -1;
    /**
     * May be null after a failed construction. The methods that call sessionId.equals rely on
     * initOk having returned true.
     */
    private String sessionId;
    /**
     * Numeric form of sessionId, used for every helper lookup; stays 0 if construction stops
     * early.
     */
    private long sessionValue;

    private boolean initialized = false;
    private boolean loadedSubTitle = false;
    private boolean destroyed = false;

    private UserModel userModel;
    private GroupModel groupModel;
    private PublicAccountModel publicAccount;

    public ChatProperty(Intent intent) {
        // Each early return leaves initialized false. That happens for a null Intent, a chat type
        // of -1, an empty session id, or an id that does not parse as a long.
        if (intent == null) {
            initialized = false;
            return;
        }
        chatType = ChatUtil.getChatType(intent);
        if (-1 == chatType) {
            initialized = false;
            return;
        }
        sessionId = ChatUtil.getSessionId(intent);

        if (TextUtils.isEmpty(sessionId)) {
            initialized = false;
            return;
        }

        try {
            // A session id such as "12ab" fails parseLong and stops construction, while "10000"
            // gives sessionValue 10000, one of the two fixed values isCocoTeam and isSomaNews
            // test.
            sessionValue = Long.parseLong(sessionId);
        } catch (Exception e) {
            initialized = false;
            return;
        }
        // Models are loaded before initialized is set, so updateModel has always run once when
        // initOk returns true.
        updateModel();
        initialized = true;

    }

    /**
     * Any Intent counts as a different chat once destroy has run. Otherwise both the chat type and
     * the session string must match this chat.
     */
    public boolean isNewUser(Intent intent) {
        if (destroyed) return true;
        int chatType = ChatUtil.getChatType(intent);
        if (this.chatType != chatType) {
            return true;
        }
        String sessionId = ChatUtil.getSessionId(intent);
        if (!this.sessionId.equals(sessionId)) {
            return true;
        }
        return false;
    }

    public boolean initOk() {
        return initialized;
    }

    public boolean isP2pChat() {

        return chatType == ChatConstants.CHAT_TYPE_P2P;
    }

    public boolean isGroupChat() {
        return ChatConstants.CHAT_TYPE_GROUP == chatType;
    }

    public boolean ispublicAccountChat() {
        return ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType;
    }

    public boolean isCocoTeam() {
        return chatType == ChatConstants.CHAT_TYPE_P2P && 10000L == sessionValue;
    }

    public boolean isSomaNews() {
        return chatType == ChatConstants.CHAT_TYPE_P2P && 10001L == sessionValue;
    }

    public boolean isServerId() {
        return chatType == ChatConstants.CHAT_TYPE_P2P && (10000L == sessionValue || 10001L == sessionValue);
    }

    /**
     * Names are wrapped by EmojiFactory. A group without a loaded model falls back to the stored
     * session name and then to the generic group chat string. P2P and public-account chats without
     * a model, and any other type, return null.
     */
    public CharSequence getChatTitle() {
        if (chatType == ChatConstants.CHAT_TYPE_P2P) {
            if (userModel != null) {
                return EmojiFactory.getSpannable(userModel.getDisplayName());
            }
        } else if (ChatConstants.CHAT_TYPE_GROUP == chatType) {
            if (groupModel != null) {
                return EmojiFactory.getSpannable(groupModel.getDisplayName());
            }
            String sessionName = SessionHelper.getSessionName(sessionId, chatType);
            if (sessionName == null) {
                sessionName = HelperFunc.getString(R.string.group_chat);
            }
            if (null != sessionName) {
                return EmojiFactory.getSpannable(sessionName);
            }
        } else if (ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType) {

            if (publicAccount != null) {
                return EmojiFactory.getSpannable(publicAccount.getName());
            }
        }
        return null;
    }

    public boolean compareTypeAndSession(int type, String session) {
        return this.chatType == type && this.sessionId.equals(session);
    }

    public boolean compareTypeAndSession(int type, long session) {
        return this.chatType == type && this.sessionValue == session;
    }

    public boolean compareSessionValue(long session) {
        return this.sessionValue == session;
    }

    /**
     * After this runs for a P2P chat, userModel is non-null: a placeholder holding only the user
     * id stands in when the lookup finds nothing. Group and public-account models may stay null,
     * and other chat types leave all models untouched.
     */
    public void updateModel() {
        switch (chatType) {
            case ChatConstants.CHAT_TYPE_P2P: {

                userModel = UserHelper.getUserModel(sessionValue);

                if (userModel == null) {
                    userModel = new UserModel();
                    userModel.setUserId(sessionValue);
                }
            }
            break;
            case ChatConstants.CHAT_TYPE_GROUP:
                groupModel = GroupHelper.getGroupModel(sessionValue);
                break;

            case ChatConstants.CHAT_TYPE_PUBLICACCOUNT:
                publicAccount = PublicAccountHelper.getPlatformInfoById(sessionValue);
                break;
        }
    }

    public int getChatType() {
        return chatType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionValue() {
        return sessionValue;
    }

    /**
     * Does not check chatType, so only the session value decides the result.
     */
    public boolean canSendP2pInputStatus() {
        return ContactsHelper.isBabaUser(this.sessionValue) && !BlockHelper.isBlock(this.sessionValue);
    }

    public boolean isInBlackList() {
        return chatType == ChatConstants.CHAT_TYPE_P2P && ContactsHelper.isBabaUser(sessionValue) && BlockHelper.isBlock(sessionValue);
    }

    public boolean isBabaUser() {
        return chatType == ChatConstants.CHAT_TYPE_P2P && ContactsHelper.isBabaUser(sessionValue);
    }

    /**
     * Shown only for P2P chats outside the two fixed server session values whose user has no
     * positive contact id.
     */
    public boolean showAddBlockTip() {
        return chatType == ChatConstants.CHAT_TYPE_P2P
                && !isServerId()
                && !ispublicAccountChat()
                && (userModel != null && userModel.getContactId() <= 0);
    }

    /**
     * A P2P chat is invalid only when userModel is null, which updateModel prevents. A group is
     * invalid when unloaded or the current user is not a member, and a public account when
     * unloaded or chatting is disabled. Any other type counts as valid.
     */
    public boolean isChatInvalid() {
        if (chatType == ChatConstants.CHAT_TYPE_P2P) {
            return userModel == null;
        } else if (ChatConstants.CHAT_TYPE_GROUP == chatType) {
            return groupModel == null || (groupModel != null && !(groupModel.isMeInGroup()));
        } else if (ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType) {
            return publicAccount == null || publicAccount.isDisable_chatting();
        }

        return false;
    }

    /**
     * Every branch opens MainTabActivity and only the key_fragment extra differs; the 10001
     * session goes to the public-account info page. intent is only created inside the three
     * chat-type branches, so this expects one of those types.
     */
    public void goChatProfileActivity(CocoBaseActivity context) {
        Intent intent = null;
        if (isP2pChat()) {
            if (isSomaNews()) {
                intent = new Intent(context, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO);
            } else if (isBabaUser()) {
                intent = new Intent(context, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_CHATINFO);
            } else {
                intent = new Intent(context, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
            }
        } else if (isGroupChat()) {
            intent = new Intent(context, MainTabActivity.class);
            intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_GROUPINFO);
        } else if (ispublicAccountChat()) {
            intent = new Intent(context, MainTabActivity.class);
            intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO);
        }
        intent.putExtra("cocoIdIndex", getSessionValue());
        context.startActivity(intent);
    }

    public boolean isMeinGroup() {

        return ChatConstants.CHAT_TYPE_GROUP == chatType && this.groupModel != null && groupModel != null && groupModel.isMeInGroup();
    }

    /**
     * For example 5 members formats the plural string with 5, and 1 member uses the singular
     * string. Zero members, no model or a non-group chat give an empty string.
     */
    public String getGroupSubTitle() {
        if (isGroupChat() && this.groupModel != null) {
            if (this.groupModel.getMemberCount() > 1)
                return BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmems, this.groupModel.getMemberCount());
            else if (this.groupModel.getMemberCount() == 1)
                return BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmem, this.groupModel.getMemberCount());
        }
        return "";
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean isM_isLoadedSubTitle() {
        return loadedSubTitle;
    }

    public void setM_isLoadedSubTitle(boolean m_isLoadedSubTitle) {
        this.loadedSubTitle = m_isLoadedSubTitle;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    /**
     * Ids and models are kept as they are.
     */
    public void destroy() {
        destroyed = true;

    }

    public boolean isSilent() {
        return SilentHelper.isSilent(this.sessionValue, this.chatType);
    }

    public PublicAccountModel getM_publicAccount() {
        return publicAccount;
    }

    /**
     * True for the two fixed P2P server sessions and for public accounts whose loaded model has
     * type 1.
     */
    public boolean isTruestSession() {

        if (isCocoTeam() || isSomaNews()) {

            return true;
        }
        if (ispublicAccountChat()) {
            if (publicAccount != null && publicAccount.getType() == 1) {

                return true;
            }

        }
        return false;
    }

    /**
     * Public-account chats and any other type share the "other" key.
     */
    public String getAdsKey() {

        return chatType == ChatConstants.CHAT_TYPE_P2P ? "ads.talk.p2p.input"
                : ChatConstants.CHAT_TYPE_GROUP == chatType ? "ads.talk.group.input"
                : "ads.talk.other.input";
    }

    /**
     * Messages not received show the string for the current user. Received ones in P2P or
     * public-account chats use the chat title, which can be null. In groups the sender is looked
     * up by from uid, and the name stays empty if no user is found.
     */
    public CharSequence getReplyName(ChatMessageModel msgModel) {
        CharSequence name = "";
        if (!ChatUtil.isRecvMessage(msgModel)) {
            name = HelperFunc.getString(R.string.baba_grpchat_me);
        } else if (isP2pChat() || ispublicAccountChat()) {
            name = getChatTitle();
        } else {
            UserModel userModel = UserHelper.getUserModel(msgModel.getFromuid());
            if (null != userModel) {
                name = EmojiFactory.getSpannable(userModel.getNotificationName(true));
            }
        }
        return name;
    }
}
