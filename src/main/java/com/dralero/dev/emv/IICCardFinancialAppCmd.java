/*
 * Declares the application-level command set of the terminal's EMV service, implemented on the
 * client by the matching Stub$Proxy. Methods return either a bare int code or a BinderRet that may
 * be null. Those taking an IICCardAppMsgReport also pass a callback binder to the service.
 */
package com.dralero.dev.emv;

import android.os.IInterface;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;

/** Application-level commands of the terminal's EMV (IC / contactless financial) service. AIDL {@code com.dralero.dev.emv.IICCardFinancialAppCmd}. */
public interface IICCardFinancialAppCmd extends IInterface {
    int comTest() throws RemoteException;

    BinderRet paramsSettings(byte tag, byte value) throws RemoteException;

    int paramsGetting(byte tag) throws RemoteException;

    BinderRet readStorageInfo() throws RemoteException;

    int clearTransData() throws RemoteException;

    /**
     * timeout travels as one signed byte, so passing (byte) 200 sends -56, and how that value is
     * read is up to the service.
     */
    int checkCard(byte cardType, byte timeout, IICCardAppMsgReport report) throws RemoteException;

    int cancelCheck(byte cardType, IICCardAppMsgReport report) throws RemoteException;

    int abortKernel(byte reason, IICCardAppMsgReport report) throws RemoteException;

    int cancelCheckCard() throws RemoteException;

    BinderRet collectBatchSent() throws RemoteException;

    int clearBatchSent() throws RemoteException;

    BinderRet onlinePackage(byte[] data) throws RemoteException;

    int online(byte type, byte mode, byte[] data, IICCardAppMsgReport report) throws RemoteException;

    int saveTxnLog(byte[] log) throws RemoteException;

    int updatePublicKey(byte[] key) throws RemoteException;

    BinderRet buildPrinterData(byte[] data) throws RemoteException;

    int print(byte[] data, IICCardAppMsgReport report) throws RemoteException;

    int ymodemPramasDownload(IICCardAppMsgReport report) throws RemoteException;

    int formartCoreSystem() throws RemoteException;

    int updateAIDParams(byte action, byte[] aid) throws RemoteException;

    int updateCAPKParams(byte action, byte[] capk) throws RemoteException;

    /**
     * A null return means the service flagged no result object.
     */
    BinderRet aidParamRead(byte[] aid) throws RemoteException;

    BinderRet caPublicKeyParamRead(byte[] rid) throws RemoteException;
}
