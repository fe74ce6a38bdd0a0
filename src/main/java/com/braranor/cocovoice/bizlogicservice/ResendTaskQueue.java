package com.braranor.cocovoice.bizlogicservice;

/**
 * Lifecycle hooks for ResendWork items, from adding and requeueing through removing and finishing.
 */
public interface ResendTaskQueue {
    void addTask(ResendWork task);

    void requeueTask(ResendWork task);

    void removeTask(ResendWork task);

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
     * Arms the work again for another resend (the same as requeueTask).
     */
    default void retryTask(ResendWork work) {
        requeueTask(work);
    }

    /**
     * Arms the work again for another resend (the same as requeueTask).
     */
    default void retryDraftTask(ResendWork work) {
        requeueTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removeSendingMessage(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removeResendWork(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removeSendingDraft(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removePendingMessage(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void remove(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removeDraftTask(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void removeDraft(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void onMessageDeleted(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue (the same as removeTask).
     */
    default void complete(ResendWork work) {
        removeTask(work);
    }

    /**
     * Takes the work out of the resend queue once handled (the same as finishTask).
     */
    default void onMessageStatusChanged(ResendWork work) {
        finishTask(work);
    }
}
