/*
 * Receives Binder calls for an OLED display service and passes them to the abstract show and clear
 * methods, which a subclass implements. asInterface gives callers an IOled: the local object when
 * the binder lives in the same process, or a proxy otherwise.
 */
package com.dralero.dev.oled;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOled$Stub extends Binder implements IOled {
   private static final String DESCRIPTOR = "com.dralero.dev.oled.IOled";
   static final int TRANSACTION_clear = 2;
   static final int TRANSACTION_show = 1;

   public IOled$Stub() {
      this.attachInterface(this, "com.dralero.dev.oled.IOled");
   }

   public static IOled asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface local = binder.queryLocalInterface("com.dralero.dev.oled.IOled");
         // A same-process binder returns the implementing object itself, so calls skip parceling;
         // any other binder is wrapped in a proxy.
         return local != null && local instanceof IOled?(IOled)local:new IOled$Stub$Proxy(binder);
      }
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      int result;
      switch(code) {
      case TRANSACTION_show:
         data.enforceInterface("com.dralero.dev.oled.IOled");
         // Both arrays are read in the order the caller wrote them, and the int from show goes
         // back after the no-exception marker.
         result = this.show(data.createByteArray(), data.createByteArray());
         reply.writeNoException();
         reply.writeInt(result);
         return true;
      case TRANSACTION_clear:
         data.enforceInterface("com.dralero.dev.oled.IOled");
         result = this.clear();
         reply.writeNoException();
         reply.writeInt(result);
         return true;
      // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor string.
      case 1598968902:
         reply.writeString("com.dralero.dev.oled.IOled");
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
