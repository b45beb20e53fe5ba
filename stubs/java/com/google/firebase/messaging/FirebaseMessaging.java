// Stand-in for Firebase Cloud Messaging (not served here): one token per process, topics kept locally.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.*;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * A random value, fixed for the process, rather than a token issued by the FCM servers that
     * may later change.
     */
    private static final String token = UUID.randomUUID().toString().replace("-", "");
    private static final Set<String> topics = Collections.synchronizedSet(new TreeSet<>());

    public static FirebaseMessaging getInstance() { return instance; }

    public Task<String> getToken() { return Tasks.forResult(token); }

    public Task<Void> subscribeToTopic(String topic) { topics.add(topic); return Tasks.forResult(null); }

    public Task<Void> unsubscribeFromTopic(String topic) { topics.remove(topic); return Tasks.forResult(null); }
}
