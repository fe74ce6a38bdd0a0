/*
 * Carries one debug logging command read from JSON: a duration in seconds, the elapsedRealtime
 * deadline derived from it, an upload path and an uploading flag.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.braranor.cocovoice.utils.BaseBean;

public class DebugBean extends BaseBean {
    public long time;

    public long uploadTime;
    private boolean isUploading;
    public String uploadpath;

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public boolean isUploading() {
        return isUploading;
    }
}
