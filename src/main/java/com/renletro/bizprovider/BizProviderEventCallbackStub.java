/*
 * Receives provider events over Binder and forwards them to a subclass's two onEvent overloads.
 * The constructor attaches the object under the callback descriptor. asInterface then returns it
 * unwrapped in-process and wraps any other binder in BizProviderEventCallbackProxy. onTransact
 * checks the descriptor and unpacks each event's arguments before dispatching.
 */
package com.renletro.bizprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IBizProviderEventCallback的Binder存根实现。
 */
public abstract class BizProviderEventCallbackStub extends Binder implements IBizProviderEventCallback {
		
	
	public BizProviderEventCallbackStub(){
		attachInterface(this, "cn.weipass.service.bizProvider.IEventCallback");
	}
	
	
	/**
	 * 将binder对象转化为IBizProviderEventCallback
	 */
	public static IBizProviderEventCallback asInterface(IBinder obj){
		if((obj==null)){
			return null;
		}
		IInterface iin=obj.queryLocalInterface("cn.weipass.service.bizProvider.IEventCallback");
		if(((iin!=null)&&(iin instanceof IBizProviderEventCallback))){
			return ((IBizProviderEventCallback)iin);
		}
		return new BizProviderEventCallbackProxy(obj);
	}


	@Override
	public IBinder asBinder() {
		return this;
	}


	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code){
			case INTERFACE_TRANSACTION:{
				reply.writeString("cn.weipass.service.bizProvider.IEventCallback");
				return true;
			}case FIRST_CALL_TRANSACTION:{
				data.enforceInterface("cn.weipass.service.bizProvider.IEventCallback");
				// The list is read before the int, and its elements are unparcelled with this
				// class's loader, so any custom Parcelable types in it must be visible to that
				// loader.
				this.onEvent(data.readArrayList(this.getClass().getClassLoader()),data.readInt());
				return true;
			}case FIRST_CALL_TRANSACTION + 1:{
				data.enforceInterface("cn.weipass.service.bizProvider.IEventCallback");
				this.onEvent(data.readString());
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}

}
