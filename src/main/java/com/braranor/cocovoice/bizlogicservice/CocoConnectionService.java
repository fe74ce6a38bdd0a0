/*
 * Contract for the chat server socket connection: asynchronous connect with user id, password and
 * policy, connection state, disconnect, password change and ping server checks.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface CocoConnectionService {
    public static final int PWTYPE_LOGIN = 0; /* login */
    public static final int PWTYPE_RECONNECT = 1; /* reconnect */

    boolean isConnected();

    void asyncConnect(String userID, String password, int connPolicy, boolean useRespond);

    void asyncConnect(String userID, String password, int connPolicy);

    void disConnectFromServer(boolean isByLogOut);

    void changePassword(String password);

    void checkPingConfigServerList();

}
