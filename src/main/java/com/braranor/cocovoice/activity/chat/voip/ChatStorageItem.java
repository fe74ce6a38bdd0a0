/*
 * Counts how much storage one chat target uses, split into text, image, video, file and audio
 * bytes. The constructor parses the id and loads the user, group or public account model that
 * matches the type. Each add method increases its own category and totalBytes together, so the
 * total stays the sum of the five. Getters format sizes through ChatCacheCleaner.formatSize, and
 * the display name is built lazily and cached for the avatar and list row.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class ChatStorageItem {
    private String rawId;
    private int type; // 目标的类型, 取值: 0 用户、1 群、2 公众号

    private UserModel userModel;
    private GroupModel groupModel;
    private PublicAccountModel publicAccountModel;

    /**
     * Stays 0 when rawId is not a number, and then no model is loaded.
     */
    private long numericId;
    /**
     * Cached result of getDisplayName; it is rebuilt only while it is empty.
     */
    private CharSequence displayName;

    private long totalBytes;

    private long textSize;
    private long imageSize;
    private long videoSize;
    private long fileSize;
    private long audioSize;

    public ChatStorageItem(String rawId, int type) {
        this.rawId = rawId;
        this.type = type;

        loadTarget();
    }

    /**
     * 根据id和type加载对应的数据
     */
    private void loadTarget() {
        try {
            // On a parse failure every model stays null, so getDisplayName falls back to rawId and
            // bindAvatar gets null models.
            numericId = Long.parseLong(rawId);
        } catch (Exception e) {
            return;
        }
        // Zero and negative ids skip the lookup just as unparsable ones do.
        if (numericId <= 0) {
            return;
        }

        switch (type) {
            case 0: {
                userModel = UserDataManager.getUser(numericId);
                // A user not found in the cache gets a placeholder that holds only its id, so
                // bindAvatar still has a model. Groups and public accounts get no placeholder and
                // may stay null.
                if (userModel == null) {
                    userModel = new UserModel();
                    userModel.setUserId(numericId);
                }

                break;
            }
            case 1:
                groupModel = GroupFacade.getGroup(numericId);
                break;
            case 2:
                publicAccountModel = PublicAccountHelper.getPublicAccount(numericId);
                break;
            default:
                break;
        }
    }

    /**
     * 获取目标的id
     */
    public String getRawId() {
        return rawId;
    }

    /**
     * 获取目标的类型, 取值: 0 用户、1 群、2 公众号
     */
    public int getType() {
        return type;
    }

    /**
     * 获取文字的大小
     */
    public String getTextSize() {
        return ChatCacheCleaner.formatSize(textSize);
    }

    /**
     * 增加文字大小
     */
    public void addText(long size) {
        // Sizes are added without overflow or sign checks, so a negative size reduces both this
        // category and the total.
        textSize += size;
        totalBytes += size;
    }

    /**
     * 获取图片的大小
     */
    public String getImageSize() {
        return ChatCacheCleaner.formatSize(imageSize);
    }

    /**
     * 增加图片大小
     */
    public void addImage(long size) {
        imageSize += size;
        totalBytes += size;
    }

    /**
     * 获取视频的大小
     */
    public String getVideoSize() {
        return ChatCacheCleaner.formatSize(videoSize);
    }

    /**
     * 增加视频大小
     */
    public void addVideo(long size) {
        videoSize += size;
        totalBytes += size;
    }

    /**
     * 获取文件的大小
     */
    public String getFileSize() {
        return ChatCacheCleaner.formatSize(fileSize);
    }

    /**
     * 增加文件大小
     */
    public void addFile(long size) {
        fileSize += size;
        totalBytes += size;
    }

    /**
     * 获取语音的大小
     */
    public String getAudioSize() {
        return ChatCacheCleaner.formatSize(audioSize);
    }

    /**
     * 增加语音大小
     */
    public void addAudio(long size) {
        audioSize += size;
        totalBytes += size;
    }

    /**
     * 获取总的字节数
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * 获取总的大小
     */
    public String getTotalSize() {
        return ChatCacheCleaner.formatSize(totalBytes);
    }

    /**
     * 获取显示的名称, 有可能是不同类型的名称: User、Group、PublicAccount
     */
    public CharSequence getDisplayName() {
        // Each type tries its model name first. A group without a model tries the session name and
        // then the generic group chat string. For example, group "42" with no model and no session
        // name shows the group chat text. If everything is empty, the raw id is used, so once
        // rawId is non-empty the name is computed only once.
        if (TextUtils.isEmpty(displayName)) {
            if (type == 0) {
                if (userModel != null) {
                    displayName = EmojiManager.toEmojiSpannable(userModel.getDisplayName());
                }
            } else if (1 == type) {
                if (groupModel != null) {
                    displayName = EmojiManager.toEmojiSpannable(groupModel.getDisplayName());
                } else {
                    String name = SessionHelper.getSessionName(rawId, type);
                    if (name == null) {
                        name = AppUtils.getString(R.string.group_chat);
                    }
                    if (name != null) {
                        displayName = EmojiManager.toEmojiSpannable(name);
                    }
                }
            } else if (2 == type) {
                if (publicAccountModel != null) {
                    displayName = EmojiManager.toEmojiSpannable(publicAccountModel.getName());
                }
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = rawId;
            }
        }
        return displayName;
    }

    /**
     * 绑定avatar widget
     */
    public void bindAvatar(ContactAvatarWidget contactAvatarWidget) {
        if (contactAvatarWidget != null) {
            contactAvatarWidget.setUseRoundedAvatar(true);
            // A public account target passes its model, which may be null when it was not found.
            if (2 == type) {
                contactAvatarWidget.setPublicAccount(publicAccountModel);
            } else if (type == 0
                    && 10001L == numericId) {
                // 新闻账号使用固定头像
                contactAvatarWidget.loadImage(null, BabaApplication.getAppContext().getResources().getDrawable(R.drawable.soma_news_chatting));
            } else {
                // For users groupModel is null and for groups userModel is null, because
                // loadTarget fills only the field that matches the type.
                contactAvatarWidget.setUserOrGroup(userModel, groupModel);
            }
        }
    }
}
