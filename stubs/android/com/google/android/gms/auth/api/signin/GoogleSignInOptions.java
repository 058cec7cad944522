package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in options (see {@link GoogleSignInApi}): Google sign-in cannot be had
 * here. The stand-in sign-in always gives the account's id token, so the options only have to be
 * built. Only the members the app calls.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
