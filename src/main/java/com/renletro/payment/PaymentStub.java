/*
 * Receives Binder calls for the payment interface and routes them to seven abstract operations
 * that a service subclass implements. asInterface wraps an IBinder in PaymentProxy unless it
 * resolves to an in-process PaymentProvider. In onTransact every operation reads one string
 * argument after the interface token check and replies with one string, so request and response
 * formats are left entirely to those strings.
 */
package com.renletro.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PaymentStub extends Binder implements PaymentProvider {
    /**
     * Token checked by enforceInterface at the start of every call and returned for
     * INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.payment.PaymentProvider";
    /**
     * Codes run from 1 to 7 and must match the numbers the calling side sends for each operation.
     */
    static final int TRANSACTION_cancel = 4;
    static final int TRANSACTION_checkStatus = 7;
    static final int TRANSACTION_pay = 1;
    static final int TRANSACTION_query = 3;
    static final int TRANSACTION_refund = 2;
    static final int TRANSACTION_reverse = 5;
    static final int TRANSACTION_settle = 6;

    public static PaymentProvider asInterface(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof PaymentProvider)) {
                return (PaymentProvider) queryLocalInterface;
            }
            return new PaymentProxy(iBinder);
        }
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Shared by all cases to hold the string reply; writeString accepts null, so a null result
        // reaches the caller as null.
        String pay_result;
        if (code != IBinder.INTERFACE_TRANSACTION) {
            switch (code) {
                case TRANSACTION_pay /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument string is read only after enforceInterface has consumed the
                    // token, matching the order in which the caller writes them.
                    pay_result = pay(data.readString());

                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_refund /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = refund(data.readString());
                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_query /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = query(data.readString());
                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_cancel /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = cancel(data.readString());

                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_reverse /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = reverse(data.readString());
                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_settle /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = settle(data.readString());
                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                case TRANSACTION_checkStatus /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    pay_result = checkStatus(data.readString());
                    reply.writeNoException();
                    reply.writeString(pay_result);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which returns false unless the code
                    // is one of its own system transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        // Descriptor query: only the descriptor is written, without a no-exception header.
        reply.writeString(DESCRIPTOR);
        return true;
    }
}
