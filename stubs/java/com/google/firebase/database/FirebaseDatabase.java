/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served):
 * a small working replacement that keeps the tree in memory. The tree starts from the JSON file
 * that the system property "firebase.database.json" names; writes change it in memory, and events
 * reach listeners on the main thread after the call that caused them returns.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The tree: nested maps with String, Long, Double or Boolean leaves. Writes copy the maps they change. */
    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private static class Registration {
        List<String> path;
        ValueEventListener listener;
        boolean once;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.root = load(System.getProperty("firebase.database.json"));
        }
        return instance;
    }

    private static Map<String, Object> load(String file) {
        if (file == null) {
            return new HashMap<>();
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return (Map<String, Object>) fromJson(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the database file " + file, e);
        }
    }

    /** JSON arrays become nodes keyed "0", "1", ..., as the real database stores them. */
    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> node = new HashMap<>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(node, key, fromJson(object.get(key)));
            }
            return node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> node = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                putChild(node, String.valueOf(i), fromJson(array.get(i)));
            }
            return node;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        if (value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty())) {
            node.put(key, value);
        }
    }

    /**
     * Persistence is ignored in this stub, while the real client keeps data on disk once it is
     * enabled.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /**
     * Keys are not checked in this stub, while the real client rejects a path containing ".", "#",
     * "$", "[" or "]".
     */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Replaces the value at path (null removes it) and tells every listener at, above or below it. */
    synchronized void write(List<String> path, Object value) {
        root = (Map<String, Object>) with(root, path, 0, toTree(value));
        if (root == null) {
            root = new HashMap<>();
        }
        // Every listener that overlaps the path hears of the write in this stub, even when the
        // data it sees has not changed; the real client raises a value event only when the data
        // changes.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (startsWith(path, registration.path) || startsWith(registration.path, path)) {
                deliver(registration);
            }
        }
    }

    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        String key = path.get(depth);
        Object child = with(copy.get(key), path, depth + 1, value);
        copy.remove(key);
        putChild(copy, key, child);
        return copy.isEmpty() ? null : copy;
    }

    private static Object toTree(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, entry.getKey().toString(), toTree(entry.getValue()));
            }
            return node;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        // Any other object, such as a plain Java bean, is stored unchanged in this stub, while the
        // real client turns a bean's properties into child nodes.
        return value;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration();
        registration.path = path;
        registration.listener = listener;
        registration.once = once;
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean stillListening(Registration registration) {
        return registration.once || registrations.contains(registration);
    }

    /** The snapshot is taken now; the listener hears of it once the current call has returned. */
    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(
                registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1),
                read(registration.path));
        final ValueEventListener listener = registration.listener;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (stillListening(registration)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
