package com.braranor.cocovoice.bizlogicservice;

/**
 * A unit of resend work, identified by its row id.
 */
public interface ResendWork {
    long getRowid();

    void doResendWork();
}
