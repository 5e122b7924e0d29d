// Stand-in for Firebase Realtime Database's DataSnapshot: a node read from the in-process tree, children in query order.
// getValue(Class) builds the class by its public no-arg constructor and fills it through setters or public fields.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.key();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        // Any value becomes text here, so a stored 5 reads as "5", where the SDK fails to convert
        // a non-string to String.
        if (type == String.class) return String.valueOf(v);
        // Narrowing is silent here, so a stored 3000000000 read as int gives -1294967296, where
        // the SDK refuses a value outside int range.
        if (type == int.class || type == Integer.class) return ((Number) v).intValue();
        if (type == long.class || type == Long.class) return ((Number) v).longValue();
        if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
        if (type == float.class || type == Float.class) return ((Number) v).floatValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) v;
        if (type.isInstance(v)) return v;
        if (!(v instanceof Map)) throw new IllegalArgumentException("Cannot read " + v + " as " + type.getName());
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                for (Method m : type.getMethods())
                    if (m.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                            && m.getParameterTypes().length == 1) setter = m;
                Field field = null;
                for (Field f : type.getFields()) if (f.getName().equals(name)) field = f;
                if (setter != null && !setter.isAnnotationPresent(Exclude.class))
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                else if (setter == null && field != null && !field.isAnnotationPresent(Exclude.class))
                    field.set(bean, convert(e.getValue(), field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Failures throw IllegalArgumentException here, where the SDK throws
            // DatabaseException.
            throw new IllegalArgumentException("Cannot build " + type.getName(), e);
        }
    }
}
