/*
 * Keeps the tree only in this process's memory, so nothing is stored on a server or shared between
 * devices, unlike Firebase, which syncs each location with its servers.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's realtime database: one tree held in memory by the app (no server), with
 * child and value listeners that get their events on the main thread.
 * The tree holds plain values only: TreeMaps of children, lists, strings, Long/Double and booleans.
 */
@SuppressWarnings("unchecked")
public class FirebaseDatabase {

    /** Turns beans into plain values and back; @Exclude getters are not properties. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    return member.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(member);
                }
            });

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /** One database for each start of the app. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        // Any path is accepted here, unlike Firebase, which throws on paths containing '.', '#',
        // '$', '[' or ']'.
        return new DatabaseReference(this, path);
    }

    /** "/a//b/" and "a/b" are the same location. */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(segment);
            }
        }
        return sb.toString();
    }

    /** Plain copy of a value; nulls and empty maps are no value. */
    static Object toPlain(Object value) {
        return clean(MAPPER.convertValue(value, Object.class));
    }

    private static Object clean(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = clean(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        // Lists stay lists with their null items, whereas Firebase stores arrays as children keyed
        // 0, 1, 2 and drops null items.
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(clean(item));
            }
            return items;
        }
        if (value instanceof Float || value instanceof Double || value instanceof java.math.BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Keys that are unique and sort in the order they were made. */
    synchronized String newPushKey() {
        // Keys are ten characters: a dash and base-36 time with no random part. Firebase's push
        // IDs have twenty characters.
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        String time = Long.toString(lastPushTime, 36);
        return "-" + "000000000".substring(time.length()) + time;
    }

    private Object read(String path) {
        Object node = root;
        for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Copy-on-write: the maps along the path are replaced, so earlier values never change. */
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(children.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            children.remove(segments[index]);
        } else {
            children.put(segments[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Writes plain values at absolute paths, then tells the listeners what changed. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String path = entry.getKey();
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, entry.getValue());
        }
        for (Registration registration : registrations) {
            deliver(registration);
        }
    }

    synchronized void addRegistration(Registration registration) {
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeRegistrations(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** The registration's view of the tree: the location, or its children that match the query. */
    private Object view(Registration registration) {
        Object node = read(registration.path);
        if (registration.orderBy == null) {
            return node;
        }
        TreeMap<String, Object> matching = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                Object value = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(registration.orderBy) : null;
                if (Objects.equals(value, registration.equalTo)) {
                    matching.put(child.getKey(), child.getValue());
                }
            }
        }
        return matching.isEmpty() ? null : matching;
    }

    /** Posts the events between what the registration last saw and what is there now. */
    private void deliver(Registration registration) {
        Object now = view(registration);
        if (registration.listener instanceof ValueEventListener) {
            if (!registration.delivered || !Objects.equals(now, registration.seen)) {
                DataSnapshot snapshot = new DataSnapshot(lastSegment(registration.path), now);
                ValueEventListener listener = (ValueEventListener) registration.listener;
                post(registration, () -> listener.onDataChange(snapshot));
            }
        } else {
            ChildEventListener listener = (ChildEventListener) registration.listener;
            TreeMap<String, Object> before = childrenOf(registration.seen);
            TreeMap<String, Object> after = childrenOf(now);
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    post(registration, () -> listener.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<String, Object> child : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                // The previous key comes from plain string order, so "10" sorts right after "1".
                // Firebase orders integer keys numerically, which can name a different previous
                // child.
                String previous = after.lowerKey(child.getKey());
                if (!before.containsKey(child.getKey())) {
                    post(registration, () -> listener.onChildAdded(snapshot, previous));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    post(registration, () -> listener.onChildChanged(snapshot, previous));
                }
            }
        }
        registration.seen = now;
        registration.delivered = true;
    }

    private void post(Registration registration, Runnable event) {
        mainHandler.post(() -> {
            if (registration.active) {
                event.run();
            }
        });
    }

    private static TreeMap<String, Object> childrenOf(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    static String lastSegment(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A listener added at a location, with the query it was added through. */
    static class Registration {
        final String path;
        final String orderBy;
        final Object equalTo;
        final Object listener;
        volatile boolean active = true;
        boolean delivered;
        Object seen;

        Registration(String path, String orderBy, Object equalTo, Object listener) {
            this.path = path;
            this.orderBy = orderBy;
            this.equalTo = equalTo;
            this.listener = listener;
        }
    }
}
