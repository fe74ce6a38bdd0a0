package com.braranor.somasdk.login;

import com.braranor.somasdk.AccessToken;
import com.braranor.somasdk.UserInfo;

/**
 * A successful login: the new access token and the user it belongs to.
 */
public class LoginResult {
    private final AccessToken accessToken;
    private final UserInfo userInfo;

    public LoginResult(AccessToken accessToken, UserInfo userInfo) {
        this.accessToken = accessToken;
        this.userInfo = userInfo;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
