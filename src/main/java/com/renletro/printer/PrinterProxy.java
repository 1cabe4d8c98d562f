/*
 * Client side of the printer service. Each method sends one transaction with a code from
 * PrinterStub and returns the reply's int. Text, formatted text and barcodes share print, which
 * writes the layout and then the string; images write the layout and then the bitmap as
 * parcelables.
 */
package com.renletro.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PrinterProxy extends RemoteProxy implements PrinterProvider {

    PrinterProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.device.printer.PrinterProvider");
    }

    /**
     * Shared body for calls taking a layout and one string; the order, params then content, must
     * match what the service reads.
     */
    private int print(int code, PrintParams params, String content) throws RemoteException {
        return call(code, data -> {
            writeParcelable(data, params);
            data.writeString(content);
        }, Parcel::readInt);
    }

    @Override
    public int getPrinterStatus() throws RemoteException {
        // Status queries pass no argument writer and return the raw int from the service.
        return call(PrinterStub.TRANSACTION_getPrinterStatus, null, Parcel::readInt);
    }

    @Override
    public int getPaperStatus() throws RemoteException {
        return call(PrinterStub.TRANSACTION_getPaperStatus, null, Parcel::readInt);
    }

    @Override
    public int printText(PrintParams params, String text) throws RemoteException {
        return print(PrinterStub.TRANSACTION_printText, params, text);
    }

    @Override
    public int printImage(PrintParams params, Bitmap image) throws RemoteException {
        return call(PrinterStub.TRANSACTION_printImage, data -> {
            writeParcelable(data, params);
            writeParcelable(data, image);
        }, Parcel::readInt);
    }

    @Override
    public int printFormatted(PrintParams params, String text) throws RemoteException {
        return print(PrinterStub.TRANSACTION_printFormatted, params, text);
    }

    @Override
    public int printBarcode(PrintParams params, String content) throws RemoteException {
        return print(PrinterStub.TRANSACTION_printBarcode, params, content);
    }

    @Override
    public int cutPaper() throws RemoteException {
        return call(PrinterStub.TRANSACTION_cutPaper, null, Parcel::readInt);
    }

    @Override
    public int setDensity(int density) throws RemoteException {
        // Density is the only argument of this call, and the int reply is returned unchanged.
        return call(PrinterStub.TRANSACTION_setDensity, data -> data.writeInt(density), Parcel::readInt);
    }
}
