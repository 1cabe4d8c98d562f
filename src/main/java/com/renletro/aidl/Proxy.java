/*
 * Client side of the ServiceProvider binder interface. Each getter writes the interface descriptor
 * into a parcel, sends it over the remote IBinder with a fixed transaction code from 1 to 17, and
 * turns the binder in the reply into a typed service handle through the matching stub's
 * asInterface. Stub.asInterface builds a Proxy when the binder it is given yields no local
 * ServiceProvider. Stub.onTransact dispatches on the same codes, so each number here must equal
 * the matching TRANSACTION_ constant in Stub. No state is shared between calls except the remote
 * binder, and each call blocks until the service answers.
 */
package com.renletro.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.cardreader.CardReaderProvider;
import com.renletro.cardreader.CardReaderStub;
import com.renletro.cardreader.CoreCallback;
import com.renletro.cardreader.CoreCallbackStub;
import com.renletro.cardreader.CoreListener;
import com.renletro.cardreader.RFCardStub;
import com.renletro.devicemanager.CashService;
import com.renletro.devicemanager.DeviceManagerStub;
import com.renletro.emv3.EmvL2ProviderV2Stub;
import com.renletro.emv3.EmvProvider;
import com.renletro.emv3.ScannerManager;
import com.renletro.emv3.ScannerManagerStub;
import com.renletro.emv3.ScannerService;
import com.renletro.emv3.ScannerServiceStub;
import com.renletro.idcardreader.IdcardReaderStub;
import com.renletro.idcardreader.IdcardReaderProvider;
import com.renletro.network.NetworkService;
import com.renletro.network.NetworkServiceStub;
import com.renletro.payment.PaymentService;
import com.renletro.payment.PaymentServiceStub;
import com.renletro.payment.PaymentStub;
import com.renletro.payment.PaymentProvider;
import com.renletro.pinpad.PrinterService;
import com.renletro.pinpad.PrinterServiceStub;
import com.renletro.printer.PrinterProvider;
import com.renletro.printer.PrinterStub;
import com.renletro.psam.PSAMProvider;
import com.renletro.psam.PsamStub;
import com.renletro.scancode.ScanCodeProvider;
import com.renletro.scancode.ScanCodeStub;
import com.renletro.security.SecurityService;
import com.renletro.security.SecurityServiceStub;
import com.renletro.system.SystemService;
import com.renletro.system.SystemServiceStub;

