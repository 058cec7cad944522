package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API key (see {@link GoogleApiClient}): Google sign-in cannot be had
 * here. It only stands for the API a client is built with.
 */
public final class Api<O> {
}
