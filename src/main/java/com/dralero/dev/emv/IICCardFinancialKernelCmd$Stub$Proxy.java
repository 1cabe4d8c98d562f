/*
 * Marshals the EMV kernel steps, contact and rf, each as one RemoteProxy.call. The nine step
 * methods share one layout, a byte array followed by the caller's report binder, and return an int
 * code. The read methods send bytes or an array and read back an optional BinderRet. Only the
 * transaction code decides which step runs, since the parcels of different steps look alike.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.emv.IICCardFinancialKernelCmd$Stub.*;

/** Client side of {@code com.dralero.dev.emv.IICCardFinancialKernelCmd}: marshals each call to the remote service. */
class IICCardFinancialKernelCmd$Stub$Proxy extends RemoteProxy implements IICCardFinancialKernelCmd {
    IICCardFinancialKernelCmd$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.emv.IICCardFinancialKernelCmd");
    }

    /**
     * The array goes first and the report second; the service reads by position, so this order is
     * fixed for all nine step calls.
     */
    public int standardDebitAndCreditStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_standardDebitAndCreditStartProcInf, p -> {
            p.writeByteArray(data);
            // binder(report) sends a null binder when report is null rather than failing on the
            // client.
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int offlineAuthStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_offlineAuthStartProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int standardDebitAndCreditKernelProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_standardDebitAndCreditKernelProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int inputOnlineRespDataInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_inputOnlineRespDataInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int standardDebitAndCreditCompleteProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_standardDebitAndCreditCompleteProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    /**
     * Uses the same array-then-report layout as the contact steps.
     */
    public int rfPretreatmentProcess(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_rfPretreatmentProcess, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int rfStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_rfStartProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int rfKernelProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_rfKernelProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int rfCompleteProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_rfCompleteProcInf, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    /**
     * Only the tag list is sent, with no callback, and the reply flag decides whether a BinderRet
     * or null comes back.
     */
    public BinderRet readKernelData(byte[] tags) throws RemoteException {
        return call(TRANSACTION_readKernelData, p -> p.writeByteArray(tags), RET);
    }

    /**
     * Unlike the step calls, this takes a report and also returns a result object in the reply.
     */
    public BinderRet readCardLog(byte index, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_readCardLog, p -> {
            p.writeByte(index);
            p.writeStrongBinder(binder(report));
        }, RET);
    }

    /**
     * index precedes count; both are signed bytes, so (byte) 200 arrives as -56.
     */
    public BinderRet readCardLoadLog(byte index, byte count, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_readCardLoadLog, p -> {
            p.writeByte(index);
            p.writeByte(count);
            p.writeStrongBinder(binder(report));
        }, RET);
    }

    public BinderRet readCardOfflineBalance(byte type, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_readCardOfflineBalance, p -> {
            p.writeByte(type);
            p.writeStrongBinder(binder(report));
        }, RET);
    }

    /**
     * Same layout as readCardOfflineBalance, differing only in its transaction code.
     */
    public BinderRet readCardOfflineDoubleBalance(byte type, IICCardKernelMsgReport report) throws RemoteException {
        return call(TRANSACTION_readCardOfflineDoubleBalance, p -> {
            p.writeByte(type);
            p.writeStrongBinder(binder(report));
        }, RET);
    }

    /**
     * The only kernel call with neither an array nor a callback: one type byte goes out and an int
     * code comes back.
     */
    public int resetKernel(byte type) throws RemoteException {
        return call(TRANSACTION_resetKernel, p -> p.writeByte(type), INT);
    }
}
