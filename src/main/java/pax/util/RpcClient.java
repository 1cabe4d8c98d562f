package pax.util;

import android.util.Log;

import com.pax.api.PiccManager;
import com.pax.api.c;
import com.pax.api.e;
import com.pax.api.g;
import com.pax.api.i;
import com.pax.api.k;
import com.pax.api.m;
import com.pax.api.o;
import com.pax.api.p;
import com.pax.api.r;

public class RpcClient{
	
	private	static RpcClient instance;
	private	boolean rpcOpen=false;
	private	static boolean allClosed;//所有设备为关闭状态
	private	static boolean[] deviceStates=new boolean[12];
	public	final Object lock= new Object();//每个设备最好都同步下，实现排他控制

	public synchronized static RpcClient getInstance() throws p{
		if(instance==null) instance=new RpcClient();
		return instance;
	}

	private RpcClient() throws p{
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
		}else if(obj instanceof k){
			deviceStates[DeviceType.magic.ordinal()]=isOpen;
		}else if(obj instanceof i){
			deviceStates[DeviceType.icc.ordinal()]=isOpen;
		}else if(obj instanceof m){
			deviceStates[DeviceType.ped.ordinal()]=isOpen;
		}else if(obj instanceof r){
			deviceStates[DeviceType.printer.ordinal()]=isOpen;
		}else if(obj instanceof o){
			deviceStates[DeviceType.port.ordinal()]=isOpen;
		}else if(obj instanceof g){
			deviceStates[DeviceType.fileOperate.ordinal()]=isOpen;
		}else if(obj instanceof e){
			deviceStates[DeviceType.computing.ordinal()]=isOpen;
		}else if(obj instanceof c){
			deviceStates[DeviceType.baseSystem.ordinal()]=isOpen;
		}
		allClosed=true;
		for (boolean b : deviceStates) {
			if(b){
				allClosed=false;
				break;
			}
		}
	}

	private boolean openRpc() throws p{
		System.out.println("RpcClient open rpc");
		int openRpc=OsPaxApi.open_rpc();
		if(openRpc==0){
			System.out.println("RpcClient open rpc success!");
			rpcOpen=true;
		}else{
			rpcOpen=false;
			if(openRpc==-2147479552){
				Log.e("RpcClient", "open rpc failure:ERROR_DATA_INITED,"+openRpc);
				throw new p("ERROR_DATA_INITED");
			}else if(openRpc==-2147418112){
				Log.e("RpcClient", "open rpc failure:ERROR_DATA_CONNECT,"+openRpc);
				throw new p("ERROR_DATA_CONNECT");
			}else{
				Log.e("RpcClient", "open rpc failure:other,"+openRpc);
				throw new p("ERROR_DATA_CONNECT");
			}
		}
		return rpcOpen;
	}
	
	@Override
	public void finalize() throws Throwable{
		if(allClosed&&rpcOpen){
			closeRpc();
			instance=null;
			System.out.println("RpcClient finalize()");
			super.finalize();
		}
	}

}
