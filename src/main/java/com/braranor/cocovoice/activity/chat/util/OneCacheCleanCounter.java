/*
 * Tallies byte sizes in four categories for one chat session, plus a running total, and works out
 * that session's display name and avatar. The constructor parses sessionId as a number and looks
 * up a user, group or public account model according to sessionType. Each add method raises one
 * category and the total together, and the Mb getters format these values through
 * CacheCleanManager.formatToMb. The display name is computed lazily and kept once it is non-empty.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class OneCacheCleanCounter {

    private String sessionId;
    // 0: single chat, 1: group chat, 2: public account
    private int sessionType;
    private CharSequence displayName;
    private long imageSize = 0;
    private long videoSize = 0;
    private long musicSize = 0;
    private long otherSize = 0;
    private long totalSize = 0;

    private UserModel userModel;
    private PublicAccountModel publicAccountModel;
    private GroupModel groupModel;
    /**
     * Stays 0 when sessionId does not parse, so the lookups and the 10001 check in setChatAvatar
     * do not match.
     */
    private long numericId;

    public OneCacheCleanCounter(String sessionId, int sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        loadModel();
    }

    private void loadModel() {
        try {
            // A non-numeric id returns early with every model null, and getDisplayName then relies
            // on its fallbacks.
            numericId = Long.parseLong(sessionId);
        } catch (Exception e) {
            return;
        }
        // Zero or negative ids skip the lookup entirely.
        if (numericId > 0) {
            // A sessionType outside 0 to 2 loads no model.
            switch (sessionType) {
                case 0:
                    userModel = UserHelper.getUserModel(numericId);
                    if (userModel == null) {
                        // A user missing from UserHelper gets a placeholder model holding only the
                        // id, so the name and avatar code still has a model to work with.
                        userModel = new UserModel();
                        userModel.setUserId(numericId);
                    }
                    break;
                case 1:
                    groupModel = GroupHelper.getGroupModel(numericId);
                    break;
                case 2:
                    publicAccountModel = PublicAccountHelper.getPlatformInfoById(numericId);
                    break;
            }
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public long getImageSize() {
        return imageSize;
    }

    public String getImageSizeMb() {
        return CacheCleanManager.formatToMb(imageSize);
    }

    public void addImageSize(long size) {
        // Category and total move together, so the total stays the sum of the four sizes; for
        // example, addImageSize(300) then addVideoSize(200) gives a total of 500.
        imageSize += size;
        totalSize += size;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getVideoSizeMb() {
        return CacheCleanManager.formatToMb(videoSize);
    }

    public void addVideoSize(long size) {
        videoSize += size;
        totalSize += size;
    }

    public long getMusicSize() {
        return this.musicSize;
    }

    public String getMusicSizeMb() {
        return CacheCleanManager.formatToMb(musicSize);
    }


    public void addMusicSize(long size) {
        this.musicSize += size;
        this.totalSize += size;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public String getOtherSizeMb() {
        return CacheCleanManager.formatToMb(otherSize);
    }

    public void addOtherSize(long size) {

        otherSize += size;
        totalSize += size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTotalSizeMb() {
        return CacheCleanManager.formatToMb(totalSize);
    }

    public CharSequence getDisplayName() {
        // The lookup runs again only while the name is still empty; a non-empty result is cached
        // for later calls.
        if (TextUtils.isEmpty(displayName)) {
            if (sessionType == 0) {
                if (userModel != null) {
                    displayName = EmojiFactory.getSpannable(userModel.getDisplayName());
                }

            } else if (1 == sessionType) {
                if (groupModel != null) {
                    displayName = EmojiFactory.getSpannable(groupModel.getDisplayName());
                } else {
                    // With no group model, the stored session name is tried first, then the
                    // generic group chat string.
                    String str = SessionHelper.getSessionName(sessionId, sessionType);
                    if (str == null) {
                        str = HelperFunc.getString(R.string.group_chat);
                    }
                    if (null != str) {
                        displayName = EmojiFactory.getSpannable(str);
                    }
                }

            } else if (2 == sessionType) {
                if (publicAccountModel != null) {
                    displayName = EmojiFactory.getSpannable(publicAccountModel.getName());
                }
            }
            // The last fallback is the raw sessionId; for example, an unknown user with an empty
            // display name shows as its numeric id string.
            if (TextUtils.isEmpty(displayName)) {
                displayName = sessionId;
            }
        }
        return displayName;

    }

    public void setChatAvatar(ContactAvatarWidget avatarWidget) {
        // A null widget is ignored, so callers may pass a view that is not yet bound.
        if(avatarWidget == null){
            return;
        }
        avatarWidget.setUseRoundedAvatar(true);
        if (2 == sessionType) {
            avatarWidget.setPublicAccount(publicAccountModel);
        } else {
            // Single-chat session 10001 shows a bundled drawable instead of a user avatar.
            if (sessionType == 0 && 10001L == numericId) {
                avatarWidget.loadImage(null, BabaApplication.getAppContext().getResources().getDrawable(R.drawable.soma_news_chatting));
            } else {
                // Both models are passed, and either or both may be null depending on sessionType
                // and the lookup results.
                avatarWidget.setUserOrGroup(userModel, groupModel);
            }
        }
    }
}
