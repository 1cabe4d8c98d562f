/*
 * Receives Binder calls for a PSAM card service and passes them to reset, sendApdu, setETU and
 * setCLK, which a subclass implements. asInterface returns the local object within the same
 * process and a proxy otherwise.
 */
package com.dralero.dev.psamcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IPSAMCard$Stub extends Binder implements IPSAMCard {
   private static final String DESCRIPTOR = "com.dralero.dev.psamcard.IPSAMCard";
   static final int TRANSACTION_reset = 1;
   static final int TRANSACTION_sendApdu = 2;
   static final int TRANSACTION_setCLK = 4;
   static final int TRANSACTION_setETU = 3;

   public IPSAMCard$Stub() {
      this.attachInterface(this, "com.dralero.dev.psamcard.IPSAMCard");
   }

   public static IPSAMCard asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface local = binder.queryLocalInterface("com.dralero.dev.psamcard.IPSAMCard");
         return local != null && local instanceof IPSAMCard?(IPSAMCard)local:new IPSAMCard$Stub$Proxy(binder);
      }
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      BinderRet ret;
      int result;
      switch(code) {
      case 1:
         data.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
         ret = this.reset();
         reply.writeNoException();
         // A leading 1 or 0 tells the reader whether a BinderRet follows, so a null result can
         // still cross the binder; flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
         if(ret != null) {
            reply.writeInt(1);
            ret.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         return true;
      case 2:
         data.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
         // The APDU bytes arrive as one array, and the reply uses the same null-flag framing as
         // reset.
         ret = this.sendApdu(data.createByteArray());
         reply.writeNoException();
         if(ret != null) {
            reply.writeInt(1);
            ret.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         return true;
      case TRANSACTION_setETU:
         data.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
         // setETU and setCLK each read a single byte and send back a plain int result.
         result = this.setETU(data.readByte());
         reply.writeNoException();
         reply.writeInt(result);
         return true;
      case TRANSACTION_setCLK:
         data.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
         result = this.setCLK(data.readByte());
         reply.writeNoException();
         reply.writeInt(result);
         return true;
      // 1598968902 is IBinder.INTERFACE_TRANSACTION; the descriptor reply lets callers check which
      // interface this binder serves.
      case 1598968902:
         reply.writeString("com.dralero.dev.psamcard.IPSAMCard");
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
