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
}
