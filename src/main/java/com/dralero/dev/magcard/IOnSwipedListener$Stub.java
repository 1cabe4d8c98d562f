/*
 * Dispatches binder callbacks from a magnetic-card swipe to the subclass's onSwipeSuccess,
 * onSwipeCanceled and onSwipeFailed methods. The constructor ties the instance to its descriptor,
 * so asInterface returns it directly in the same process and builds a Proxy only for a binder
 * without that local object. A success arrives as an optional MagCardTrackData preceded by a
 * presence flag, and a failure arrives as an int code and a message.
 */
package com.dralero.dev.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOnSwipedListener$Stub extends Binder implements IOnSwipedListener
{
    private static final String DESCRIPTOR = "com.dralero.dev.magcard.IOnSwipedListener";
    static final int TRANSACTION_onSwipeCanceled = 2;
    static final int TRANSACTION_onSwipeFailed = 3;
    /**
     * Success is code 1, cancel 2 and failure 3; these numbers must agree with the sending side.
     */
    static final int TRANSACTION_onSwipeSuccess = 1;
    
    public IOnSwipedListener$Stub() {
        this.attachInterface(this, "com.dralero.dev.magcard.IOnSwipedListener");
    }
    
    public static IOnSwipedListener asInterface(final IBinder binder) {
        IOnSwipedListener onSwipedListener;
        if (binder == null) {
            onSwipedListener = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.magcard.IOnSwipedListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof IOnSwipedListener) {
                return (IOnSwipedListener)queryLocalInterface;
            }
            onSwipedListener = new IOnSwipedListener$Stub$Proxy(binder);
        }
        return onSwipedListener;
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
                // Unknown codes fall through to Binder, whose return value, not true, is passed
                // back.
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.magcard.IOnSwipedListener");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.magcard.IOnSwipedListener");
                MagCardTrackData magCardTrackData;
                // A zero flag delivers null to onSwipeSuccess, so implementations must handle a
                // success without track data; any nonzero value makes CREATOR read the fields that
                // follow.
                if (data.readInt() != 0) {
                    magCardTrackData = MagCardTrackData.CREATOR.createFromParcel(data);
                }
                else {
                    magCardTrackData = null;
                }
                this.onSwipeSuccess(magCardTrackData);
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.magcard.IOnSwipedListener");
                this.onSwipeCanceled();
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.dralero.dev.magcard.IOnSwipedListener");
                // The int code is read first and the string second, so the sender must write them
                // in that order or both values are misparsed.
                this.onSwipeFailed(data.readInt(), data.readString());
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
