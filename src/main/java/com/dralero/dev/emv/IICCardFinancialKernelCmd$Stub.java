/*
 * Server side of a Binder interface with 15 transaction codes whose methods each take some bytes
 * and, in most cases, a callback binder. onTransact checks the interface token, reads the
 * arguments, wraps the callback with IICCardKernelMsgReport$Stub.asInterface and calls the
 * subclass's method. Int results flow to a shared tail that writes the exception header and the
 * value. The five read methods return a BinderRet that is written with a presence flag, and a null
 * one exits the labeled block so only 0 is appended. asInterface gives clients the local object or
 * a proxy.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IICCardFinancialKernelCmd$Stub extends Binder implements IICCardFinancialKernelCmd
{
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialKernelCmd";
    /**
     * The constants match the case labels in onTransact, codes 1 through 15.
     */
    static final int TRANSACTION_inputOnlineRespDataInf = 4;
    static final int TRANSACTION_offlineAuthStartProcInf = 2;
    static final int TRANSACTION_readCardLoadLog = 12;
    static final int TRANSACTION_readCardLog = 11;
    static final int TRANSACTION_readCardOfflineBalance = 13;
    static final int TRANSACTION_readCardOfflineDoubleBalance = 14;
    static final int TRANSACTION_readKernelData = 10;
    static final int TRANSACTION_resetKernel = 15;
    static final int TRANSACTION_rfCompleteProcInf = 9;
    static final int TRANSACTION_rfKernelProcInf = 8;
    static final int TRANSACTION_rfPretreatmentProcess = 6;
    static final int TRANSACTION_rfStartProcInf = 7;
    static final int TRANSACTION_standardDebitAndCreditCompleteProcInf = 5;
    static final int TRANSACTION_standardDebitAndCreditKernelProcInf = 3;
    static final int TRANSACTION_standardDebitAndCreditStartProcInf = 1;
    
    public IICCardFinancialKernelCmd$Stub() {
        // The descriptor attached here is the one enforceInterface compares incoming tokens
        // against and queryLocalInterface looks up.
        this.attachInterface(this, "com.dralero.dev.emv.IICCardFinancialKernelCmd");
    }
    
    /**
     * A binder from this process returns the stub itself, skipping parceling; otherwise a proxy
     * wraps the remote binder.
     */
    public static IICCardFinancialKernelCmd asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
        if (queryLocalInterface != null && queryLocalInterface instanceof IICCardFinancialKernelCmd) {
            return (IICCardFinancialKernelCmd)queryLocalInterface;
        }
        return new IICCardFinancialKernelCmd$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // result is set only on the paths that break from the switch; the BinderRet paths either
        // return or break the label and never read it.
        int result;
        // A null BinderRet breaks out of this block and is written as 0
        writeNullResult: {
            switch (code) {
                default:
                    // Codes outside this set fall through to Binder.onTransact, which covers
                    // framework codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
                // IBinder.INTERFACE_TRANSACTION, answered with the descriptor.
                case 1598968902:
                    reply.writeString("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    return true;
                case 1:
                    // Each case first calls enforceInterface, which consumes and checks the
                    // caller's token so the following reads start at the arguments.
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // Cases 1 to 9 share one layout: a byte array followed by the callback binder,
                    // read in that order after the token.
                    result = this.standardDebitAndCreditStartProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 2:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.offlineAuthStartProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 3:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.standardDebitAndCreditKernelProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 4:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // A null byte array from the caller, written with a negative length, reaches
                    // the method as null through createByteArray.
                    result = this.inputOnlineRespDataInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 5:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.standardDebitAndCreditCompleteProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 6:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.rfPretreatmentProcess(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.rfStartProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 8:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.rfKernelProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 9:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    result = this.rfCompleteProcInf(data.createByteArray(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 10:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // readKernelData is the only BinderRet call without a callback; its single
                    // byte array is read straight after the token.
                    final BinderRet kernelData = this.readKernelData(data.createByteArray());
                    // The header is written first, so a null result must bypass the tail's second
                    // writeNoException and append just the 0 flag.
                    reply.writeNoException();
                    if (kernelData != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                        kernelData.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 11:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // readCardLog, readCardOfflineBalance and readCardOfflineDoubleBalance each
                    // read one byte and a callback before returning a BinderRet.
                    final BinderRet cardLog = this.readCardLog(data.readByte(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (cardLog != null) {
                        reply.writeInt(1);
                        cardLog.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 12:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // Two bytes are read, then the binder; left-to-right argument evaluation ties
                    // the first byte read to the first parameter.
                    final BinderRet cardLoadLog = this.readCardLoadLog(data.readByte(), data.readByte(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (cardLoadLog != null) {
                        reply.writeInt(1);
                        cardLoadLog.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 13:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    final BinderRet cardOfflineBalance = this.readCardOfflineBalance(data.readByte(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (cardOfflineBalance != null) {
                        reply.writeInt(1);
                        cardOfflineBalance.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 14:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    final BinderRet cardOfflineDoubleBalance = this.readCardOfflineDoubleBalance(data.readByte(), IICCardKernelMsgReport$Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (cardOfflineDoubleBalance != null) {
                        reply.writeInt(1);
                        cardOfflineDoubleBalance.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 15:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialKernelCmd");
                    // resetKernel reads a single byte and no callback, returning its int through
                    // the shared tail.
                    result = this.resetKernel(data.readByte());
                    break;
            }
            // Shared tail: the header and the raw int, with no presence flag, unlike the BinderRet
            // replies.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        // Only reached via break writeNullResult; 0 tells the reading side that no BinderRet
        // follows the header.
        reply.writeInt(0);
        return true;
    }
}
