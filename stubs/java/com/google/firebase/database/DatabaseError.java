// Stand-in for Firebase Realtime Database (not served here): error passed to onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    private DatabaseError(int code, String message) { this.code = code; this.message = message; }

    public static DatabaseError fromException(Throwable e) { return new DatabaseError(-11, e.getMessage()); }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "DatabaseError: " + message; }
}
