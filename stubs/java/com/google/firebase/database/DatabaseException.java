// Stand-in for Firebase Realtime Database (not served here): the library's unchecked error, e.g. for an invalid path.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) { super(message); }
}
