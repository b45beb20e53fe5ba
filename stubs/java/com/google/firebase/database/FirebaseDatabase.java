// Stand-in for Firebase Realtime Database (not served here): in-process tree of values under slash paths.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Comparator<String> ORDER = (a, b) -> {
        Integer x = index(a), y = index(b);
        return x != null ? (y != null ? Integer.compare(x, y) : -1) : y != null ? 1 : a.compareTo(b);
    };
    private static Map<String, Object> root = map();
    private static boolean connected = true;
    private static long pushCount;
    /** Registrations: {path, listener, value last reported}. */
    static final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    /** Writes given to onDisconnect(), by path (null removes); applied by goOffline(). */
    static final Map<String, Object> onDisconnect = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() { return instance; }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(path); }

    /** Drops the connection: ".info/connected" turns false and the onDisconnect() writes are applied. */
    public void goOffline() {
        synchronized (FirebaseDatabase.class) {
            connected = false;
            Map<String, Object> w = new LinkedHashMap<>(onDisconnect);
            onDisconnect.clear();
            write(w);
        }
    }

    public void goOnline() {
        synchronized (FirebaseDatabase.class) { connected = true; write(Collections.emptyMap()); }
    }

    /** Not in the real API: clears data, listeners and onDisconnect writes (for tests). */
    public static synchronized void resetForTest() {
        root = map(); connected = true; listeners.clear(); onDisconnect.clear();
    }

    /** Not in the real API: the app's process ends (for tests), and the listeners it registered end with it. */
    public static synchronized void endProcess() {
        listeners.clear();
    }

    static Map<String, Object> map() { return new TreeMap<>(ORDER); }

    private static Integer index(String s) {
        try { int i = Integer.parseInt(s); return String.valueOf(i).equals(s) ? i : null; } catch (NumberFormatException e) { return null; }
    }

    static List<String> segments(String path) {
        List<String> s = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) s.add(p);
        return s;
    }

    static Object get(Object node, String path) {
        for (String k : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** Public, not in the real API: what the database holds at the path, as a server reads it (for the backend stand-in). */
    public static synchronized Object read(String path) {
        return copy(path.equals(".info/connected") ? (Object) connected : get(root, path));
    }

    static synchronized String pushId() {
        char[] c = new char[20];
        long t = System.currentTimeMillis(), n = pushCount++;
        for (int i = 7; i >= 0; i--, t /= 64) c[i] = PUSH_CHARS.charAt((int) (t % 64));
        for (int i = 19; i >= 8; i--, n /= 64) c[i] = PUSH_CHARS.charAt((int) (n % 64));
        return new String(c);
    }

    /** Applies path -> value writes (null removes), then tells the listeners whose data changed. */
    static synchronized Task<Void> write(Map<String, ?> writes) {
        for (Map.Entry<String, ?> e : writes.entrySet()) {
            Object r = put(root, segments(e.getKey()), 0, tree(e.getValue()));
            root = r instanceof Map ? (Map<String, Object>) r : map();
        }
        for (Object[] l : listeners) {
            Object now = read((String) l[0]);
            if (!Objects.equals(now, l[2])) { Object before = l[2]; l[2] = now; report(l, before, now); }
        }
        return Tasks.forResult(null);
    }

    private static Object put(Object node, List<String> s, int i, Object v) {
        if (i == s.size()) return v;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : map();
        Object c = put(m.get(s.get(i)), s, i + 1, v);
        if (c == null) m.remove(s.get(i)); else m.put(s.get(i), c);
        return m.isEmpty() ? null : m;
    }

    /** Converts a written value to stored form: maps (ServerValue.TIMESTAMP -> now), lists, Long/Double, String, Boolean. */
    private static Object tree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return (v instanceof Double || v instanceof Float) && (d != Math.rint(d) || Double.isInfinite(d)) ? (Object) d : (Object) ((Number) v).longValue();
        }
        if (v instanceof List) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < ((List<?>) v).size(); i++) m.put(String.valueOf(i), ((List<?>) v).get(i));
            v = m;
        }
        if (!(v instanceof Map)) throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
        if (((Map<?, ?>) v).containsKey(".sv")) return System.currentTimeMillis();
        Map<String, Object> m = map();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object c = tree(e.getValue());
            if (c != null) m.put(String.valueOf(e.getKey()), c);
        }
        return m.isEmpty() ? null : m;
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = map();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    static synchronized void listen(String path, Object listener) {
        Object[] l = {path, listener, read(path)};
        listeners.add(l);
        report(l, null, l[2]);
    }

    /** Posts to the main looper what a listener sees of the change from before to now. */
    static void report(Object[] l, Object before, Object now) {
        DatabaseReference ref = new DatabaseReference((String) l[0]);
        if (l[1] instanceof ValueEventListener) {
            post(l, () -> ((ValueEventListener) l[1]).onDataChange(new DataSnapshot(ref, now)));
            return;
        }
        ChildEventListener c = (ChildEventListener) l[1];
        Map<String, Object> b = before instanceof Map ? (Map<String, Object>) before : map(), n = now instanceof Map ? (Map<String, Object>) now : map();
        for (Map.Entry<String, Object> e : b.entrySet())
            if (!n.containsKey(e.getKey())) post(l, () -> c.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue())));
        String prev = null;
        for (Map.Entry<String, Object> e : n.entrySet()) {
            String p = prev;
            DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            if (!b.containsKey(e.getKey())) post(l, () -> c.onChildAdded(s, p));
            else if (!b.get(e.getKey()).equals(e.getValue())) post(l, () -> c.onChildChanged(s, p));
            prev = e.getKey();
        }
    }

    static void post(Object[] l, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { if (l == null || listeners.contains(l)) r.run(); });
    }
}
