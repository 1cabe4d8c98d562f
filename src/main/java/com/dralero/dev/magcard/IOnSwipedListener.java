package com.dralero.dev.magcard;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of the terminal's magnetic stripe reader. AIDL {@code com.dralero.dev.magcard.IOnSwipedListener}. */
public interface IOnSwipedListener extends IInterface {
    void onSwipeSuccess(MagCardTrackData tracks) throws RemoteException;

    void onSwipeCanceled() throws RemoteException;

    void onSwipeFailed(int code, String message) throws RemoteException;
}
