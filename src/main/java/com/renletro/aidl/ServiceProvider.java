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
import com.renletro.idcardreader.MemoryService;
import com.renletro.network.NetworkService;
import com.renletro.payment.PaymentService;
import com.renletro.payment.PrintService;
import com.renletro.pinpad.PrinterService;
import com.renletro.printer.CardReader;
import com.renletro.psam.PosService;
import com.renletro.scancode.PeripheralService;
import com.renletro.security.SecurityService;
import com.renletro.system.SystemService;

public interface ServiceProvider extends IInterface{
    public CardReaderProvider getCoreService() throws RemoteException;
    public PaymentService getPaymentService() throws RemoteException;
    public PrinterService getPrinterService()  throws RemoteException;
    public CardReader getCardReader() throws RemoteException;
    public ScannerManager getScannerManager() throws RemoteException;
    public SecurityService getSecurityService() throws RemoteException;
    public NetworkService getNetworkService() throws RemoteException;
    public PosService getPosService() throws RemoteException;
    public SystemService getSystemService() throws RemoteException;
    public PrintService getPrintService() throws  RemoteException;
    public CashService getCashService() throws  RemoteException;
    public PeripheralService getPeripheralService() throws RemoteException;
    public CoreCallback getCoreCallback() throws RemoteException;
    public CoreListener getCoreListener() throws  RemoteException;
    public ScannerService getScannerService() throws RemoteException;
    public MemoryService getMemoryService() throws RemoteException;
    public EmvProvider getScannerCallback() throws RemoteException;
}
