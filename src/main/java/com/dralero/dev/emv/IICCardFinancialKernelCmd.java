/*
 * Declares the kernel-step command set of the terminal's EMV service, implemented on the client by
 * the matching Stub$Proxy. Step methods take a byte payload plus an IICCardKernelMsgReport and
 * return an int. The read methods return a BinderRet, which is null when the service sends no
 * result object.
 */
package com.dralero.dev.emv;

import android.os.IInterface;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;

/** Kernel steps of the terminal's EMV service. AIDL {@code com.dralero.dev.emv.IICCardFinancialKernelCmd}. */
public interface IICCardFinancialKernelCmd extends IInterface {
    int standardDebitAndCreditStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int offlineAuthStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int standardDebitAndCreditKernelProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int inputOnlineRespDataInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int standardDebitAndCreditCompleteProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int rfPretreatmentProcess(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int rfStartProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int rfKernelProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    int rfCompleteProcInf(byte[] data, IICCardKernelMsgReport report) throws RemoteException;

    /**
     * tags is sent as one length-prefixed byte array, so an empty array and null reach the service
     * as different values.
     */
    BinderRet readKernelData(byte[] tags) throws RemoteException;

    BinderRet readCardLog(byte index, IICCardKernelMsgReport report) throws RemoteException;

    BinderRet readCardLoadLog(byte index, byte count, IICCardKernelMsgReport report) throws RemoteException;

    BinderRet readCardOfflineBalance(byte type, IICCardKernelMsgReport report) throws RemoteException;

    BinderRet readCardOfflineDoubleBalance(byte type, IICCardKernelMsgReport report) throws RemoteException;

    /**
     * Takes no callback, unlike the step methods.
     */
    int resetKernel(byte type) throws RemoteException;
}
