package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's DatabaseReference: reads and writes one location of the in-memory tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** A child with a new unique key. */
    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    public String getKey() {
        return FirebaseDatabase.lastSegment(path);
    }

    /** Stores the value's plain form (bean properties, enums by name); null removes the location. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, FirebaseDatabase.toPlain(value)));
        return Tasks.forResult(null);
    }

    /** Writes each value at its key, which may be a path below this location, all at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.normalize(path + "/" + entry.getKey()), FirebaseDatabase.toPlain(entry.getValue()));
        }
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
