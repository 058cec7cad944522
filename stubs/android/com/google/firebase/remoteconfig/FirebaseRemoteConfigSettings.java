package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (see {@link FirebaseRemoteConfig}): with no config
 * server there is nothing to fetch, so the interval given to it is not kept. Only the members the
 * app calls.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
