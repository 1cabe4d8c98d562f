package com.renletro.payment;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Payment provider of the Start smart-POS ({@code PaymentProvider}, ServiceProvider slot 10). Every call takes a
 * JSON request and answers a JSON result.
 */
public interface PaymentProvider extends IInterface {
    String pay(String request) throws RemoteException;

    String refund(String request) throws RemoteException;

    String query(String request) throws RemoteException;

    String cancel(String request) throws RemoteException;

    String reverse(String request) throws RemoteException;

    String settle(String request) throws RemoteException;

    String checkStatus(String request) throws RemoteException;
}
