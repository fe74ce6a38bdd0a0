/*
 * Declares a message-processing callback that the title fragment implements.
 */
package com.braranor.cocovoice.activity.base;

import android.os.Message;

public interface IphoneTitleImpl {
    void processMessage(Message msg);
}
