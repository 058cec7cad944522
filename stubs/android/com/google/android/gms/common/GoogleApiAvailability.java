package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check: Play services cannot be had here. The on-device
 * services the app asks for (text and face recognition) are the stand-ins beside this one, which
 * are always present, so the check answers {@link ConnectionResult#SUCCESS}. Only the members the
 * app calls.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Los servicios de Google Play no están disponibles (código " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
