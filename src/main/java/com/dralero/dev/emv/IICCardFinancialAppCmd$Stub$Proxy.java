/*
 * Marshals each application-level EMV command into a single RemoteProxy.call. Bytes and byte
 * arrays are written in parameter order and a report callback is sent last as a strong binder. The
 * reply is read as a plain int code or as an optional BinderRet. The parcel carries no field
 * names, so the order written here must match the order the service reads.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.emv.IICCardFinancialAppCmd$Stub.*;

/** Client side of {@code com.dralero.dev.emv.IICCardFinancialAppCmd}: marshals each call to the remote service. */
class IICCardFinancialAppCmd$Stub$Proxy extends RemoteProxy implements IICCardFinancialAppCmd {
    IICCardFinancialAppCmd$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.emv.IICCardFinancialAppCmd");
    }

    /**
     * Calls without arguments pass a null Args, so the parcel holds only the interface token.
     */
    public int comTest() throws RemoteException {
        return call(TRANSACTION_comTest, null, INT);
    }

    /**
     * The tag goes before the value; swapping the writes would put the value where the tag is
     * read.
     */
    public BinderRet paramsSettings(byte tag, byte value) throws RemoteException {
        return call(TRANSACTION_paramsSettings, p -> {
            p.writeByte(tag);
            p.writeByte(value);
        }, RET);
    }

    public int paramsGetting(byte tag) throws RemoteException {
        return call(TRANSACTION_paramsGetting, p -> p.writeByte(tag), INT);
    }

    public BinderRet readStorageInfo() throws RemoteException {
        return call(TRANSACTION_readStorageInfo, null, RET);
    }

    public int clearTransData() throws RemoteException {
        return call(TRANSACTION_clearTransData, null, INT);
    }

    /**
     * binder() turns a null report into a null binder instead of throwing, so the service then
     * receives no callback.
     */
    public int checkCard(byte cardType, byte timeout, IICCardAppMsgReport report) throws RemoteException {
        return call(TRANSACTION_checkCard, p -> {
            p.writeByte(cardType);
            p.writeByte(timeout);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int cancelCheck(byte cardType, IICCardAppMsgReport report) throws RemoteException {
        return call(TRANSACTION_cancelCheck, p -> {
            p.writeByte(cardType);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int abortKernel(byte reason, IICCardAppMsgReport report) throws RemoteException {
        return call(TRANSACTION_abortKernel, p -> {
            p.writeByte(reason);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    /**
     * Unlike cancelCheck, this sends no card type and no callback.
     */
    public int cancelCheckCard() throws RemoteException {
        return call(TRANSACTION_cancelCheckCard, null, INT);
    }

    public BinderRet collectBatchSent() throws RemoteException {
        return call(TRANSACTION_collectBatchSent, null, RET);
    }

    public int clearBatchSent() throws RemoteException {
        return call(TRANSACTION_clearBatchSent, null, INT);
    }

    public BinderRet onlinePackage(byte[] data) throws RemoteException {
        // Byte arrays go out with a length prefix, so a null array stays distinct from an empty
        // one.
        return call(TRANSACTION_onlinePackage, p -> p.writeByteArray(data), RET);
    }

    /**
     * Four fields go out as type, mode, data and then report, and the service reads them by
     * position.
     */
    public int online(byte type, byte mode, byte[] data, IICCardAppMsgReport report) throws RemoteException {
        return call(TRANSACTION_online, p -> {
            p.writeByte(type);
            p.writeByte(mode);
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int saveTxnLog(byte[] log) throws RemoteException {
        return call(TRANSACTION_saveTxnLog, p -> p.writeByteArray(log), INT);
    }

    public int updatePublicKey(byte[] key) throws RemoteException {
        return call(TRANSACTION_updatePublicKey, p -> p.writeByteArray(key), INT);
    }

    public BinderRet buildPrinterData(byte[] data) throws RemoteException {
        return call(TRANSACTION_buildPrinterData, p -> p.writeByteArray(data), RET);
    }

    public int print(byte[] data, IICCardAppMsgReport report) throws RemoteException {
        return call(TRANSACTION_print, p -> {
            p.writeByteArray(data);
            p.writeStrongBinder(binder(report));
        }, INT);
    }

    public int ymodemPramasDownload(IICCardAppMsgReport report) throws RemoteException {
        // The callback binder is the only argument.
        return call(TRANSACTION_ymodemPramasDownload, p -> p.writeStrongBinder(binder(report)), INT);
    }

    /**
     * Like the other calls without arguments, this sends only the token and reads an int code
     * back.
     */
    public int formartCoreSystem() throws RemoteException {
        return call(TRANSACTION_formartCoreSystem, null, INT);
    }

    /**
     * action precedes the record bytes, the same layout updateCAPKParams uses.
     */
    public int updateAIDParams(byte action, byte[] aid) throws RemoteException {
        return call(TRANSACTION_updateAIDParams, p -> {
            p.writeByte(action);
            p.writeByteArray(aid);
        }, INT);
    }

    public int updateCAPKParams(byte action, byte[] capk) throws RemoteException {
        return call(TRANSACTION_updateCAPKParams, p -> {
            p.writeByte(action);
            p.writeByteArray(capk);
        }, INT);
    }

    /**
     * Returns null when the service flags no result object, so check for null before calling
     * getResult.
     */
    public BinderRet aidParamRead(byte[] aid) throws RemoteException {
        return call(TRANSACTION_aidParamRead, p -> p.writeByteArray(aid), RET);
    }

    public BinderRet caPublicKeyParamRead(byte[] rid) throws RemoteException {
        return call(TRANSACTION_caPublicKeyParamRead, p -> p.writeByteArray(rid), RET);
    }
}
