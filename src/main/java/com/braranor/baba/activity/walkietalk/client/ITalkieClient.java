/*
 * Contract for a voice client: connect, start or stop talking, teardown and status.
 */
package com.braranor.baba.activity.walkietalk.client;

public interface ITalkieClient {


    void connect();
    void destroy();
    void startTalking();
    void stopTalking();
    boolean isConnected();
}
