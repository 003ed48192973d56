package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' push registration, which can't be had here. register hands
 * out an id derived from the app's package and the sender, so the same app and sender get the
 * same id each time, as GcmService.unregister expects.
 */
public class GoogleCloudMessaging {

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String key = mPackageName + ":" + String.join(",", senderIds);
        // Computed locally, so it never blocks or throws, unlike the real register, which asks
        // Google's servers.
        return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
    }
}
