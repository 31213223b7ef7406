// Stand-in for Google Play services' GoogleCloudMessaging: registration is made on the device (a random id, no
// network) and the type of a received message is read from the intent's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns a registration id for the given sender ids. */
    public String register(String... senderIds) throws IOException {
        // Sender ids are ignored, nothing is thrown, and every call gives a new id.
        return UUID.randomUUID().toString();
    }

    /** "gcm" for a plain message, else the "message_type" extra (e.g. "send_error", "deleted_messages"). */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
