package com.renletro.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/** WangPOS lattice (dot-matrix) printer ({@code service_lattice_print}): text is queued, then printed on submit. */
public interface LatticePrinter extends IInterface {
    void printText(String text, int family, int size, int weight, int align) throws RemoteException;

    void submitPrint() throws RemoteException;
}
