/*
 * Serves the provider interface over Binder, dispatching register, unregister, call and invoke
 * requests to a subclass. asInterface returns the in-process object when the binder has one under
 * the service descriptor, and otherwise wraps it in BizProviderServiceProxy. onTransact checks the
 * descriptor on each call and reads arguments in the order each method takes them. Transaction
 * codes are FIRST_CALL_TRANSACTION plus an offset from zero to three.
 */
package com.renletro.bizprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IBizProviderService的Binder存根实现。
 */
public abstract class BizProviderServiceStub extends Binder implements IBizProviderService {

	
	/**
	 * 把远端服务的IBinder转成IBizProviderService，这样客户端就可以调用这个方法了。
	 */
	public static IBizProviderService asInterface(IBinder obj){
		if((obj==null)){
			return null;
		}
		IInterface iin=obj.queryLocalInterface("cn.weipass.service.bizProvider.IBizProviderService");
		if(((iin!=null)&&(iin instanceof IBizProviderService))){
			return ((IBizProviderService)iin);
		}
		return new BizProviderServiceProxy(obj);
	}

	
	
	/**
	 * 收到远程调用请求
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code){
			case INTERFACE_TRANSACTION:{
				reply.writeString("cn.weipass.service.bizProvider.IBizProviderService");
				return true ;
			}
			case FIRST_CALL_TRANSACTION + 2:{
				data.enforceInterface("cn.weipass.service.bizProvider.IBizProviderService");
				// Reads int, string, map, string, string in that order; the map's contents are
				// unparcelled with this class's loader.
				this.invoke(data.readInt(),data.readString(),data.readHashMap(this.getClass().getClassLoader()),
						data.readString(),data.readString());
				return true ;
			}
			case FIRST_CALL_TRANSACTION + 1:{
				data.enforceInterface("cn.weipass.service.bizProvider.IBizProviderService");
				this.call(data.readString(),data.readInt());
				return true ;
			}
			case FIRST_CALL_TRANSACTION:{
				data.enforceInterface("cn.weipass.service.bizProvider.IBizProviderService");
				// The incoming binder is turned into a callback interface. A callback living in
				// this process arrives as the object itself, a remote one as a proxy, and a null
				// binder as null.
				this.register(data.readString(), BizProviderEventCallbackStub.asInterface(data.readStrongBinder()));
				return true ;
			}
			case FIRST_CALL_TRANSACTION + 3:{
				data.enforceInterface("cn.weipass.service.bizProvider.IBizProviderService");
				this.unregister(data.readString());
				return true ;
			}
			default:
				return super.onTransact(code, data, reply, flags);
		}
	}

}
