/*
 * Server side of a Binder interface covering 23 transaction codes for the methods of
 * IICCardFinancialAppCmd. onTransact checks the interface token, reads the arguments in the order
 * the caller wrote them, and calls the matching abstract method a subclass provides. Calls that
 * return an int share one tail that writes the exception header and the int. Calls that return a
 * BinderRet write it themselves with a presence flag, and a null result jumps out of the labeled
 * block to a second tail that writes 0. Callback binders in the data are converted with
 * IICCardAppMsgReport$Stub.asInterface before the call.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IICCardFinancialAppCmd$Stub extends Binder implements IICCardFinancialAppCmd
{
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialAppCmd";
    /**
     * Each constant equals the case label its method is dispatched under in onTransact; the codes
     * run from 1 to 23 with no gaps.
     */
    static final int TRANSACTION_abortKernel = 8;
    static final int TRANSACTION_aidParamRead = 22;
    static final int TRANSACTION_buildPrinterData = 16;
    static final int TRANSACTION_caPublicKeyParamRead = 23;
    static final int TRANSACTION_cancelCheck = 7;
    static final int TRANSACTION_cancelCheckCard = 9;
    static final int TRANSACTION_checkCard = 6;
    static final int TRANSACTION_clearBatchSent = 11;
    static final int TRANSACTION_clearTransData = 5;
    static final int TRANSACTION_collectBatchSent = 10;
    static final int TRANSACTION_comTest = 1;
    static final int TRANSACTION_formartCoreSystem = 19;
    static final int TRANSACTION_online = 13;
    static final int TRANSACTION_onlinePackage = 12;
    static final int TRANSACTION_paramsGetting = 3;
    static final int TRANSACTION_paramsSettings = 2;
    static final int TRANSACTION_print = 17;
    static final int TRANSACTION_readStorageInfo = 4;
    static final int TRANSACTION_saveTxnLog = 14;
    static final int TRANSACTION_updateAIDParams = 20;
    static final int TRANSACTION_updateCAPKParams = 21;
    static final int TRANSACTION_updatePublicKey = 15;
    static final int TRANSACTION_ymodemPramasDownload = 18;
    
    /**
     * Attaching under the same descriptor that enforceInterface checks lets asInterface find this
     * object locally.
     */
    public IICCardFinancialAppCmd$Stub() {
        this.attachInterface(this, "com.dralero.dev.emv.IICCardFinancialAppCmd");
    }
    
    /**
     * Same-process callers get this stub back directly and call it without parceling; remote
     * binders are wrapped in a proxy.
     */
    public static IICCardFinancialAppCmd asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
        if (queryLocalInterface != null && queryLocalInterface instanceof IICCardFinancialAppCmd) {
            return (IICCardFinancialAppCmd)queryLocalInterface;
        }
        return new IICCardFinancialAppCmd$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // result is assigned only on the int-returning paths, which break from the switch to the
        // shared tail below.
        int result;
        // A null BinderRet breaks out of this block and is written as 0
        writeNullResult: {
            switch (code) {
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                // IBinder.INTERFACE_TRANSACTION replies with the descriptor only, without checking
                // any token.
                case 1598968902:
                    reply.writeString("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    return true;
                case 1:
                    // enforceInterface must be the first read. It consumes the token the caller
                    // wrote at the start of the parcel and rejects a mismatched one, so later
                    // reads line up with the arguments.
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.comTest();
                    break;
                case 2:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // Java evaluates arguments left to right, so the first byte in the parcel
                    // becomes the first parameter; swapping the reads would swap the values.
                    final BinderRet paramsSettings = this.paramsSettings(data.readByte(), data.readByte());
                    // The exception header is written before the null check, which is why the null
                    // path must skip the tail at the end of the block and write only the 0 flag.
                    reply.writeNoException();
                    if (paramsSettings != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value.
                        paramsSettings.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 3:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // paramsGetting takes one byte and returns an int, so unlike paramsSettings
                    // its outcome goes through the shared tail.
                    result = this.paramsGetting(data.readByte());
                    break;
                case 4:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    final BinderRet storageInfo = this.readStorageInfo();
                    reply.writeNoException();
                    if (storageInfo != null) {
                        reply.writeInt(1);
                        storageInfo.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 5:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.clearTransData();
                    break;
                case 6:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // The binder read after both bytes is converted by
                    // IICCardAppMsgReport$Stub.asInterface into the callback object the method
                    // receives.
                    result = this.checkCard(data.readByte(), data.readByte(), IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.cancelCheck(data.readByte(), IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 8:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.abortKernel(data.readByte(), IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 9:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.cancelCheckCard();
                    break;
                case 10:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    final BinderRet collectBatchSent = this.collectBatchSent();
                    reply.writeNoException();
                    if (collectBatchSent != null) {
                        reply.writeInt(1);
                        collectBatchSent.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 11:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.clearBatchSent();
                    break;
                case 12:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // createByteArray reads a length and then that many bytes. A negative length,
                    // written for a null array, comes back as null, so implementations may see
                    // null here.
                    final BinderRet onlinePackage = this.onlinePackage(data.createByteArray());
                    reply.writeNoException();
                    if (onlinePackage != null) {
                        reply.writeInt(1);
                        onlinePackage.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 13:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // Four values are read in fixed order: two bytes, a byte array, then the
                    // callback binder. The caller must write them the same way.
                    result = this.online(data.readByte(), data.readByte(), data.createByteArray(), IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 14:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.saveTxnLog(data.createByteArray());
                    break;
                case 15:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.updatePublicKey(data.createByteArray());
                    break;
                case 16:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    final BinderRet buildPrinterData = this.buildPrinterData(data.createByteArray());
                    reply.writeNoException();
                    if (buildPrinterData != null) {
                        reply.writeInt(1);
                        buildPrinterData.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 17:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.print(data.createByteArray(), IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 18:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // ymodemPramasDownload receives only the callback, with no data beyond the
                    // token.
                    result = this.ymodemPramasDownload(IICCardAppMsgReport$Stub.asInterface(data.readStrongBinder()));
                    break;
                case 19:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.formartCoreSystem();
                    break;
                case 20:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    result = this.updateAIDParams(data.readByte(), data.createByteArray());
                    break;
                case 21:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // updateAIDParams and updateCAPKParams read the byte before the array, and
                    // their int results use the shared tail.
                    result = this.updateCAPKParams(data.readByte(), data.createByteArray());
                    break;
                case 22:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    // The two read calls at the end follow the same BinderRet pattern as cases 2,
                    // 4, 10, 12 and 16: flag 1 plus the object, or a break to the 0 flag.
                    final BinderRet aidParamRead = this.aidParamRead(data.createByteArray());
                    reply.writeNoException();
                    if (aidParamRead != null) {
                        reply.writeInt(1);
                        aidParamRead.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
                case 23:
                    data.enforceInterface("com.dralero.dev.emv.IICCardFinancialAppCmd");
                    final BinderRet caPublicKeyParamRead = this.caPublicKeyParamRead(data.createByteArray());
                    reply.writeNoException();
                    if (caPublicKeyParamRead != null) {
                        reply.writeInt(1);
                        caPublicKeyParamRead.writeToParcel(reply, 1);
                        return true;
                    }
                    break writeNullResult;
            }
            // Shared tail for int results: the exception header, then the int itself, with no
            // presence flag.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        // Reached only by break writeNullResult, after the exception header has been written; 0
        // tells the reader that no BinderRet follows.
        reply.writeInt(0);
        return true;
    }
}
