package com.google.firebase.database;

/**
 * Stand-in for Firebase's Query: a location, optionally narrowed to the children whose child
 * {@code orderBy} equals {@code equalTo}.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = FirebaseDatabase.normalize(path);
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    /** Reports every matching child now as added, then each later addition, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addRegistration(new FirebaseDatabase.Registration(path, orderBy, equalTo, listener));
        return listener;
    }

    /** Reports the matching value now and after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(new FirebaseDatabase.Registration(path, orderBy, equalTo, listener));
        return listener;
    }

    /** Removes the listener wherever it was added at this location, queries included. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeRegistrations(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistrations(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
