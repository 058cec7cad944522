package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a Google sign-in result (see {@link GoogleSignInApi}): Google sign-in cannot be had
 * here. A failed sign-in has no account.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount signInAccount;

    GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
