// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process tree; writes apply at once.
// setValue stores a bean from its public fields and getters (not @Exclude), numbers as Long or Double.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    String key() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    /**
     * Keys are not checked here, while the SDK throws on '.', '#', '$', '[' or ']' in a path.
     */
    public DatabaseReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String k : FirebaseDatabase.segments(pathString)) p.append(p.length() == 0 ? "" : "/").append(k);
        return new DatabaseReference(db, p.toString());
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public Task<Void> setValue(Object value) {
        db.write(path, toValue(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        Map<String, Object> map = new TreeMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putValue(map, String.valueOf(e.getKey()), e.getValue());
            return map.isEmpty() ? null : map;
        }
        Set<String> excluded = new HashSet<>();
        try {
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (f.isAnnotationPresent(Exclude.class)) excluded.add(f.getName());
                else putValue(map, f.getName(), f.get(o));
            }
            // A List goes through this getter scan rather than becoming indexed children as in the
            // SDK: an ArrayList stores only {empty=false}, and its elements are not kept.
            for (Method m : o.getClass().getMethods()) {
                String n = m.getName();
                boolean getter = n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                if (!getter || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                        || m.getDeclaringClass() == Object.class) continue;
                String name = decapitalize(n.substring(n.startsWith("is") ? 2 : 3));
                if (m.isAnnotationPresent(Exclude.class)) excluded.add(name);
                else putValue(map, name, m.invoke(o));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + o.getClass().getName(), e);
        }
        map.keySet().removeAll(excluded);
        return map.isEmpty() ? null : map;
    }

    private static void putValue(Map<String, Object> map, String key, Object value) {
        Object v = toValue(value);
        if (v != null) map.put(key, v);
    }

    static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
