package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;

import java.util.List;

/**
 * Draft storage and posting. removeDraft takes a model and deleteDraft takes an id. For
 * sendWebclip and sendImages, the meaning of privacy and filterUserList is left to
 * implementations.
 */
public interface SnsDraftService {

    void loadDrafts();

    void clearDrafts();

    void updateDraft(SnsDraftModel draft);

    void saveDraft(SnsDraftModel draft);

    void removeDraft(SnsDraftModel draft);

    void deleteDraft(long id);

    void sendDraftToChat(long chatId, String chatSessionId, long draftId);

    void resendDraftsForChat(long chatId, long userId, long msgId);

    void deleteDraftsForChat(long chatId, long userId);

    void sendWebclip(String snsMsg, WebclipChatMessage webclipMsg, UserLocation location, int privacy, List<Long> filterUserList);

    void sendImages(String snsMsg, List<String> imagePaths, UserLocation location, int privacy, List<Long> filterUserList);
}
