package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager: the Facebook sign-in service cannot be had here.
 * A login starts {@link StandInLoginActivity} for a result; that result, handed to the
 * CallbackManager, reaches the registered callback: success with the account of the system
 * property {@code stub.facebook.account} (its token is that email), or an error when none is set.
 * Only the members the app calls.
 */
public class LoginManager {

    /** The request code of a login started from a fragment. */
    static final int LOGIN_REQUEST_CODE = 0xFB0;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String account = data == null ? null : data.getStringExtra(StandInLoginActivity.EXTRA_ACCOUNT);
            if (account == null) {
                String error = data == null ? null : data.getStringExtra(StandInLoginActivity.EXTRA_ERROR);
                callback.onError(new FacebookException(error));
                return;
            }
            AccessToken token = new AccessToken(account);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(
                new Intent(fragment.requireContext(), StandInLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
