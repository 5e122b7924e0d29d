// Stand-in for Firebase Realtime Database's ValueEventListener: receives a query's result on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
