/*
 * Decodes Binder calls for the printer interface and dispatches them to eight abstract printer
 * operations implemented by a service subclass. asInterface returns the in-process PrinterProvider
 * when one is found and a PrinterProxy otherwise. Every operation replies with a single int from
 * the called method. The print calls first read an optional PrintParams marked by a 1 or 0 flag
 * and then their content, so the caller must write the fields in exactly that order.
 */
package com.renletro.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PrinterStub extends Binder implements PrinterProvider {
    /**
     * Interface token verified for each call and sent back for INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.device.printer.PrinterProvider";
    /**
     * Codes 1 to 8; each must match what the calling side sends for the same operation.
     */
    static final int TRANSACTION_cutPaper = 7;
    static final int TRANSACTION_getPaperStatus = 2;
    static final int TRANSACTION_getPrinterStatus = 1;
    static final int TRANSACTION_printBarcode = 6;
    static final int TRANSACTION_printFormatted = 5;
    static final int TRANSACTION_printImage = 4;
    static final int TRANSACTION_printText = 3;
    static final int TRANSACTION_setDensity = 8;

    public static PrinterProvider asInterface(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof PrinterProvider)) {
                return (PrinterProvider) queryLocalInterface;
            }
            return new PrinterProxy(iBinder);
        }
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bitmap bitmap;
        int printerStatus;
        if (code != IBinder.INTERFACE_TRANSACTION) {
            // bitmap and params start as null on every call, so a 0 presence flag leaves that
            // argument null when it reaches the implementation.
            bitmap = null;
            PrintParams params = null;
            switch (code) {
                case TRANSACTION_getPrinterStatus /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    printerStatus = getPrinterStatus();

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_getPaperStatus /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    printerStatus = getPaperStatus();
                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_printText /*3*/:
                    PrintParams textParams;
                    data.enforceInterface(DESCRIPTOR);
                    // The flag is read first: 0 means no PrintParams bytes were written, and
                    // textParams takes the null held in params.
                    if (data.readInt() != 0) {
                        textParams = PrintParams.CREATOR.createFromParcel(data);
                    } else {
                        textParams = params;
                    }
                    // The text string is read after the params because the caller writes it after
                    // them.
                    printerStatus = printText(textParams, data.readString());

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_printImage /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    // printImage has two independent flags, so either argument or both may arrive
                    // null; for example, flags 0 then 1 give null params with a real bitmap.
                    if (data.readInt() != 0) {
                        params = PrintParams.CREATOR.createFromParcel(data);
                    }
                    //image 打印图片。
                    if (data.readInt() != 0) {
                        // The Bitmap is rebuilt from the parcel through its standard CREATOR.
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    }
                    printerStatus = printImage(params, bitmap);

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_printFormatted /*5*/:
                    PrintParams formattedParams;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        formattedParams = PrintParams.CREATOR.createFromParcel(data);
                    } else {
                        formattedParams = params;
                    }
                    // The formatted content string follows the optional params, the same layout
                    // printText uses.
                    printerStatus = printFormatted(formattedParams, data.readString());

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_printBarcode /*6*/:
                    PrintParams barcodeParams;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        barcodeParams = PrintParams.CREATOR.createFromParcel(data);
                    } else {
                        barcodeParams = params;
                    }
                    // printBarcode uses the same params-then-string layout, passing the string
                    // through unchanged.
                    printerStatus = printBarcode(barcodeParams, data.readString());

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_cutPaper /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    printerStatus = cutPaper();

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                case TRANSACTION_setDensity /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The density is one int passed straight through; nothing here checks its
                    // range, so any limits are left to the implementation.
                    printerStatus = setDensity(data.readInt());

                    reply.writeNoException();
                    reply.writeInt(printerStatus);
                    return true;
                default:
                    // Codes other than 1 to 8 fall back to Binder, which returns false unless it
                    // owns the code.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        reply.writeString(DESCRIPTOR);
        return true;
    }
}
