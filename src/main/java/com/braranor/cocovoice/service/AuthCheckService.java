package com.braranor.cocovoice.service;

import android.text.format.DateUtils;

/**
 * Checking of the activation status after a verification SMS was sent.
 */
public class AuthCheckService {

    /** How long, in milliseconds, the status keeps being checked: 25 minutes. */
    public static final long LOOP_CHECK_DURATION = DateUtils.MINUTE_IN_MILLIS * 25;
}
