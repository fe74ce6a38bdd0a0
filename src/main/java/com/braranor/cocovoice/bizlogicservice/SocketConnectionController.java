package com.braranor.cocovoice.bizlogicservice;

/**
 * Obtained through ServiceLocator.getConnectionService and backed by
 * CocoSocketConnectionServiceImpl.
 */
public interface SocketConnectionController
{
    void startLogin(String loginId, String token, int pwType);

    void startLogin(String loginId, String token, int pwType, boolean blockSignout);

    void logoutFromServer(boolean manual);

    boolean isConnected();

    void disconnect();

    /**
     * Starts a login with a stored login id and token; the same as startLogin.
     */
    void connect(String loginId, String token, int pwType);

    /**
     * Starts a login; autoLogin is kept for a retry on other servers. The same as
     * the four-argument startLogin.
     */
    void login(String loginId, String token, int pwType, boolean autoLogin);

    /**
     * Logs out of the server, by the user (manual) or for another reason; the same as logoutFromServer.
     */
    void disconnect(boolean manual);

    /**
     * Called after a new server config has been loaded, so that the ping server list is checked
     * again.
     */
    void onConfigUpdated();
}