class Proxy implements ServiceProvider {
    /**
     * Binder of the serving side. Every getter transacts on it, and asBinder hands it back
     * unchanged. Only the constructor assigns it.
     */
    private IBinder remote;
    /**
     * Stub.asInterface returns null for a null binder before it reaches this constructor, so on
     * that path remote is never null.
     */
    Proxy(IBinder remote){
        this.remote = remote;
    }
    @Override
    public CardReaderProvider getCoreService() throws RemoteException {
        // Both parcels come from Android's parcel pool and must be handed back with recycle once
        // the reply has been read.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        CardReaderProvider result;
        try {
            // This token must be written first. enforceInterface on the serving side reads it and
            // compares it with Stub.DESCRIPTOR, and any mismatch rejects the call.
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 1 selects TRANSACTION_getCoreService in Stub.onTransact. Flags 0 make this a
            // two-way call that blocks until the reply is filled. A remote process that has died
            // surfaces here as a RemoteException.
            this.remote.transact(1, data, reply, 0);
            // Must come before reading the binder. It consumes the status header that
            // writeNoException put in the reply, or it rethrows the exception the service
            // reported.
            reply.readException();
            // The reply carries one binder after the status header. CardReaderStub adapts it to a
            // CardReaderProvider.
            result = CardReaderStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        // result is declared outside the try so it can be returned after both parcels are
        // recycled.
        return result;
    }

    /**
     * Returning the wrapped binder lets this proxy be written into another parcel and still point
     * at the same remote object.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public PaymentService getPaymentService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        PaymentService result;
        try {
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 2 pairs with TRANSACTION_getPaymentService. The steps around it repeat
            // getCoreService, and only the code and the adapter differ.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            result = PaymentServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public PrinterService getPrinterService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        PrinterService result;
        try {
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 3. The binder in the reply is adapted by PrinterServiceStub.
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            result = PrinterServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public PrinterProvider getCardReader() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        PrinterProvider result;
        try {
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 4 pairs with TRANSACTION_getCardReader. The binder is adapted with PrinterStub
            // to the PrinterProvider type this getter declares.
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            result = PrinterStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public ScannerManager getScannerManager() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        ScannerManager result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 5. ScannerManagerStub adapts the reply binder.
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            result = ScannerManagerStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public SecurityService getSecurityService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        SecurityService result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 6 pairs with TRANSACTION_getSecurityService.
            this.remote.transact(6, data, reply, 0);
            reply.readException();
            result = SecurityServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public NetworkService getNetworkService() throws RemoteException {

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        NetworkService result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 7. The result goes through NetworkServiceStub.
            this.remote.transact(7, data, reply, 0);
            reply.readException();
            result = NetworkServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public PSAMProvider getPosService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        PSAMProvider result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 8 pairs with TRANSACTION_getPosService, and PsamStub produces the PSAMProvider.
            this.remote.transact(8, data, reply, 0);
            reply.readException();
            result = PsamStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public SystemService getSystemService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        SystemService result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 9 pairs with TRANSACTION_getSystemService.
            this.remote.transact(9, data, reply, 0);
            reply.readException();
            result = SystemServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public PaymentProvider getPrintService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        PaymentProvider result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 10 pairs with TRANSACTION_getPrintService. PaymentStub adapts the binder to the
            // PaymentProvider type declared here.
            this.remote.transact(10, data, reply, 0);
            reply.readException();
            result = PaymentStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public CashService getCashService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        CashService result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Worked trace: code 11 reaches Stub.onTransact and matches TRANSACTION_getCashService
            // = 11. The server's getCashService result is written back as a binder, and
            // DeviceManagerStub turns it into a CashService here.
            this.remote.transact(11, data, reply, 0);
            reply.readException();
            result = DeviceManagerStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public ScanCodeProvider getPeripheralService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        ScanCodeProvider result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 12 pairs with TRANSACTION_getPeripheralService, adapted by ScanCodeStub.
            this.remote.transact(12, data, reply, 0);
            reply.readException();
            result = ScanCodeStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public CoreCallback getCoreCallback() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        CoreCallback result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 13. CoreCallbackStub adapts the reply binder.
            this.remote.transact(13, data, reply, 0);
            reply.readException();
            result = CoreCallbackStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public CoreListener getCoreListener() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        CoreListener result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 14 pairs with TRANSACTION_getCoreListener. RFCardStub yields the CoreListener.
            this.remote.transact(14, data, reply, 0);
            reply.readException();
            result = RFCardStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public ScannerService getScannerService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        ScannerService result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 15 pairs with TRANSACTION_getScannerService.
            this.remote.transact(15, data, reply, 0);
            reply.readException();
            result = ScannerServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public IdcardReaderProvider getMemoryService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        IdcardReaderProvider result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 16 pairs with TRANSACTION_getMemoryService. IdcardReaderStub yields an
            // IdcardReaderProvider.
            this.remote.transact(16, data, reply, 0);
            reply.readException();
            result = IdcardReaderStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public EmvProvider getScannerCallback() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        EmvProvider result;
        try{
            data.writeInterfaceToken("com.start.smartpos.aidl.ServiceProvider");
            // Code 17 is the highest in use. A new getter needs the next free number both here and
            // in Stub's constants and switch.
            this.remote.transact(17, data, reply, 0);
            reply.readException();
            // EmvL2ProviderV2Stub adapts the binder to the EmvProvider type this getter declares.
            result = EmvL2ProviderV2Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
