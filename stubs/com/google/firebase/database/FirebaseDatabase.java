// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per process, no network.
// Each node is a leaf value (String, Long, Double, Boolean) or a key-ordered map of children; writes copy the
// maps along the written path, so a map already handed to a snapshot never changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    // Push-key alphabet in ASCII order, so keys compare like the times they encode.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private Object root;
    private long lastPushTime;
    private int pushSeq;

    /**
     * Works before FirebaseApp.initializeApp here, while the SDK's getInstance throws if the
     * default app is not initialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) if (!k.isEmpty()) keys.add(k);
        return keys;
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String k : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    synchronized void write(String path, Object value) {
        root = put(root, segments(path), 0, value);
    }

    // Returns a copy of node with value at keys[i..]; empty maps become null, as an empty node does not exist.
    private static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        Object child = put(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) map.remove(keys.get(i));
        else map.put(keys.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // 8 characters of the time in ms, then 4 of a counter that orders and separates keys made in the same ms.
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushSeq = 0;
        } else {
            pushSeq++;
        }
        // The SDK's push keys are 20 characters, 8 of time and 12 random, so keys from this stub
        // are shorter.
        return encode(lastPushTime, 8) + encode(pushSeq, 4);
    }

    private static String encode(long v, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--, v /= 64) out[i] = PUSH_CHARS.charAt((int) (v % 64));
        return new String(out);
    }
}
