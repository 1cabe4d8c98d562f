/*
 * Receives event callbacks over Binder and passes them to a subclass's two onEvent overloads. The
 * constructor registers the object under the callback descriptor. That way asInterface returns it
 * directly in-process, while a remote binder is wrapped in BizInvokeEventCallbackProxy. onTransact
 * verifies the descriptor, unpacks the arguments in a fixed order the sender must match, and
 * acknowledges with a no-exception reply.
 */
package com.renletro.bizinvoke;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IBizInvokeEventCallback的Binder存根实现。
 */
public abstract class BizInvokeEventCallbackStub extends Binder implements IBizInvokeEventCallback {

	public BizInvokeEventCallbackStub(){
		// Without this registration, queryLocalInterface would return null and even same-process
		// callers would go through a proxy.
		this.attachInterface(this, "cn.weipass.service.bizInvoke.IEventCallback");
	}
	
	/**
	 * 将服务返回的binder对象转化为IBizInvokeEventCallback
	 */
	public static IBizInvokeEventCallback asInterface(IBinder obj){
		if((obj==null)){
			return null;
		}
		IInterface iin = obj.queryLocalInterface("cn.weipass.service.bizInvoke.IEventCallback");
		if (((iin!=null)&&(iin instanceof IBizInvokeEventCallback))){
			return ((IBizInvokeEventCallback)iin);
		}
		return new BizInvokeEventCallbackProxy(obj);
	}
	
	@Override
	public IBinder asBinder(){
		return this;
	}

	/**
	 * 这里是收到了客户端的远程调用请求，
	 * 根据请求码在switch中做处理
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code)
		{
			case INTERFACE_TRANSACTION:{
				reply.writeString("cn.weipass.service.bizInvoke.IEventCallback");
				return true;
			}
			case FIRST_CALL_TRANSACTION + 1:{
				data.enforceInterface("cn.weipass.service.bizInvoke.IEventCallback");
				// Arguments are evaluated left to right, so the int is read first and becomes the
				// boolean (any nonzero value, e.g. 1 or -1, is true), then the string.
				this.onEvent((0!=data.readInt()), data.readString());
				reply.writeNoException();
				return true;
			}
			case FIRST_CALL_TRANSACTION:{
				data.enforceInterface("cn.weipass.service.bizInvoke.IEventCallback");
				// Two strings, then a byte array; createByteArray yields null when the sender
				// wrote a null array.
				this.onEvent(data.readString(), data.readString(), data.createByteArray());
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	
}
