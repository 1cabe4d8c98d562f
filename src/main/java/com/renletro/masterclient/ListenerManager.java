/*
 * Dispatches the master controller's transactions. A quit goes straight to the client, and each
 * event is copied into a fresh Parcel for every listener while the client's call depth is 1.
 * setClient must come before the first transaction, since both branches call the client.
 */
package com.renletro.masterclient;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.callback.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's Binder at the Landi master controller: the controller sends events to it (transaction 1) and
 * asks the client to quit (transaction 2). Each event is handed to every listener, in a copy of its own.
 */
public class ListenerManager extends Binder {
    public static final int TRANSACTION_EVENT = 1;
    public static final int TRANSACTION_QUIT = 2;

    /**
     * Copy-on-write, so a callback can add or remove listeners while dispatch iterates over a
     * snapshot.
     */
    private final List<ResultCallback> listeners = new CopyOnWriteArrayList<>();
    private ClientListener client;

    public void setClient(ClientListener client) {
        this.client = client;
    }

    public void addListener(ResultCallback cb) {
        if (cb != null && !listeners.contains(cb))
            listeners.add(cb);
    }

    public void removeListener(ResultCallback cb) {
        listeners.remove(cb);
    }

    public void clear() {
        listeners.clear();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_QUIT) {
            client.forceQuit();
            return true;
        }
        if (code != TRANSACTION_EVENT)
            return super.onTransact(code, data, reply, flags);
        // Copying from the position at entry hands every listener the same bytes, whatever an
        // earlier listener read.
        int start = data.dataPosition();
        client.setCallDepth(1);
        try {
            for (ResultCallback cb : listeners) {
                Parcel event = Parcel.obtain();
                try {
                    event.appendFrom(data, start, data.dataSize() - start);
                    // Rewound so the listener reads from the first copied byte. The Parcel is
                    // recycled after onResult returns, so a listener must not keep it.
                    event.setDataPosition(0);
                    cb.onResult(event);
                } finally {
                    event.recycle();
                }
            }
        } finally {
            // In finally so the depth is reset even when a listener throws.
            client.resetCallDepth();
        }
        return true;
    }
}
