/*
 * Stand-in for Firebase messaging's RemoteMessage (not served): a pushed message, whose
 * notification part (its "title" and "body") is null when the message carries neither.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        return data.containsKey("title") || data.containsKey("body") ? new Notification() : null;
    }

    public class Notification {

        public String getTitle() {
            return data.getString("title");
        }

        public String getBody() {
            return data.getString("body");
        }
    }
}
