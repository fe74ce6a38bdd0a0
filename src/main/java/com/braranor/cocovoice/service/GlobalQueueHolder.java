package com.braranor.cocovoice.service;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared background queues: globalQueue runs tasks one at a time in order; BackgroundExecutor runs
 * independent tasks in parallel.
 */
public class GlobalQueueHolder {

    public static final DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    public static final Executor BackgroundExecutor = Executors.newCachedThreadPool();
}
