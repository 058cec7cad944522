package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's result (see {@link FirebaseInstanceId}): the token that
 * identifies this app install.
 */
public interface InstanceIdResult {

    String getToken();
}
