/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging view of one node of the
 * in-memory tree of FirebaseDatabase (see there).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** An empty snapshot when the child is missing. */
    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String part : FirebaseDatabase.split(path)) {
            Object node = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(part) : null;
            snapshot = new DataSnapshot(part, node);
        }
        return snapshot;
    }

    /** In the database's key order: keys that are integers first, by value, then the rest by text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
            Collections.sort(keys, KEY_ORDER);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, ((Map<?, ?>) value).get(childKey)));
            }
        }
        return children;
    }

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Long asInteger(String key) {
        return key.matches("-?\\d{1,18}") ? Long.valueOf(key) : null;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double or Boolean for a leaf, a HashMap for a node, null when missing. */
    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(copy(value));
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
