package com.braranor.cocovoice.bizlogicservice;

/**
 * A unit of resend work, identified by its row id; the older ResendService takes it as a Resendable.
 */
public interface ResendWork extends Resendable {
    long getRowid();

    void doResendWork();
}
