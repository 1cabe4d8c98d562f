/*
 * Process-wide singleton client for a master control service reached through Binder. A connect
 * call must succeed first: it gives the service this client's listener binder and package name,
 * stores whether permission was granted and marks the client initialized. transactWithCallback
 * wraps each command with a header and sends it as transaction 4; sendCommand uses transaction 5
 * and disconnect uses transaction 3. getService caches the master binder and drops it when the
 * service process dies or a call fails remotely, so the next call looks it up again. disconnect
 * and forceQuit both clear the listener manager and ListenerRegistry.
 */
package com.renletro.masterclient;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.exception.NotFoundException;
import com.renletro.exception.PermissionException;
import com.renletro.exception.ResourceBusyException;
import com.renletro.exception.ServiceException;
import com.renletro.callback.ResultCallback;

public class MasterControllerClient implements ClientListener {

	//公用的只有一个MasterControllerClient单例
	private static MasterControllerClient instance;

	/**
	 * Set only by a successful connect or connectWithPermissions; while it is true, further
	 * connect calls return false.
	 */
	boolean initialized = false;

	private IBinder service = null;

	ListenerManager listeners = null;

	/**
	 * Permission flag from the connect reply; together with a call depth on the current thread, it
	 * makes transactWithCallback leave out the package name.
	 */
	private boolean hasPermission;

	private String packageName = null;

	/**
	 * Per-thread marker, set by setCallDepth and removed by resetCallDepth; isInCall reports
	 * whether the current thread has one.
	 */
	private ThreadLocal callDepth;

	private IBinder.DeathRecipient deathRecipient;

	static {
		instance = new MasterControllerClient();
	}

