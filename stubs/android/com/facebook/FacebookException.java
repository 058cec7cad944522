package com.facebook;

/**
 * Stand-in for the Facebook SDK's error type (see {@link com.facebook.login.LoginManager}): the
 * Facebook sign-in service cannot be had here.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
