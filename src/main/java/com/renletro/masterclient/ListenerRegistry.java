/*
 * Hands out int handles for callbacks, kept in one map for the whole process behind one class
 * lock.
 */
package com.renletro.masterclient;

import com.renletro.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/** Listeners in use, by handle (handles start at 1, so 0 is never one). */
public class ListenerRegistry {
    private static final Map<Integer, ResultCallback> listeners = new HashMap<>();
    private static int next = 1;

    public static synchronized int register(ResultCallback cb) {
        // Handles are never reused: remove and clear leave the counter alone, so a stale handle
        // finds null rather than a newer callback.
        int handle = next++;
        listeners.put(handle, cb);
        return handle;
    }

    public static synchronized ResultCallback get(int handle) {
        return listeners.get(handle);
    }

    public static synchronized ResultCallback remove(int handle) {
        return listeners.remove(handle);
    }

    public static synchronized void clear() {
        listeners.clear();
    }
}
