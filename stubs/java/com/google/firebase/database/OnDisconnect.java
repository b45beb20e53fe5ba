// Stand-in for Firebase Realtime Database (not served here): writes kept until FirebaseDatabase.goOffline().
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.*;

public class OnDisconnect {
    private final String path;

    OnDisconnect(String path) { this.path = path; }

    /**
     * The Task completes at once, with the write only queued; the real Task completes once the
     * server acknowledges the queued operation.
     */
    public Task<Void> setValue(Object value) { return keep(Collections.singletonMap(path, value)); }

    public Task<Void> removeValue() { return setValue(null); }

    public Task<Void> updateChildren(Map<String, Object> update) { return keep(DatabaseReference.under(path, update)); }

    public Task<Void> cancel() {
        synchronized (FirebaseDatabase.class) {
            FirebaseDatabase.onDisconnect.keySet().removeIf(p -> (p + "/").startsWith(path.isEmpty() ? "" : path + "/"));
        }
        return Tasks.forResult(null);
    }

    private Task<Void> keep(Map<String, Object> writes) {
        synchronized (FirebaseDatabase.class) { FirebaseDatabase.onDisconnect.putAll(writes); }
        return Tasks.forResult(null);
    }
}
