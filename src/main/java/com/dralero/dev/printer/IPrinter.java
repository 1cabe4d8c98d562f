/*
 * Defines the printer service and its binder glue: Stub.onTransact unpacks each incoming call and
 * dispatches it to the service's methods, and Stub.Proxy packs the same arguments on the client
 * side. Both sides must keep one parcel layout per transaction: a byte array or bitmap first, then
 * the int mode or align, then the listener binder. asInterface picks the local object when caller
 * and service share a process, else the proxy.
 */
package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.RemoteProxy;

/**
 * Printer service of the terminal (AIDL {@code com.dralero.dev.printer.IPrinter}). Each job is printed
 * after the call returns; the listener then hears how it went.
 */
public interface IPrinter extends IInterface {
    int getPrintState() throws RemoteException;

    /** prints printer commands and text */
    void print(byte[] data, IPrinterStateChangedListener listener) throws RemoteException;

    /** prints a bitmap in one of the PRINT_BMP_MODE_* modes of {@link PrinterManager} */
    void printBMP(Bitmap bitmap, int mode, IPrinterStateChangedListener listener) throws RemoteException;

    /** prints a receipt image; {@code align} 0 left, 1 centre, 2 right */
    void printBMPFast(Bitmap bitmap, int align, IPrinterStateChangedListener listener) throws RemoteException;

    /** how long a job may wait for the printer (ms) before it fails */
    void setWaitingTimeout(int timeout) throws RemoteException;

    /**
     * Subclassed by the service; the constructor registers it so that queryLocalInterface can find
     * it in the same process.
     */
    abstract class Stub extends Binder implements IPrinter {
        static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinter";
        static final int TRANSACTION_getPrintState = 1;
        static final int TRANSACTION_print = 2;
        static final int TRANSACTION_printBMP = 3;
        static final int TRANSACTION_printBMPFast = 4;
        static final int TRANSACTION_setWaitingTimeout = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPrinter ? (IPrinter) iin : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 to 5 are handled here; others, such as the framework's own
            // transactions, go to Binder.
            if (code < TRANSACTION_getPrintState || code > TRANSACTION_setWaitingTimeout) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token the proxy wrote first, throwing SecurityException if it
            // differs.
            data.enforceInterface(DESCRIPTOR);
            // Needs a start value for the compiler; only getPrintState sets it, and only then is
            // it written to the reply.
            int state = 0;
            switch (code) {
            case TRANSACTION_getPrintState:
                state = getPrintState();
                break;
            case TRANSACTION_print:
                print(data.createByteArray(), listener(data));
                break;
            case TRANSACTION_printBMP:
                // Arguments are read in the order the proxy writes them: bitmap, then the int,
                // then the listener.
                printBMP(bitmap(data), data.readInt(), listener(data));
                break;
            case TRANSACTION_printBMPFast:
                printBMPFast(bitmap(data), data.readInt(), listener(data));
                break;
            // The range check above leaves only setWaitingTimeout for this branch.
            default:
                setWaitingTimeout(data.readInt());
            }
            // The reply starts with a no-exception marker; only getPrintState appends its int.
            reply.writeNoException();
            if (code == TRANSACTION_getPrintState) {
                reply.writeInt(state);
            }
            return true;
        }

        private static Bitmap bitmap(Parcel data) {
            // A leading int of 0 means no bitmap was sent and gives null; any other value is
            // followed by the bitmap itself.
            return data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
        }

        private static IPrinterStateChangedListener listener(Parcel data) {
            // A null binder yields a null listener, since asInterface returns null for it.
            return IPrinterStateChangedListener.Stub.asInterface(data.readStrongBinder());
        }

        private static class Proxy extends RemoteProxy implements IPrinter {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            public int getPrintState() throws RemoteException {
                return call(TRANSACTION_getPrintState, null, INT);
            }

            public void print(byte[] data, IPrinterStateChangedListener listener) throws RemoteException {
                call(TRANSACTION_print, out -> {
                    out.writeByteArray(data);
                    out.writeStrongBinder(binder(listener));
                }, null);
            }

            public void printBMP(Bitmap bitmap, int mode, IPrinterStateChangedListener listener) throws RemoteException {
                printBitmap(TRANSACTION_printBMP, bitmap, mode, listener);
            }

            public void printBMPFast(Bitmap bitmap, int align, IPrinterStateChangedListener listener) throws RemoteException {
                printBitmap(TRANSACTION_printBMPFast, bitmap, align, listener);
            }

            /**
             * Shared by printBMP and printBMPFast: the wire layout is the same, and only the
             * transaction code and the meaning of the int (mode or align) differ.
             */
            private void printBitmap(int code, Bitmap bitmap, int mode, IPrinterStateChangedListener listener) throws RemoteException {
                call(code, out -> {
                    writeParcelable(out, bitmap);
                    out.writeInt(mode);
                    out.writeStrongBinder(binder(listener));
                }, null);
            }

            public void setWaitingTimeout(int timeout) throws RemoteException {
                call(TRANSACTION_setWaitingTimeout, out -> out.writeInt(timeout), null);
            }
        }
    }
}
