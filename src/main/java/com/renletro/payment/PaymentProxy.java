/*
 * Client proxy for the payment provider. Every operation sends one request string and returns the
 * provider's reply string; they differ only in the transaction code taken from PaymentStub. All go
 * through request, a two-way call, so each blocks until the provider answers, and remote
 * exceptions reach the caller.
 */
package com.renletro.payment;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PaymentProxy extends RemoteProxy implements PaymentProvider {

    PaymentProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.payment.PaymentProvider");
    }

    private String request(int code, String request) throws RemoteException {
        // A null reply string comes back as null; the format of the text is left to the caller and
        // the provider.
        return call(code, data -> data.writeString(request), Parcel::readString);
    }

    @Override
    public String pay(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_pay, request);
    }

    @Override
    public String refund(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_refund, request);
    }

    @Override
    public String query(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_query, request);
    }

    @Override
    public String cancel(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_cancel, request);
    }

    @Override
    public String reverse(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_reverse, request);
    }

    @Override
    public String settle(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_settle, request);
    }

    @Override
    public String checkStatus(String request) throws RemoteException {
        return request(PaymentStub.TRANSACTION_checkStatus, request);
    }
}
