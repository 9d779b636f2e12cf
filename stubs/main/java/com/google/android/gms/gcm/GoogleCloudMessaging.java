// A stand-in for Google Play services, for running this app under Robolectric.
// It is not Google's code: it holds only what this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    // Each call gives a new registration id.
    public String register(String... senderIds) throws IOException
    {
        return UUID.randomUUID().toString();
    }

    // The intent's "message_type" extra, or the data-message type when it has none.
    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        if (messageType == null)
            return MESSAGE_TYPE_MESSAGE;
        return messageType;
    }
}
