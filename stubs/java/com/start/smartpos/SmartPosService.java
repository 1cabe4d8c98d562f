package com.start.smartpos;

import android.os.IBinder;

import com.renletro.aidl.Stub;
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
 * Stand-in for the Start (实达) ITEPS1000 system service that apps bind with the action
 * {@code com.start.smartpos.AIDL_SERVICE}: the service provider with this terminal's payment, printer, PSAM,
 * scanner, ID-card and IC-card modules. The terminal has no other module, so their getters answer null.
 */
public class SmartPosService extends Stub {
    public static final String ACTION = "com.start.smartpos.AIDL_SERVICE";
    public static final String PACKAGE = "com.start.smartpos";

    public final PosPayment payment = new PosPayment();
    public final PosPrinter printer = new PosPrinter();
    public final PosPsam psam = new PosPsam();
    public final PosScanner scanner = new PosScanner();
    public final PosIdCardReader idCardReader = new PosIdCardReader();
    public final PosIcCard icCard = new PosIcCard();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public PaymentProvider getPrintService() {
        return payment;
    }

    @Override
    public PrinterProvider getCardReader() {
        return printer;
    }

    @Override
    public PSAMProvider getPosService() {
        return psam;
    }

    @Override
    public ScanCodeProvider getPeripheralService() {
        return scanner;
    }

    @Override
    public IdcardReaderProvider getMemoryService() {
        return idCardReader;
    }

    @Override
    public CoreCallback getCoreCallback() {
        return icCard;
    }

    @Override
    public CardReaderProvider getCoreService() {
        return null;
    }

    @Override
    public PaymentService getPaymentService() {
        return null;
    }

    @Override
    public PrinterService getPrinterService() {
        return null;
    }

    @Override
    public ScannerManager getScannerManager() {
        return null;
    }

    @Override
    public SecurityService getSecurityService() {
        return null;
    }

    @Override
    public NetworkService getNetworkService() {
        return null;
    }

    @Override
    public SystemService getSystemService() {
        return null;
    }

    @Override
    public CashService getCashService() {
        return null;
    }

    @Override
    public CoreListener getCoreListener() {
        return null;
    }

    @Override
    public ScannerService getScannerService() {
        return null;
    }

    @Override
    public EmvProvider getScannerCallback() {
        return null;
    }
}
