/*
 * Keeps one shared PedManager that gets the RPC client when it is built and calls setDeviceState
 * with true; finalize calls it with false and drops both the client and the instance.
 */
package com.pax.api;

import pax.util.RpcClient;

public class PedManager extends m {
	
	private static PedManager instance = null;
	private RpcClient mRpcClient;
	
	/**
	 * Synchronized so that concurrent first calls build only one manager; a constructor that
	 * throws leaves instance null, so a later call tries again.
	 */
	public synchronized static PedManager getInstance() throws PedException{
		if(instance==null) instance=new PedManager();
		return instance;
	}

	private PedManager() throws PedException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (RpcException e) {		
			e.printStackTrace();
			throw new PedException(99);
		}
		
		RpcClient.setDeviceState(this, true);
	}	

	@Override
	public void finalize()throws PedException{
		try {
			if(mRpcClient!=null){
				System.out.println("PedManager finalize()");
				RpcClient.setDeviceState(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				instance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PedException(99);
		}
	}
	
}
