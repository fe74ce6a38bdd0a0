/*
 * Server return codes for sign-up: 0 is success, 523 marks an invalid GCM key.
 */
package com.braranor.cocovoice.httpservice.action;

public interface SignUpReturnCode {
	int HTTP_OK = 0;
    int HTTP_INVALID_GCM_KEY = 523;
}
