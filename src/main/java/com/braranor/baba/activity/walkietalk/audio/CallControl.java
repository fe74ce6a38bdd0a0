/*
 * Lifecycle controls for a call connection: start, stop, pause and resume.
 */
package com.braranor.baba.activity.walkietalk.audio;

public interface CallControl {

    void start();

    void stop();

    void pause();

    void resume();
}
