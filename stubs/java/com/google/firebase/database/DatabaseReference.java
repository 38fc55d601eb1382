// Stand-in for Firebase Realtime Database: DatabaseReference. The database cannot be reached, so a
// read is cancelled (on the main thread) unless its listener was removed first.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class DatabaseReference {
    private final Set<ValueEventListener> listeners = new HashSet<>();

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.remove(listener)) {
                    listener.onCancelled(new DatabaseError());
                }
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
