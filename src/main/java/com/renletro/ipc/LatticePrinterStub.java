/*
 * Both sides of the lattice printer's Binder interface. A local service subclasses the stub and
 * implements printText and submitPrint. asInterface gives callers that object itself in this
 * process, or the private Proxy across processes. Proxy writes arguments in the order onTransact
 * reads them, so the two must change together.
 */
package com.renletro.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LatticePrinterStub extends StubBase implements LatticePrinter {
    static final String DESCRIPTOR = "cn.weipass.service.print.ILatticePrinter";

    public LatticePrinterStub() {
        super(DESCRIPTOR);
    }

    public static LatticePrinter asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, LatticePrinter.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the four ints are read as family,
                // size, weight and align, the order Proxy writes them.
                printText(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                // Written so that the proxy's readException finds a no-error status before it
                // returns.
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                submitPrint();
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class Proxy extends RemoteProxy implements LatticePrinter {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void printText(String text, int family, int size, int weight, int align) throws RemoteException {
            call(1, data -> {
                data.writeString(text);
                data.writeInt(family);
                data.writeInt(size);
                data.writeInt(weight);
                data.writeInt(align);
            }, null);
        }

        @Override
        public void submitPrint() throws RemoteException {
            call(2, null, null);
        }
    }
}