	//构造函数是私有
	private MasterControllerClient() {
		this.callDepth = new ThreadLocal();
		//服务进程死亡时清除缓存的连接
		this.deathRecipient = new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				clearService();
			}
		};
		//只有一个ListenerManager
		this.listeners = new ListenerManager();
		this.listeners.setClient(this);
	}

	public static MasterControllerClient getInstance() {
		return instance;
	}

	/**
	 * 取得主控服务
	 * 
	 * @return
	 * @throws ServiceException
	 */
	private IBinder getMasterService() throws ServiceException {
		// Every failure, including a null binder, comes out as a plain ServiceException, because
		// the catch swallows the first one.
		try {
			IBinder binder = ServiceLocator.getService("masterCtlService");
			if (binder == null) {
				throw new ServiceException();
			}
			return binder;
		} catch (Exception localException) {
		}
		throw new ServiceException();
	}

	private IBinder getExtendService() throws ServiceException {
		try {
			IBinder binder = ServiceLocator.getService("masterCtlService_extend");
			if (binder == null) {
				throw new ServiceException();
			} else
				return binder;
		} catch (Exception localException) {
		}
		throw new ServiceException();
	}

	@Override
	public void forceQuit() {
		this.listeners.clear();
		ListenerRegistry.clear();
		this.initialized = false;
		Log.d("", "=============CLIENT FORCE QUIT============");
	}

	@Override
	public void setCallDepth(int depth) {
		this.callDepth.set(Integer.valueOf(depth));
	}

	/**
	 * @param cmd
	 * @param data
	 * @throws ServiceException
	 */
	public void transact3(int cmd, Parcel data) throws ServiceException {
        //callback为null
		transactWithCallback(cmd, data, null, null);
	}

	/**
	 * @param cmd
	 * @param data
	 * @param reply
	 * @throws ServiceException
	 */
	public void transact2(int cmd, Parcel data, Parcel reply)
			throws ServiceException {
		transactWithCallback(cmd, data, reply, null);
	}

	public void transactWithCallback(int cmd, Parcel data, Parcel reply,
			ResultCallback cb) throws ServiceException {
		//最高位表示扩展服务，次高位表示附带监听器
		boolean isExtend = (cmd & 0x80000000) != 0;
		boolean clientWide = false;
		if (isExtend) {
			clientWide = (cmd & 0x40000000) != 0;
			// Keeps the low 30 bits. Example: 0xC0000005 sets isExtend and clientWide and leaves
			// code 5. The top two bits are stripped only for extend commands, so a plain command
			// keeps bit 30.
			cmd &= 1073741823;
		}
		// A thread already inside a service callback on a permitted client sends only the code,
		// without the package name or the listener binder.
		boolean isInCallback = (this.hasPermission) && (isInCall());
		Parcel realData = Parcel.obtain();
		try {
			// The extend binder is looked up again on every call, while the master binder comes
			// from the cache in getService.
			IBinder svc = isExtend ? getExtendService() : getService();
			if (!isInCallback) {
				realData.writeString(this.packageName);
				realData.writeInt(cmd);
				if (clientWide) {
					realData.writeStrongBinder(this.listeners);
				}
			} else {
				realData.writeInt(cmd);
			}
			if (data != null) {
				realData.appendFrom(data, 0, data.dataSize());
			}
			// The caller's data follows the header written above.
			svc.transact(4, realData, reply, 0);

			if ((cb != null) && (reply != null)) {
				// The callback gets its own copy of the reply, rewound to the start, and only when
				// both a callback and a reply parcel were given.
				Parcel rdata = Parcel.obtain();
				rdata.appendFrom(reply, 0, reply.dataSize());
				rdata.setDataPosition(0);
				cb.onResult(rdata);
			}
		} catch (SecurityException se) {
			throw new ServiceException("no permission!");
		} catch (RemoteException e) {
			Log.e("ERROR", "master controller service down !");
			// Only the master binder is cached, so only it is cleared.
			if (!isExtend)
				clearService();
			throw new ServiceException();
		} finally {
			if (realData != null)
				realData.recycle();
		}
	}

	public void addListener(ResultCallback cb) {
		this.listeners.addListener(cb);
	}

	/**
	 * 连接服务
	 * @param hostContext
	 * @return
	 * @throws ResourceBusyException
	 * @throws PermissionException
	 * @throws NotFoundException
	 * @throws ServiceException
	 */
	public synchronized boolean connect(Context hostContext)
			throws ResourceBusyException, PermissionException,
			NotFoundException, ServiceException {
		// Returns false without contacting the service when already connected or when given no
		// context.
		if ((this.initialized) || (hostContext == null)) {
			return false;
		}
		hostContext = hostContext.getApplicationContext();
		if (this.packageName == null)
			this.packageName = hostContext.getPackageName();

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		//step1 连接Master服务
		data.writeStrongBinder(this.listeners);
		data.writeString(this.packageName);
		try {
			IBinder svc = getMasterService();
			// The reply holds an error code, then a permission flag that equals 1 when permission
			// is granted.
			svc.transact(2, data, reply, 0);

			int errcode = reply.readInt();
			// Codes 1 to 3 map to exceptions; any other nonzero code falls through, and the
			// permission flag is still read.
			if (errcode != 0) {
				if (errcode == 1)
					throw new PermissionException();
				if (errcode == 2)
					throw new NotFoundException();
				if (errcode == 3) {
					throw new ResourceBusyException();
				}
			}
			//判断是否有权限
			this.hasPermission = (reply.readInt() == 1);
		} catch (RemoteException re) {
			throw new ServiceException();
		} finally {
			//对象数据的回收
			data.recycle();
			reply.recycle();
		}
		this.initialized = true;
		return true;
	}

	public synchronized boolean connectWithPermissions(Context hostContext,
			String[] permits) throws ResourceBusyException, PermissionException,
			NotFoundException, ServiceException {
		if ((this.initialized) || (hostContext == null)) {
			return false;
		}
		hostContext = hostContext.getApplicationContext();
		if (this.packageName == null) {
			this.packageName = hostContext.getPackageName();
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		//step1 申请所有的权限
		data.writeStrongBinder(this.listeners);
		data.writeString(this.packageName);
		data.writeInt(permits.length);
		for (int i = 0; i < permits.length; ++i) {
			data.writeString(permits[i]);
		}
		try {
			IBinder svc = getMasterService();
			svc.transact(7, data, reply, 0);
			int errcode = reply.readInt();
			if (errcode != 0) {
				if (errcode == 1)
					throw new PermissionException();
				if (errcode == 2)
					throw new NotFoundException();
				if (errcode == 3) {
					throw new ResourceBusyException();
				}
			}
			//查看是否有权限
			this.hasPermission = (reply.readInt() == 1);
		} catch (RemoteException re) {
			throw new ServiceException();
		} finally {
			data.recycle();
			reply.recycle();
		}
		this.initialized = true;
		return true;
	}

	//清除当前线程的调用标记
	@Override
	public void resetCallDepth() {
		// Requires a call depth set on this thread; otherwise unboxing the null value throws
		// NullPointerException.
		Integer.valueOf(((Integer) this.callDepth.get()).intValue() + 1);
		this.callDepth.remove();
	}

	public void sendCommand(int cmd) throws ServiceException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			IBinder svc = getService();
			data.writeString(this.packageName);
			data.writeInt(cmd);
			// Sends the package name and the code; the reply is not read.
			svc.transact(5, data, reply, 0);
		} catch (SecurityException securityException) {
			throw new ServiceException("no permission !");
		} catch (RemoteException e) {
			Log.e("ERROR", "master controller service down !");
			clearService();
			throw new ServiceException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	public void removeListener(ResultCallback cb) {
		this.listeners.removeListener(cb);
	}

	/**
	 * 釋放與主控服務的連接
	 * */
	public synchronized boolean disconnect() {
		if (!this.initialized) {
			return false;
		}
		// Local state is cleared before the remote call, so the client counts as disconnected even
		// when this method returns false.
		this.listeners.clear();
		ListenerRegistry.clear();
		this.initialized = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(this.packageName);
		try {
			//断开MasterController服务
			IBinder svc = getMasterService();
			svc.transact(3, data, reply, 0);
		} catch (RemoteException e) {
			return false;
		} catch (ServiceException e) {
			return false;
		} finally {
			data.recycle();
			reply.recycle();
		}
		return true;
	}

	synchronized void clearService() {
		this.service = null;
	}

	synchronized IBinder getService() throws ServiceException, RemoteException {
		if (this.service == null) {
			this.service = getMasterService();
			// The death recipient clears this cache, so the next call fetches a new binder.
			this.service.linkToDeath(this.deathRecipient, 0);
		}
		return this.service;
	}

	public boolean isInCall() {
		return this.callDepth.get() != null;
	}

}
