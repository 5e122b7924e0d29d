// Stand-in for Firebase Realtime Database's DatabaseError: the in-process database never cancels a read, so none is made.
package com.google.firebase.database;

/**
 * Unlike the SDK's DatabaseError, this one has no getMessage, getCode or toException.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
