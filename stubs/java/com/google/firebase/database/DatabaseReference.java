// Stand-in for Firebase Realtime Database (not served here): a location in the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.*;

/**
 * Holds a normalized slash path and hands reads, writes and listeners to FirebaseDatabase's static
 * tree.
 */
public class DatabaseReference {
    private final String path;

    /** As the library, refuses a path with '.', '#', '$', '[' or ']' (but for the leading ".info"). */
    DatabaseReference(String path) {
        if (java.util.regex.Pattern.compile("[\\[\\].#$]").matcher(path.replaceFirst("^/?\\.info", "")).find()) {
            throw new DatabaseException("Invalid Firebase Database path: " + path + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        this.path = String.join("/", FirebaseDatabase.segments(path));
    }

    public DatabaseReference child(String pathString) { return new DatabaseReference(path + "/" + pathString); }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    /**
     * The ID ends in a counter here, not random characters as in the library.
     */
    public DatabaseReference push() { return child(FirebaseDatabase.pushId()); }

    /**
     * The Task is already complete once the local write is applied, unlike the library's, which
     * waits for the server.
     */
    public Task<Void> setValue(Object value) { return FirebaseDatabase.write(Collections.singletonMap(path, value)); }

    public Task<Void> removeValue() { return setValue(null); }

    public Task<Void> updateChildren(Map<String, Object> update) { return FirebaseDatabase.write(under(path, update)); }

    static Map<String, Object> under(String path, Map<String, Object> update) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) w.put(path + "/" + e.getKey(), e.getValue());
        return w;
    }

    public OnDisconnect onDisconnect() { return new OnDisconnect(path); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot s = new DataSnapshot(this, FirebaseDatabase.read(path));
        FirebaseDatabase.post(null, () -> listener.onDataChange(s));
    }

    public void removeEventListener(ValueEventListener listener) { remove(listener); }

    public void removeEventListener(ChildEventListener listener) { remove(listener); }

    private void remove(Object listener) { FirebaseDatabase.listeners.removeIf(l -> l[1] == listener && l[0].equals(path)); }

    @Override
    public String toString() { return "https://stand-in.firebaseio.com/" + path; }
}
