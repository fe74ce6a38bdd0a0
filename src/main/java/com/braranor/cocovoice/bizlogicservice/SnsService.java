/*
 * Declares SNS posting operations: saving and resending drafts, publishing and deleting topics and
 * comments, likes, and marking all drafts failed. Two topic-publishing overloads take either a web
 * clip message or a list of image URLs. Both take a location, a visibility bitmap and friends to
 * remind.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;

import java.util.List;

public interface SnsService {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant; its unit
     * is not stated here.
     */
    static int SNS_TIME_SEND_MAX = 300000;

    /**
     * Also implicitly public static final, with its unit likewise unstated.
     */
    static int SNS_TIME_UPLOAD_MAX = 120000;

    void saveDraftAndSend(SnsDraftModel snsDraftModel);

    void checkAndResendAllDraft();

    void resendDraft(SnsDraftModel draft);

    /**
     * Declared alongside resendDraft as a separate entry point for the same draft type.
     */
    void internalResendDraft(SnsDraftModel draft);

    void publishComment(long topicId, String content, long replayUid);

    void deleteComment(long topicId, long duelTime, long sid);

    void publishTopic(String title, WebclipChatMessage msgModel,
                      UserLocation loc, int visbleBitmap, List<Long> remindFriend);

    void publishTopic(String title, List<String> imgUrl, UserLocation loc,
                      int visbleBitmap, List<Long> remindFriend);

    void publishLike(long topicId);

    void deleteTopic(long tid, long tcreated);

    void markAllSnsDraftFail();
}
