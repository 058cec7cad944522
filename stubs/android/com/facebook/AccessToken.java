package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (see {@link com.facebook.login.LoginManager}): the
 * Facebook sign-in service cannot be had here, so the token of a stand-in sign-in is the signed-in
 * account's email. The current token lives as long as the process.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
