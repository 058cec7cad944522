package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Google sign-in screen (see {@link GoogleSignInApi}): the sign-in service
 * cannot be had here. It signs in the account named by the system property
 * {@code stub.google.account} (an email) and finishes at once with that account as its result;
 * without the property the result carries no account, a failed sign-in.
 */
public class StandInSignInActivity extends Activity {

    static final String EXTRA_ACCOUNT = "stub_google_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("stub.google.account");
        Intent result = new Intent();
        if (account != null && !account.trim().isEmpty()) {
            result.putExtra(EXTRA_ACCOUNT, account.trim());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
