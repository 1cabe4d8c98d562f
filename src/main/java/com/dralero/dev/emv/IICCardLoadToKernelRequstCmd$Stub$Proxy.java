/*
 * Client side that sends the user's answers to the EMV kernel across binder: each method passes
 * its own transaction code, a lambda that writes its argument into the request parcel, and INT so
 * the reply is read back as the method's int result.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.emv.IICCardLoadToKernelRequstCmd$Stub.*;

/** Client side of {@code com.dralero.dev.emv.IICCardLoadToKernelRequstCmd}: marshals each call to the remote service. */
class IICCardLoadToKernelRequstCmd$Stub$Proxy extends RemoteProxy implements IICCardLoadToKernelRequstCmd {
    IICCardLoadToKernelRequstCmd$Stub$Proxy(IBinder remote) {
        // This descriptor string must equal the one the service's Stub checks, or the service
        // rejects the transaction.
        super(remote, "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
    }

    /**
     * A null array is still written, since Parcel.writeByteArray marks it as null for the other
     * side.
     */
    public int amountByUser(byte[] data) throws RemoteException {
        return call(TRANSACTION_amountByUser, p -> p.writeByteArray(data), INT);
    }

    public int pinByUser(byte[] data) throws RemoteException {
        return call(TRANSACTION_pinByUser, p -> p.writeByteArray(data), INT);
    }

    public int accTypeSelectByUser(byte[] data) throws RemoteException {
        return call(TRANSACTION_accTypeSelectByUser, p -> p.writeByteArray(data), INT);
    }

    public int resultOfUserAuthentication(byte[] data) throws RemoteException {
        return call(TRANSACTION_resultOfUserAuthentication, p -> p.writeByteArray(data), INT);
    }

    public int resultOfAIDSelect(byte[] data) throws RemoteException {
        return call(TRANSACTION_resultOfAIDSelect, p -> p.writeByteArray(data), INT);
    }

    public int resultOfIssuerVoiceReference(byte[] data) throws RemoteException {
        return call(TRANSACTION_resultOfIssuerVoiceReference, p -> p.writeByteArray(data), INT);
    }

    /**
     * Unlike the array methods, this one and panInfoConfirm send a single byte, so the service
     * must read it with readByte.
     */
    public int resultOfMessageExcute(byte result) throws RemoteException {
        return call(TRANSACTION_resultOfMessageExcute, p -> p.writeByte(result), INT);
    }

    public int resultOfElectricCashTip(byte[] data) throws RemoteException {
        return call(TRANSACTION_resultOfElectricCashTip, p -> p.writeByteArray(data), INT);
    }

    public int appConfigData(byte[] data) throws RemoteException {
        return call(TRANSACTION_appConfigData, p -> p.writeByteArray(data), INT);
    }

    public int panInfoConfirm(byte confirm) throws RemoteException {
        return call(TRANSACTION_panInfoConfirm, p -> p.writeByte(confirm), INT);
    }
}
