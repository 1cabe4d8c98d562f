/*
 * Calls through which the app hands the EMV kernel what the user chose or entered, such as amount,
 * PIN, account type and AID choice. Each call returns an int; most pass a raw byte array, while
 * resultOfMessageExcute and panInfoConfirm pass a single byte.
 */
package com.dralero.dev.emv;

import android.os.IInterface;
import android.os.RemoteException;

/** Answers the user gives to the EMV kernel's requests (amount, PIN, account type, AID...). AIDL {@code com.dralero.dev.emv.IICCardLoadToKernelRequstCmd}. */
public interface IICCardLoadToKernelRequstCmd extends IInterface {
    int amountByUser(byte[] data) throws RemoteException;

    int pinByUser(byte[] data) throws RemoteException;

    int accTypeSelectByUser(byte[] data) throws RemoteException;

    int resultOfUserAuthentication(byte[] data) throws RemoteException;

    int resultOfAIDSelect(byte[] data) throws RemoteException;

    int resultOfIssuerVoiceReference(byte[] data) throws RemoteException;

    int resultOfMessageExcute(byte result) throws RemoteException;

    int resultOfElectricCashTip(byte[] data) throws RemoteException;

    int appConfigData(byte[] data) throws RemoteException;

    int panInfoConfirm(byte confirm) throws RemoteException;
}
