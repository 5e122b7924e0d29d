// Stand-in for Firebase Realtime Database's Query: ordering (key or a child's value), range and limit filters,
// answered once from the in-process tree on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderChild; // null: order by key
    private Object start, end, equal;
    private int limit;
    private boolean fromLast;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderChild = orderChild;
        q.start = start;
        q.end = end;
        q.equal = equal;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equal = value;
        return q;
    }

    /**
     * A limit of 0 or less means no limit here, while the SDK rejects it.
     */
    public Query limitToFirst(int n) {
        Query q = copy();
        q.limit = n;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int n) {
        Query q = copy();
        q.limit = n;
        q.fromLast = true;
        return q;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    private DataSnapshot snapshot() {
        Object node = db.read(path);
        DatabaseReference ref = new DatabaseReference(db, path);
        if (!(node instanceof Map)) return new DataSnapshot(ref, node);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            Object v = orderValue(child);
            if ((equal == null || compare(v, equal) == 0) && (start == null || compare(v, start) >= 0)
                    && (end == null || compare(v, end) <= 0)) children.add(child);
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Query.compare(orderValue(a), orderValue(b));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        if (limit > 0 && children.size() > limit)
            children = fromLast ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        // An empty result still gives an empty map here, not null as in the SDK, so getValue sees
        // a map when nothing matched.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), e.getValue());
        return new DataSnapshot(ref, result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Keys compare only as strings here, so "10" comes before "9", while the SDK sorts keys
        // that parse as 32-bit integers first, in numeric order.
        if (orderChild == null) return child.getKey();
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderChild) : null;
    }

    // Firebase's value order: missing, booleans, numbers, strings, then objects.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
