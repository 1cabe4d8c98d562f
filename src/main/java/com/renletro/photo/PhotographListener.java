package com.renletro.photo;

import android.os.IInterface;
import android.os.RemoteException;

/** Result of a photo: {@code retCode} 1 with the path of the saved picture in {@code extra}, else an error text. */
public interface PhotographListener extends IInterface {
    void onResult(int retCode, String extra) throws RemoteException;
}
