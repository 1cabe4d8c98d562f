/*
 * Receives binder calls from another process and turns each transaction code into a call on one of
 * ten abstract handler methods. Each handler returns an int status, which is written back to the
 * caller. asInterface gives callers the local object when the binder lives in the same process, or
 * a proxy that marshals calls into this onTransact. A subclass supplies the handlers. The
 * transaction numbers here, and the argument types read for each, must match what the proxy
 * writes, in the same order.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IICCardLoadToKernelRequstCmd$Stub extends Binder implements IICCardLoadToKernelRequstCmd {
   /**
    * Interface token that every transaction checks with enforceInterface before reading arguments,
    * so a parcel written for a different interface is rejected.
    */
   private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd";
   /**
    * Transaction codes the proxy sends; changing one here without changing the proxy would route
    * calls to the wrong handler.
    */
   static final int TRANSACTION_accTypeSelectByUser = 3;
   static final int TRANSACTION_amountByUser = 1;
   static final int TRANSACTION_appConfigData = 9;
   static final int TRANSACTION_panInfoConfirm = 10;
   static final int TRANSACTION_pinByUser = 2;
   static final int TRANSACTION_resultOfAIDSelect = 5;
   static final int TRANSACTION_resultOfElectricCashTip = 8;
   static final int TRANSACTION_resultOfIssuerVoiceReference = 6;
   static final int TRANSACTION_resultOfMessageExcute = 7;
   static final int TRANSACTION_resultOfUserAuthentication = 4;

   public IICCardLoadToKernelRequstCmd$Stub() {
      // Registering this object lets queryLocalInterface find it, which is what lets asInterface
      // skip the proxy for same-process callers.
      this.attachInterface(this, "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
   }

   public static IICCardLoadToKernelRequstCmd asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface iin = binder.queryLocalInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         // A null or non-matching local interface means the binder is remote, so calls go through
         // a new proxy wrapping it.
         return iin != null && iin instanceof IICCardLoadToKernelRequstCmd?(IICCardLoadToKernelRequstCmd)iin:new IICCardLoadToKernelRequstCmd$Stub$Proxy(binder);
      }
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
      // INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902:
         reply.writeString("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         return true;
      case 1:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         // The code parameter is reused to hold the handler's int result, which is written after
         // the no-exception header so the proxy reads it in that order.
         code = this.amountByUser(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 2:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.pinByUser(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 3:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.accTypeSelectByUser(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 4:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.resultOfUserAuthentication(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 5:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.resultOfAIDSelect(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 6:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.resultOfIssuerVoiceReference(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 7:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         // This transaction and panInfoConfirm take a single byte rather than a byte array, so the
         // proxy must write a byte for them.
         code = this.resultOfMessageExcute(data.readByte());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 8:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.resultOfElectricCashTip(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 9:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.appConfigData(data.createByteArray());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      case 10:
         data.enforceInterface("com.dralero.dev.emv.IICCardLoadToKernelRequstCmd");
         code = this.panInfoConfirm(data.readByte());
         reply.writeNoException();
         reply.writeInt(code);
         return true;
      default:
         // Codes not listed here fall to Binder's default handling, which answers the framework's
         // own transactions.
         return super.onTransact(code, data, reply, flags);
      }
   }
}
