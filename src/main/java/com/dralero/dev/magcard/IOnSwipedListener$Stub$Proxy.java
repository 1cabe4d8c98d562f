/*
 * Client side of the magnetic stripe reader's listener. A successful swipe sends the tracks
 * through writeParcelable, a failure sends an int code followed by a message string, and a cancel
 * sends only the transaction code; no call reads a result back.
 */
package com.dralero.dev.magcard;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.magcard.IOnSwipedListener$Stub.*;

/** Client side of {@code com.dralero.dev.magcard.IOnSwipedListener}: marshals each call to the remote service. */
class IOnSwipedListener$Stub$Proxy extends RemoteProxy implements IOnSwipedListener {
    IOnSwipedListener$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.magcard.IOnSwipedListener");
    }

    public void onSwipeSuccess(MagCardTrackData tracks) throws RemoteException {
        call(TRANSACTION_onSwipeSuccess, p -> writeParcelable(p, tracks), null);
    }

    public void onSwipeCanceled() throws RemoteException {
        call(TRANSACTION_onSwipeCanceled, null, null);
    }

    public void onSwipeFailed(int code, String message) throws RemoteException {
        call(TRANSACTION_onSwipeFailed, p -> {
            p.writeInt(code);
            p.writeString(message);
        }, null);
    }
}
