/*
 * Mutable holder pairing a File with a long position; they start as null and zero and change only
 * through the setters.
 */
package com.braranor.cocovoice.activity.chat.audio;

import java.io.File;

public final class MusicFileInfo {

    private File file;
    private long position;

    public MusicFileInfo() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
