package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (see {@link GoogleSignInApi}): Google sign-in cannot be
 * had here, so the id token is the account's email.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
