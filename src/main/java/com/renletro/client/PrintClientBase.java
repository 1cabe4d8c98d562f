package com.renletro.client;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.ipc.LatticePrinter;
import com.renletro.ipc.LatticePrinterStub;

/** Base of the WangPOS print clients: finds the printer service named by the subclass through the WUI service. */
abstract class PrintClientBase {

    LatticePrinter service;
    private final WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();

    abstract String getServiceName();

    /** Looks the printer service up when there is none yet or its binder died. */
    void ensureService() {
        if (service != null && service.asBinder().isBinderAlive())
            return;
        service = null;
        if (!context.ensureConnected())
            return;
        try {
            IBinder binder = context.getWposService().getService(getServiceName());
            if (binder != null) {
                service = LatticePrinterStub.asInterface(binder);
            } else {
                context.logMissingService(getServiceName());
                notifyResult(0, String.format("不支持 %s能力！", getServiceName()));
            }
        } catch (RemoteException e) {
            notifyResult(0, e.getMessage());
        }
    }

    /** Reports a failed print call (code 0) to the SDK listener. */
    void notifyResult(int code, String msg) {
        Log.w("Weipos_SDK", getServiceName() + " result " + code + ": " + msg);
        context.notifyError(msg);
    }
}
