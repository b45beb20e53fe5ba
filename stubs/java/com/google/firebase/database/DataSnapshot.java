// Stand-in for Firebase Realtime Database (not served here): immutable copy of the data at a location.
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.util.*;

/**
 * Wraps a deep copy of the value at a reference; child snapshots read into that copy through
 * FirebaseDatabase.get.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) { this.ref = ref; this.value = FirebaseDatabase.copy(value); }

    public boolean exists() { return value != null; }

    /**
     * Array-like data stays a Map keyed by index strings here, where the library can return a
     * List.
     */
    public Object getValue() { return value; }

    public <T> T getValue(Class<T> valueType) { return (T) convert(value, valueType); }

    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path)); }

    public boolean hasChild(String path) { return child(path).exists(); }

    public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (value instanceof Map) for (Object k : ((Map<?, ?>) value).keySet()) l.add(child((String) k));
        return l;
    }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    @Override
    public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + value + " }"; }

    /** As the real mapper: numbers between Long/Integer/Double, maps into classes by public field or setter name. */
    private static Object convert(Object v, Class<?> c) {
        if (c.isPrimitive()) c = MethodType.methodType(c).wrap().returnType();
        if (v == null || c.isInstance(v)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class) return n.longValue();
            if (c == Integer.class) return n.intValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
        }
        if (!(v instanceof Map) || c.getName().startsWith("java."))
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String name = (String) e.getKey();
                Field f = null;
                try { f = c.getField(name); } catch (NoSuchFieldException ignored) { }
                if (f != null && !Modifier.isStatic(f.getModifiers())) { f.set(o, convert(e.getValue(), f.getType())); continue; }
                // A key with no matching field or setter is skipped silently here, where the
                // library logs a warning.
                for (Method m : c.getMethods())
                    if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)) { m.invoke(o, convert(e.getValue(), m.getParameterTypes()[0])); break; }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to convert value to " + c.getName(), e);
        }
    }
}
