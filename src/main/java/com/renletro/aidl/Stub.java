/*
 * Server-side base for the ServiceProvider binder interface, with a helper that gives callers a
 * ServiceProvider for any binder. A concrete subclass supplies the seventeen getters. Incoming
 * calls reach onTransact, which checks the interface token, calls the getter picked by the
 * transaction code, and writes a status header followed by the returned object's binder.
 * asInterface goes the other way: it returns a local ServiceProvider if the binder yields one, and
 * otherwise wraps the binder in Proxy, which sends the same codes. The descriptor and codes here
 * must stay equal to the literals in Proxy.
 */
package com.renletro.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.cardreader.CardReaderProvider;
import com.renletro.cardreader.CoreCallback;
import com.renletro.cardreader.CoreListener;
import com.renletro.devicemanager.CashService;
import com.renletro.emv3.EmvProvider;
import com.renletro.emv3.ScannerManager;
import com.renletro.emv3.ScannerService;
import com.renletro.idcardreader.IdcardReaderProvider;
import com.renletro.network.NetworkService;
import com.renletro.payment.PaymentService;
import com.renletro.payment.PaymentProvider;
import com.renletro.pinpad.PrinterService;
import com.renletro.printer.PrinterProvider;
import com.renletro.psam.PSAMProvider;
import com.renletro.scancode.ScanCodeProvider;
import com.renletro.security.SecurityService;
import com.renletro.system.SystemService;

/**
 * Abstract because the getters are left to subclasses. Extending Binder makes each instance a
 * binder object whose incoming calls arrive at onTransact.
 */
public abstract class Stub extends Binder implements ServiceProvider {
    /**
     * Same string Proxy writes with writeInterfaceToken. enforceInterface compares against it, and
     * INTERFACE_TRANSACTION reports it.
     */
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.ServiceProvider";
    /**
     * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and rise by one per getter in
     * declaration order. Each must equal the code Proxy passes to transact for the same getter.
     */
    private static final int TRANSACTION_getCoreService = 1;
    private static final int TRANSACTION_getPaymentService = 2;
    private static final int TRANSACTION_getPrinterService = 3;
    private static final int TRANSACTION_getCardReader = 4;
    private static final int TRANSACTION_getScannerManager = 5;
    private static final int TRANSACTION_getSecurityService = 6;
    private static final int TRANSACTION_getNetworkService = 7;
    private static final int TRANSACTION_getPosService = 8;
    private static final int TRANSACTION_getSystemService = 9;
    private static final int TRANSACTION_getPrintService = 10;
    private static final int TRANSACTION_getCashService = 11;
    private static final int TRANSACTION_getPeripheralService = 12;
    private static final int TRANSACTION_getCoreCallback = 13;
    private static final int TRANSACTION_getCoreListener = 14;
    private static final int TRANSACTION_getScannerService = 15;
    private static final int TRANSACTION_getMemoryService = 16;
    private static final int TRANSACTION_getScannerCallback = 17;

    public Stub() {
    }

