package com.braranor.cocovoice.utils;

/**
 * Callback types of the activation helpers.
 */
public class CallbackUtil {

    /** Receiver of an activation SMS send (SmsUtils.sendSms, Gate.check): the same type as Gate.Callback. */
    public interface Callback extends Gate.Callback {
    }
}
