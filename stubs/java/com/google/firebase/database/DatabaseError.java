// Stand-in for Firebase Realtime Database: DatabaseError, what a cancelled read is given.
package com.google.firebase.database;

public final class DatabaseError {
    DatabaseError() {
    }
}
