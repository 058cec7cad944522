package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: its back end cannot be had here. The token is made once on
 * the device (a random UUID) and kept in the application's shared preferences, so every call
 * gives the same token until the app's data is cleared. Only the members the app calls.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "stub-firebase-iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = currentApplication();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No hay aplicación en marcha"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        final String result = token;
        return Tasks.forResult(() -> result);
    }

    /**
     * getInstance() takes no context, so the running application is asked of the framework's
     * ActivityThread.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
