/*
 * Defines the print-job listener and its binder glue. The service calls a Proxy, which writes the
 * arguments and transacts; the app's Stub.onTransact reads them back and calls onError,
 * onPrinterFailed or onPrinterSuccess. An error crosses as its message string only, so the
 * receiver gets a new RemoteException carrying that text.
 */
package com.dralero.dev.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.RemoteProxy;

/**
 * How a print job went, told by the printer service (AIDL
 * {@code com.dralero.dev.printer.IPrinterStateChangedListener}; an error crosses as its message).
 */
public interface IPrinterStateChangedListener extends IInterface {
    void onError(RemoteException exception) throws RemoteException;

    void onPrinterFailed(int code) throws RemoteException;

    void onPrinterSuccess() throws RemoteException;

    abstract class Stub extends Binder implements IPrinterStateChangedListener {
        static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinterStateChangedListener";
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onPrinterFailed = 2;
        static final int TRANSACTION_onPrinterSuccess = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterStateChangedListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPrinterStateChangedListener ? (IPrinterStateChangedListener) iin : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 3 go to Binder's own handling.
            if (code < TRANSACTION_onError || code > TRANSACTION_onPrinterSuccess) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onError) {
                // Rebuilds the exception from its message; the original type, cause and stack
                // trace do not cross.
                onError(new RemoteException(data.readString()));
            } else if (code == TRANSACTION_onPrinterFailed) {
                onPrinterFailed(data.readInt());
            } else {
                onPrinterSuccess();
            }
            // Every handled call answers with only a no-exception marker, so callers read no
            // result.
            reply.writeNoException();
            return true;
        }

        private static class Proxy extends RemoteProxy implements IPrinterStateChangedListener {
            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            public void onError(RemoteException exception) throws RemoteException {
                // getMessage() runs before sending, so a null exception throws
                // NullPointerException here; a null message is written and read back as null.
                call(TRANSACTION_onError, data -> data.writeString(exception.getMessage()), null);
            }

            public void onPrinterFailed(int code) throws RemoteException {
                call(TRANSACTION_onPrinterFailed, data -> data.writeInt(code), null);
            }

            public void onPrinterSuccess() throws RemoteException {
                call(TRANSACTION_onPrinterSuccess, null, null);
            }
        }
    }
}
