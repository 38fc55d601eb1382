// Stand-in for Firebase Realtime Database: DataSnapshot, the value a read would give (never
// given, as the database cannot be reached).
package com.google.firebase.database;

public interface DataSnapshot {
    <T> T getValue(Class<T> valueType);
}
