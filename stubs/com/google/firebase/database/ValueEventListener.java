package com.google.firebase.database;

/** Stand-in for Firebase's ValueEventListener: called on the main thread. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
