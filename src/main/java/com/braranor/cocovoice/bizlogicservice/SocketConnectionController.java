package com.braranor.cocovoice.bizlogicservice;

/**
 * Obtained through ServiceLocator.getConnectionService and backed by
 * SocketConnectionControllerImpl.
 */
public interface SocketConnectionController
{
    void notifyResult(String key, String value, int code);

    void notifyResultWithFlag(String key, String value, int code, boolean flag);

    void setEnabled(boolean enabled);

    boolean isConnected();

    void disconnect();
}
