package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in: the sign-in service cannot be had here. The sign-in intent opens
 * {@link StandInSignInActivity}, which answers with the account of the system property
 * {@code stub.google.account} (its id token is that email), or with a failed sign-in when none is
 * set. It keeps no signed-in session, so signing out has nothing to clear. Only the members the
 * app calls.
 */
public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), StandInSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(StandInSignInActivity.EXTRA_ACCOUNT);
        return new GoogleSignInResult(account == null ? null : new GoogleSignInAccount(account));
    }

    public void signOut(GoogleApiClient client) {
    }
}
