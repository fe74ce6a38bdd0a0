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

    /**
     * Starts a login with a stored login id and token; the same as notifyResult.
     */
    void connect(String loginId, String token, int pwType);

    /**
     * Starts a login; autoLogin is kept for a retry on other servers. The same as
     * notifyResultWithFlag.
     */
    void login(String loginId, String token, int pwType, boolean autoLogin);

    /**
     * Logs out of the server, by the user (manual) or for another reason; the same as setEnabled.
     */
    void disconnect(boolean manual);

    /**
     * Called after a new server config has been loaded, so that the ping server list is checked
     * again.
     */
    void onConfigUpdated();
}