    /**
     * Callers use this to turn a binder received from the system into a ServiceProvider. A null
     * binder gives null rather than a Proxy.
     */
    public static ServiceProvider asInterface(IBinder binder){
        if(binder == null){
            return null;
        }else{
            // A non-null answer here is an object living in this process, so it can be called
            // directly without marshalling.
            IInterface localInterface = binder.queryLocalInterface("com.start.smartpos.aidl.ServiceProvider");
            // Any other binder, including one whose local interface is not a ServiceProvider, is
            // wrapped in Proxy and reached through transact.
            return localInterface != null && localInterface instanceof ServiceProvider ? (ServiceProvider)localInterface : new Proxy(binder);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
        switch (code){
            // Answers descriptor queries, as made by IBinder.getInterfaceDescriptor. No token
            // check applies, since such calls carry none.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getCoreService:
                // Reads the token Proxy wrote first and throws SecurityException if it differs
                // from DESCRIPTOR, so a parcel meant for another interface never reaches a getter.
                data.enforceInterface(DESCRIPTOR);
                CardReaderProvider coreService = this.getCoreService();
                // The status header must precede the binder because Proxy calls readException
                // before readStrongBinder. If the getter throws, this point is never reached and
                // the exception leaves onTransact.
                reply.writeNoException();
                // A null service is written as a null binder, so the client reads null instead of
                // the call failing.
                reply.writeStrongBinder(coreService != null?coreService.asBinder():null);
                return true;
            case TRANSACTION_getPaymentService:
                data.enforceInterface(DESCRIPTOR);
                PaymentService paymentService = getPaymentService();
                reply.writeNoException();
                reply.writeStrongBinder(paymentService != null?paymentService.asBinder():null);
                return true;
            case TRANSACTION_getPrinterService:
                data.enforceInterface(DESCRIPTOR);
                PrinterService printerService = getPrinterService();
                reply.writeNoException();
                reply.writeStrongBinder(printerService != null?printerService.asBinder():null);
                return true;
            case TRANSACTION_getCardReader:
                data.enforceInterface(DESCRIPTOR);
                // Code 4 returns a PrinterProvider, which matches Proxy.getCardReader adapting the
                // reply with PrinterStub.
                PrinterProvider cardReader = getCardReader();
                reply.writeNoException();
                reply.writeStrongBinder(cardReader != null?cardReader.asBinder():null);
                return true;
            case TRANSACTION_getScannerManager:
                data.enforceInterface(DESCRIPTOR);
                ScannerManager scannerManager = getScannerManager();
                reply.writeNoException();
                reply.writeStrongBinder(scannerManager != null?scannerManager.asBinder():null);
                return true;
            case TRANSACTION_getSecurityService:
                data.enforceInterface(DESCRIPTOR);
                SecurityService securityService = getSecurityService();
                reply.writeNoException();
                reply.writeStrongBinder(securityService != null?securityService.asBinder():null);
                return true;
            case TRANSACTION_getNetworkService:
                data.enforceInterface(DESCRIPTOR);
                NetworkService networkService = getNetworkService();
                reply.writeNoException();
                reply.writeStrongBinder(networkService != null?networkService.asBinder():null);
                return true;
            case TRANSACTION_getPosService:
                data.enforceInterface(DESCRIPTOR);
                // The pattern repeats for every code: check the token, call the getter, write the
                // header, then write the binder or null.
                PSAMProvider posService = getPosService();
                reply.writeNoException();
                reply.writeStrongBinder(posService != null?posService.asBinder():null);
                return true;
            case TRANSACTION_getSystemService:
                data.enforceInterface(DESCRIPTOR);
                SystemService systemService = this.getSystemService();
                reply.writeNoException();
                reply.writeStrongBinder(systemService != null?systemService.asBinder():null);
                return true;
            case TRANSACTION_getPrintService:
                data.enforceInterface(DESCRIPTOR);
                PaymentProvider printService = getPrintService();
                reply.writeNoException();
                reply.writeStrongBinder(printService != null?printService.asBinder():null);
                return true;
            case TRANSACTION_getCashService:
                data.enforceInterface(DESCRIPTOR);
                // Worked trace: Proxy.getCashService sends 11, which equals
                // TRANSACTION_getCashService and lands here. The CashService binder written below
                // is what DeviceManagerStub adapts on the client.
                CashService cashService = getCashService();
                reply.writeNoException();
                reply.writeStrongBinder(cashService != null?cashService.asBinder():null);
                return true;
            case TRANSACTION_getPeripheralService:
                data.enforceInterface(DESCRIPTOR);
                ScanCodeProvider peripheralService = getPeripheralService();
                reply.writeNoException();
                reply.writeStrongBinder(peripheralService != null? peripheralService.asBinder():null);
                return true;
            case TRANSACTION_getCoreCallback:
                data.enforceInterface(DESCRIPTOR);
                CoreCallback coreCallback = getCoreCallback();
                reply.writeNoException();
                reply.writeStrongBinder(coreCallback != null?coreCallback.asBinder():null);
                return true;
            case TRANSACTION_getCoreListener:
                data.enforceInterface(DESCRIPTOR);
                // Code 14 hands out a CoreListener, which Proxy reads back through RFCardStub.
                CoreListener coreListener = getCoreListener();
                reply.writeNoException();
                reply.writeStrongBinder(coreListener != null?coreListener.asBinder():null);
                return true;
            case TRANSACTION_getScannerService:
                data.enforceInterface(DESCRIPTOR);
                ScannerService scannerService = getScannerService();
                reply.writeNoException();
                reply.writeStrongBinder(scannerService != null?scannerService.asBinder():null);
                return true;
            case TRANSACTION_getMemoryService:
                data.enforceInterface(DESCRIPTOR);
                IdcardReaderProvider memoryService = getMemoryService();
                reply.writeNoException();
                reply.writeStrongBinder(memoryService != null? memoryService.asBinder(): null);
                return true;
            case TRANSACTION_getScannerCallback:
                data.enforceInterface(DESCRIPTOR);
                // Last case, code 17. A new getter needs its own constant, a case here and the
                // same number in Proxy.
                EmvProvider scannerCallback = getScannerCallback();
                reply.writeNoException();
                reply.writeStrongBinder(scannerCallback != null?scannerCallback.asBinder():null);
                return true;
        }
        // Codes that match no case go to Binder's own handling. Unknown values are not answered
        // there, so the caller's transact reports failure.
        return super.onTransact(code, data, reply, flags);
    }
}
