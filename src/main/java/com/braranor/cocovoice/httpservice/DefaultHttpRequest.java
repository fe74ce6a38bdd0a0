/*
 * Concrete request type that defaults to the application context when built without one.
 */
package com.braranor.cocovoice.httpservice;

import android.content.Context;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.BlockReporter;

public class DefaultHttpRequest extends BaseHttpRequest {

    public DefaultHttpRequest() {
        this(BabaApplication.getAppContext());
    }

    public DefaultHttpRequest(Context context) {
        super(context);
    }

    /**
     * Only -190 has an effect, reporting a blocked login through BlockReporter; every other code
     * is ignored.
     */
    protected void handleErrorCode(int errorCode) {
        switch (errorCode) {
            case -190:
                BlockReporter.blockLoginHttp();
                break;
            default:
                // do nothing
                break;

        }
    }

}
