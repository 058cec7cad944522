package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook sign-in screen (see {@link LoginManager}): the Facebook sign-in
 * service cannot be had here. It signs in the account named by the system property
 * {@code stub.facebook.account} (an email) and finishes at once with that account as its result,
 * or with an error when the property is not set.
 */
public class StandInLoginActivity extends Activity {

    static final String EXTRA_ACCOUNT = "stub_facebook_account";
    static final String EXTRA_ERROR = "stub_facebook_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("stub.facebook.account");
        Intent result = new Intent();
        if (account == null || account.trim().isEmpty()) {
            result.putExtra(EXTRA_ERROR, "No hay una cuenta de Facebook en este dispositivo");
        } else {
            result.putExtra(EXTRA_ACCOUNT, account.trim());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
