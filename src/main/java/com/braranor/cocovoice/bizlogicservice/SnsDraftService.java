package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;

import java.util.List;

/**
 * Draft storage and posting. publishDraft takes a model and postLike takes a topic id. For
 * sendWebclip and sendImages, the meaning of privacy and filterUserList is left to
 * implementations.
 */
public interface SnsDraftService {

    void markDraftsFailed();

    void resendFailedDrafts();

    void updateDraft(SnsDraftModel draft);

    void saveDraft(SnsDraftModel draft);

    void publishDraft(SnsDraftModel draft);

    void postLike(long topicId);

    void postComment(long topicId, String content, long replyTo);

    void postCommentDeletion(long topicId, long commentId, long rowId);

    void postTopicDeletion(long topicId, long rowId);

    void sendWebclip(String snsMsg, WebclipChatMessage webclipMsg, UserLocation location, int privacy, List<Long> filterUserList);

    void sendImages(String snsMsg, List<String> imagePaths, UserLocation location, int privacy, List<Long> filterUserList);

    // ---- The names the callers use for the operations above.

    /**
     * Sends the stored draft again (the same as saveDraft).
     */
    default void resendDraft(SnsDraftModel draft) {
        saveDraft(draft);
    }

    /**
     * Stores the draft and sends it, once its images are uploaded (the same as publishDraft).
     */
    default void removeTask(SnsDraftModel draft) {
        publishDraft(draft);
    }

    default void publishImages(String text, List<String> imagePaths, UserLocation location, int privacy,
            List<Long> filterUserList) {
        sendImages(text, imagePaths, location, privacy, filterUserList);
    }

    default void publishWebclip(String text, WebclipChatMessage webclip, UserLocation location, int privacy,
            List<Long> filterUserList) {
        sendWebclip(text, webclip, location, privacy, filterUserList);
    }

    /**
     * Likes the topic (the same as postLike, which sends a like draft).
     */
    default void likeTopic(long topicId) {
        postLike(topicId);
    }

    /**
     * Likes the topic (the same as postLike, which sends a like draft).
     */
    default void favorTopic(long topicId) {
        postLike(topicId);
    }

    /**
     * Comments on the topic; replyTo is the comment answered, or 0 (the same as postComment).
     */
    default void sendComment(long topicId, String content, long replyTo) {
        postComment(topicId, content, replyTo);
    }

    /**
     * Deletes the topic; a topic that is still only the local draft rowId is just dropped (the
     * same as postTopicDeletion).
     */
    default void deleteTopic(long topicId, long rowId) {
        postTopicDeletion(topicId, rowId);
    }

    /**
     * Deletes a topic that has no local draft.
     */
    default void deleteTopic(long topicId) {
        postTopicDeletion(topicId, -1L);
    }

    default void deleteMoment(long topicId, long rowId) {
        postTopicDeletion(topicId, rowId);
    }

    /**
     * Deletes the comment; one that is still only the local draft rowId is just dropped (the same
     * as postCommentDeletion).
     */
    default void deleteComment(long topicId, long commentId, long rowId) {
        postCommentDeletion(topicId, commentId, rowId);
    }

    /**
     * Takes back the like commentId (the same as postCommentDeletion).
     */
    default void cancelLike(long topicId, long commentId, long rowId) {
        postCommentDeletion(topicId, commentId, rowId);
    }

    /**
     * Takes back the like commentId (the same as postCommentDeletion).
     */
    default void cancelFavor(long topicId, long commentId, long rowId) {
        postCommentDeletion(topicId, commentId, rowId);
    }
}
