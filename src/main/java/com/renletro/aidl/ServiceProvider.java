/*
 * Declares the seventeen getters that one binder object offers, each handing out another service
 * handle. Proxy implements them with remote calls, and Stub subclasses implement them on the
 * serving side.
 */
package com.renletro.aidl;

import android.os.IInterface;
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
 * Each getter declares RemoteException because a proxy call can fail in transport. Declaration
 * order follows transaction codes 1 to 17 in Stub and Proxy. IInterface adds asBinder, which both
 * implementations supply.
 */
public interface ServiceProvider extends IInterface{
    public CardReaderProvider getCoreService() throws RemoteException;
    public PaymentService getPaymentService() throws RemoteException;
    public PrinterService getPrinterService()  throws RemoteException;
    public PrinterProvider getCardReader() throws RemoteException;
    public ScannerManager getScannerManager() throws RemoteException;
    public SecurityService getSecurityService() throws RemoteException;
    public NetworkService getNetworkService() throws RemoteException;
    public PSAMProvider getPosService() throws RemoteException;
    public SystemService getSystemService() throws RemoteException;
    public PaymentProvider getPrintService() throws  RemoteException;
    public CashService getCashService() throws  RemoteException;
    public ScanCodeProvider getPeripheralService() throws RemoteException;
    public CoreCallback getCoreCallback() throws RemoteException;
    public CoreListener getCoreListener() throws  RemoteException;
    public ScannerService getScannerService() throws RemoteException;
    public IdcardReaderProvider getMemoryService() throws RemoteException;
    public EmvProvider getScannerCallback() throws RemoteException;
}
