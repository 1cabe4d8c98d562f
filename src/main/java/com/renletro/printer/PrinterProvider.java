package com.renletro.printer;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/** The receipt printer of the Start smart-POS ({@code PrinterProvider}, ServiceProvider slot 4). Calls answer 0 or an error. */
public interface PrinterProvider extends IInterface {
    int getPrinterStatus() throws RemoteException;

    int getPaperStatus() throws RemoteException;

    int printText(PrintParams params, String text) throws RemoteException;

    int printImage(PrintParams params, Bitmap image) throws RemoteException;

    int printFormatted(PrintParams params, String text) throws RemoteException;

    int printBarcode(PrintParams params, String content) throws RemoteException;

    int cutPaper() throws RemoteException;

    int setDensity(int density) throws RemoteException;
}
