/*
 * Callback that SmsAuthCodeManager invokes with each parsed SMS verification code.
 */
package com.braranor.cocovoice.utils.sms;

import com.braranor.cocovoice.httpservice.bean.SMSAuthCodeBean;

public interface SmsAuthCodeListener {
    void onAuthCodeReceived(SMSAuthCodeBean smsAuthCodeBean);
}
