/*
 * Receives binder callbacks from an ID-card read and hands them to the subclass as onFindIDCard,
 * onTimeout or onError. asInterface returns the registered local object when the binder lives in
 * this process and otherwise a Proxy around it, and a null binder maps to null. For a found card,
 * the parcel carries a presence flag before the card fields. onTransact uses that flag to decide
 * between rebuilding an IDCardInfo and passing null.
 */
package com.dralero.dev.idcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOnIDCardReadListener$Stub extends Binder implements IOnIDCardReadListener
{
    private static final String DESCRIPTOR = "com.dralero.dev.idcard.IOnIDCardReadListener";
    /**
     * Code 1 is a found card, 2 a timeout and 3 an error; the sender must use the same numbers.
     */
    static final int TRANSACTION_onError = 3;
    static final int TRANSACTION_onFindIDCard = 1;
    static final int TRANSACTION_onTimeout = 2;
    
    public IOnIDCardReadListener$Stub() {
        this.attachInterface(this, "com.dralero.dev.idcard.IOnIDCardReadListener");
    }
    
    public static IOnIDCardReadListener asInterface(final IBinder binder) {
        IOnIDCardReadListener onIDCardReadListener;
        if (binder == null) {
            onIDCardReadListener = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.idcard.IOnIDCardReadListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof IOnIDCardReadListener) {
                return (IOnIDCardReadListener)queryLocalInterface;
            }
            onIDCardReadListener = new IOnIDCardReadListener$Stub$Proxy(binder);
        }
        return onIDCardReadListener;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean onTransact = true;
        switch (code) {
            default:
                // Codes outside this switch go to Binder.onTransact, which decides the returned
                // value.
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.idcard.IOnIDCardReadListener");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.idcard.IOnIDCardReadListener");
                IDCardInfo idCardInfo;
                // A nonzero int means an IDCardInfo follows, and CREATOR reads it from the current
                // parcel position; 0 means the sender passed null. For example, the token, then 1,
                // then the card fields yields a populated object, while the token followed by 0
                // yields null and nothing further is read.
                if (data.readInt() != 0) {
                    idCardInfo = IDCardInfo.CREATOR.createFromParcel(data);
                }
                else {
                    idCardInfo = null;
                }
                this.onFindIDCard(idCardInfo);
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.idcard.IOnIDCardReadListener");
                this.onTimeout();
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.dralero.dev.idcard.IOnIDCardReadListener");
                // The error carries only an int code with no message string, unlike the error
                // calls of the PIN pad callbacks.
                this.onError(data.readInt());
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
