/*
 * Holds a recorded file and its duration; IRecordObserver.onRecordDone fills it from a
 * MusicFileInfo, using the info's position as the duration.
 */
package com.braranor.cocovoice.activity.chat.audio;

import java.io.File;

public final class SimpleRecordResult{

    private  File file;

    private long duration;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
