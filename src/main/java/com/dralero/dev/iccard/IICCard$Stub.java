/*
 * Serves binder calls for the IICCard interface, mapping five transaction codes to abstract
 * methods that a subclass implements. Status-style calls reply with a single int. reset and
 * sendApdu instead return a BinderRet, written as a presence flag followed by its parcel form.
 * asInterface hands same-process callers the local object and wraps remote binders in a proxy,
 * which must read replies in this layout.
 */
package com.dralero.dev.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IICCard$Stub extends Binder implements IICCard {
   private static final String DESCRIPTOR = "com.dralero.dev.iccard.IICCard";
   /**
    * These codes must match the ones the proxy sends, since the proxy and this stub dispatch on
    * the same numbers.
    */
   static final int TRANSACTION_halt = 5;
   static final int TRANSACTION_reset = 2;
   static final int TRANSACTION_sendApdu = 3;
   static final int TRANSACTION_setInfo = 4;
   static final int TRANSACTION_state = 1;

   public IICCard$Stub() {
      this.attachInterface(this, "com.dralero.dev.iccard.IICCard");
   }

   public static IICCard asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         // A local interface is found only when the binder is an object in this process, so any
         // other binder gets a proxy.
         IInterface iin = binder.queryLocalInterface("com.dralero.dev.iccard.IICCard");
         return iin != null && iin instanceof IICCard?(IICCard)iin:new IICCard$Stub$Proxy(binder);
      }
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      BinderRet ret;
      switch(code) {
      // INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902:
         reply.writeString("com.dralero.dev.iccard.IICCard");
         return true;
      case 1:
         data.enforceInterface("com.dralero.dev.iccard.IICCard");
         code = this.state();
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 2:
         data.enforceInterface("com.dralero.dev.iccard.IICCard");
         ret = this.reset();
         reply.writeNoException();
         // A 1 tells the proxy that a BinderRet follows and a 0 marks null. The flag 1 passed to
         // writeToParcel is Parcelable's return-value flag.
         if(ret != null) {
            reply.writeInt(1);
            ret.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         return true;
      case 3:
         data.enforceInterface("com.dralero.dev.iccard.IICCard");
         // The APDU arrives as a byte array, and the card's response goes back in the same
         // nullable BinderRet layout that reset uses.
         ret = this.sendApdu(data.createByteArray());
         reply.writeNoException();
         if(ret != null) {
            reply.writeInt(1);
            ret.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }

         return true;
      case 4:
         data.enforceInterface("com.dralero.dev.iccard.IICCard");
         // setInfo takes a byte array and, like state and halt, replies with a bare int status
         // rather than a BinderRet.
         code = this.setInfo(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 5:
         data.enforceInterface("com.dralero.dev.iccard.IICCard");
         code = this.halt();
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      default:
         // Unknown codes fall through to Binder's default handling, which also covers the
         // framework's own transactions.
         return super.onTransact(code, data, reply, flags);
      }
   }
}
