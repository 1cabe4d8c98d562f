/*
 * Keeps one process-wide RPC session to the device API and records which device managers are open.
 * getInstance creates the singleton lazily. Its constructor opens the session through
 * OsPaxApi.open_rpc, so a failed open throws RpcException and leaves instance null, and the next
 * call tries again. setDeviceState records an open flag for each manager type and recomputes
 * allClosed, and finalize closes the session only when that flag is set and the session is open.
 */
package pax.util;

import android.util.Log;

import com.pax.api.PiccManager;
import com.pax.api.BaseSystemManager;
import com.pax.api.ComputingManager;
import com.pax.api.FileOperateManager;
import com.pax.api.IccManager;
import com.pax.api.MagManager;
import com.pax.api.m;
import com.pax.api.PortManager;
import com.pax.api.RpcException;
import com.pax.api.PrinterManager;

public class RpcClient{
	
	private	static RpcClient instance;
	private	boolean rpcOpen=false;
	private	static boolean allClosed;//所有设备为关闭状态
	/**
	 * One open flag per DeviceType, indexed by ordinal. An object of any other type changes no
	 * slot, but it still triggers the allClosed recount below.
	 */
	private	static boolean[] deviceStates=new boolean[12];
	public	final Object lock= new Object();//每个设备最好都同步下，实现排他控制

	public synchronized static RpcClient getInstance() throws RpcException{
		if(instance==null) instance=new RpcClient();
		return instance;
	}

	private RpcClient() throws RpcException{
		rpcOpen=openRpc();
		
	}
	
	
	private void closeRpc(){
		if(rpcOpen){
			System.out.println("RpcClient close rpc");
			rpcOpen=false;
			OsPaxApi.close_rpc();
		}
	}
	
	public static void setDeviceState(Object obj,boolean isOpen) {
		if(obj instanceof PiccManager){
			deviceStates[DeviceType.picc.ordinal()]=isOpen;
		}else if(obj instanceof MagManager){
			deviceStates[DeviceType.magic.ordinal()]=isOpen;
		}else if(obj instanceof IccManager){
			deviceStates[DeviceType.icc.ordinal()]=isOpen;
		}else if(obj instanceof m){
			deviceStates[DeviceType.ped.ordinal()]=isOpen;
		}else if(obj instanceof PrinterManager){
			deviceStates[DeviceType.printer.ordinal()]=isOpen;
		}else if(obj instanceof PortManager){
			deviceStates[DeviceType.port.ordinal()]=isOpen;
		}else if(obj instanceof FileOperateManager){
			deviceStates[DeviceType.fileOperate.ordinal()]=isOpen;
		}else if(obj instanceof ComputingManager){
			deviceStates[DeviceType.computing.ordinal()]=isOpen;
		}else if(obj instanceof BaseSystemManager){
			deviceStates[DeviceType.baseSystem.ordinal()]=isOpen;
		}
		// Recomputed from scratch on each call: it is true only when no slot is set, so a single
		// open device keeps the session alive.
		allClosed=true;
		for (boolean b : deviceStates) {
			if(b){
				allClosed=false;
				break;
			}
		}
	}

	private boolean openRpc() throws RpcException{
		System.out.println("RpcClient open rpc");
		int openRpc=OsPaxApi.open_rpc();
		if(openRpc==0){
			System.out.println("RpcClient open rpc success!");
			rpcOpen=true;
		}else{
			rpcOpen=false;
			// Two return codes get their own message, and any other nonzero code is still reported
			// as ERROR_DATA_CONNECT.
			if(openRpc==-2147479552){
				Log.e("RpcClient", "open rpc failure:ERROR_DATA_INITED,"+openRpc);
				throw new RpcException("ERROR_DATA_INITED");
			}else if(openRpc==-2147418112){
				Log.e("RpcClient", "open rpc failure:ERROR_DATA_CONNECT,"+openRpc);
				throw new RpcException("ERROR_DATA_CONNECT");
			}else{
				Log.e("RpcClient", "open rpc failure:other,"+openRpc);
				throw new RpcException("ERROR_DATA_CONNECT");
			}
		}
		return rpcOpen;
	}
	
	@Override
	public void finalize() throws Throwable{
		// allClosed stays false until setDeviceState has run at least once, so before that
		// finalize leaves the session open.
		if(allClosed&&rpcOpen){
			closeRpc();
			instance=null;
			System.out.println("RpcClient finalize()");
			super.finalize();
		}
	}

}
