/*
 * Server return codes for phone verification requests: 0 is success, -1 a system error, and the
 * 5xx values name specific rejections.
 */
package com.braranor.cocovoice.httpservice.action;

public interface VerifyPhoneReturnCode {
    int HTTP_OK = 0;
    int HTTP_SYSTEM_ERROR = -1;
    int HTTP_SERVER_INTERNAL_ERROR = 500;
    int HTTP_INVALID_COUNTRY_CODE = 501;
    int HTTP_INVALID_PHONE = 502;
    int HTTP_INVALID_DEVICE_KEY = 503;
    int HTTP_INVALID_SESSION_ID = 504;
    int HTTP_SESSION_ID_EXPIRED = 505;
    int HTTP_SEND_TYPE_ERROR = 506;
    int HTTP_INVALID_AUTHCODE = 507;
    int HTTP_AUTHCODE_EXPIRED = 508;
    int HTTP_INVALID_UPLOAD_AUTHCODE_TYPE = 509;
    int HTTP_SIGNUP_NOT_SUCCESS = 510;
    int HTTP_SINVALID_FROM_PHONE = 511;
    int HTTP_REQUEST_TOO_FREQUENT = 512;
    int HTTP_INVALID_REGIONCODE = 515;
    int HTTP_AUTHCODE_ERROR = 516;
    int HTTP_AUTHCODE_TIMES_OVERLIMIT = 517;
    /**
     * ValidatePhoneAction clears stored activation info on this code and maps 502 to its
     * invalid-phone broadcast.
     */
    int HTTP_UNSUPPORT_SOMA = 598;
    int HTTP_INVALID_RSAPUBKEY = 597;
    int THREAT_ACTION = 599;

}
