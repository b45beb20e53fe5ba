// Stand-in for Firebase Cloud Messaging (not served here): a message from a bundle of data and gcm.n.* notification keys.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.*;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String k : bundle.keySet())
            if (!k.startsWith("google.") && !k.startsWith("gcm.") && !k.equals("from") && !k.equals("collapse_key") && bundle.get(k) instanceof String)
                data.put(k, bundle.getString(k));
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body") ? new Notification(bundle) : null;
    }

    /**
     * Only the title and body are kept here; the real Notification also exposes other fields, such
     * as its icon and sound.
     */
    public static class Notification {
        private final String title, body;

        Notification(Bundle b) { title = b.getString("gcm.n.title"); body = b.getString("gcm.n.body"); }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
