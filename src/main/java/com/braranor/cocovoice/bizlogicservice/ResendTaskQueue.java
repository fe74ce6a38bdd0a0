package com.braranor.cocovoice.bizlogicservice;

/**
 * Lifecycle hooks for ResendWork items, from adding through starting and finishing.
 */
public interface ResendTaskQueue {
    void addTask(ResendWork task);

    void removeTask(ResendWork task);

    void startTask(ResendWork task);

    void finishTask(ResendWork task);

    void clearTasks();

    // ---- The names the callers use for the four queue operations.

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void addResendWork(ResendWork work) {
        addTask(work);
    }

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void schedule(ResendWork work) {
        addTask(work);
    }

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void addResendMessage(ResendWork work) {
        addTask(work);
    }

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void addResendDraft(ResendWork work) {
        addTask(work);
    }

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void addPendingMessage(ResendWork work) {
        addTask(work);
    }

    /**
     * Queues the work for resending (the same as addTask).
     */
    default void onRtcMessageSending(ResendWork work) {
        addTask(work);
    }

    /**
     * Arms the work again for another resend (the same as removeTask).
     */
    default void retryTask(ResendWork work) {
        removeTask(work);
    }

    /**
     * Arms the work again for another resend (the same as removeTask).
     */
    default void retryDraftTask(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removeSendingMessage(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removeResendWork(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removeSendingDraft(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removePendingMessage(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void remove(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removeDraftTask(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void removeDraft(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void onMessageDeleted(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as startTask).
     */
    default void complete(ResendWork work) {
        startTask(work);
    }

    /**
     * Takes the work out of the resend queue once handled (the same as finishTask).
     */
    default void onMessageStatusChanged(ResendWork work) {
        finishTask(work);
    }
}
