package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback (see {@link com.facebook.login.LoginManager}):
 * the Facebook sign-in service cannot be had here.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
