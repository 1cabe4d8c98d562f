/*
 * Drives a K21 device through one shared instance that owns a Channel, here a LocalChannel.
 * connect opens the channel, marks the device PREPARED and starts a ReaderThread that is given
 * this instance. The query methods write a command, then poll the volatile state field or
 * pendingResponse until something outside these methods fills them in or a deadline passes. The
 * busy, cancelRequested and commandSent flags coordinate sendCommand, cancel, setTimeout and
 * clearTimeout across threads. disconnect reverses connect and always leaves the device
 * DIS_CONNECTED.
 */
package com.newland.k21;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class K21Device {
	private static final boolean DEBUG_ENABLED=false;
	private static final long DEFAULT_TIMEOUT=3;
	private static final int MAX_BUSY_TIMEOUT = 900;
	private static final int CODE_1A=1;
	private static final int CODE_2A=2;
	private static final int CODE_2B=2;
	private static final int CODE_1B=1;
	private static final int CODE_2C=2;
	static final String TAG =K21Device.class.getSimpleName();
	/**
	 * sendCommand checks for these markers with literal values: 2 as the first byte and 3 as the
	 * second-to-last byte.
	 */
	static final byte[] STX_FRAME = new byte[]{2};
	private static final byte[] FRAME_47  = new byte[]{0x2f};
	static final byte[] ETX_FRAME = new byte[]{3};
	private static final int STX_FRAME_LENGTH = STX_FRAME.length;
	static final int FRAME_47_LENGTH = FRAME_47.length;
	private static final int ETX_FRAME_LENGTH = ETX_FRAME.length;
	static final byte[] TRAILER_BYTES={0x30,0x38};
	private static K21Device instance=null;
	@SuppressWarnings("unused")
	private ReaderThread worker;
	/**
	 * Set to null while a written command awaits its status reply; isConnected counts null as
	 * connected, so the wait loops keep going.
	 */
	volatile DeviceState state=DeviceState.DIS_CONNECTED;
	Channel channel=null;
	private Context context=null;
	private boolean initFlag=false;
	/**
	 * Latest reply, filled in from outside sendCommand; cleared before each write and after each
	 * reply is consumed.
	 */
	Response2 pendingResponse=null;
	StatusListener callback=null;

	/**
	 * Set once a command frame has been written and cleared when sendCommand returns; while it is
	 * set, getState and setTimeout do not talk to the device.
	 */
	private boolean busy = false;
	/**
	 * True only while cancel runs; a waiting sendCommand then returns USER_CANCEL, and new
	 * commands hold off for up to 200 ms.
	 */
	private boolean cancelRequested = false;
	/**
	 * Set after setTimeout gets a non-busy reply and cleared by clearTimeout or disconnect; while
	 * it is set, setTimeout throws.
	 */
	boolean commandSent=false;

	
	private K21Device(Context context){
		this.context=context;
		channel=new LocalChannel();
	   	
	}

	/**
	 * Returns null for a null context; the first non-null context is kept and later ones are
	 * ignored.
	 */
	public static synchronized K21Device getInstance(Context context){
		if(context==null){
			return null;
		}
		if(instance==null){
			instance=new K21Device(context);
		}
		return instance;
	}

	
	private void reset(){
		
	}
	
	
	/**
	 * Writes a framed command and waits for a final reply until the timeout, counted from entry,
	 * runs out. CONTINUE replies go to cb and the wait goes on. Failures come back as a Response2
	 * carrying a result code and a Throwable, not as exceptions.
	 */
	public Response2 sendCommand(Command cmd,long timeOut,TimeUnit unit,
			CommandCallback cb){
		if (cmd == null || unit == null || unit.toMillis(timeOut) < 1) {
			return new Response2(this.state,ResultCode2.FAILED,null,new Throwable("Parameter is not currect!"));
		}	
		if (!isConnected()) {
			return new Response2(this.state,ResultCode2.FAILED,null,new Throwable("Device not connected to service!"));

		}
		long timeStart=new Date().getTime();
		long timeOutMillis=unit.toMillis(timeOut);
		int i=0;
		Response2 response2=null;
		synchronized(this){
			// Lets a running cancel finish; after 20 passes the method goes on even if a flag is
			// still set.
			i=20;
			//max wait 200ms
			while(busy||cancelRequested){
				SystemClock.sleep(10);
				if(--i<=0){
					break;
				}
			}
			i=0;
			// Then waits for another command to finish, failing at the overall deadline; the
			// counter logs about once every 30 passes, roughly 0.9 s.
			while (busy) {
				if (!isConnected()) {
					return new Response2(state,ResultCode2.USER_CANCEL,null,new Throwable("K21 disconnected!"));
				}
				if (System.currentTimeMillis() - timeStart >= timeOutMillis) {
					return new Response2(DeviceState.CMD_INVOKE,ResultCode2.FAILED,null,new Throwable("K21 is busy!"));
				}				
				SystemClock.sleep(30);
				if(i++%30==0)
					Log.e(TAG,"cmd_invoke");
			}
			byte[] bs=cmd.getBytes();
			// The last byte is left for a trailing byte, as in Protocol.CMD_INIT_FRAME, whose last
			// byte equals its computeChecksum value.
			if(bs==null||bs.length<2||bs[0]!=2||bs[bs.length-2]!=3){
				busy=false;
				return new Response2(state,ResultCode2.PACKAGE_ERROR,null,new Throwable("Data is not currect!"));
			}
			while (true) {
				if(isConnected()){
					try {
						// Both are cleared before the write, so any reply seen afterwards belongs
						// to this command.
						pendingResponse=null;
						state=null;
						channel.write(bs);
						
					} catch (IOException e) {
						e.printStackTrace();
						busy=false;
						return new Response2(this.state,ResultCode2.FAILED,null,e);
					}
					// State is read right after the write. A busy device gets the frame again
					// every 30 ms until the deadline; any other value, null included, marks the
					// command as sent.
					if(state==DeviceState.BUSY||state==DeviceState.BUSY_IN_TRANSACTION){
						if(System.currentTimeMillis()-timeStart>=timeOutMillis){
							busy=false;
							return new Response2(state,ResultCode2.FAILED,null,new Throwable("Device is not prepared!"));
						}
						SystemClock.sleep(30);
						if(i++%30==0)
							Log.e(TAG,"cmd_busy");
					}else{
						busy = true;
						break;
					}
				}else{
					return new Response2(state,ResultCode2.USER_CANCEL,null,new Throwable("K21 disconnected!"));
				}
			}	
		}
		// wait outside the lock so that cancel() can interrupt
		while(true){
			if(!isConnected()){
				busy=false;
				return new Response2(state,ResultCode2.USER_CANCEL,null,new Throwable("K21 disconnected!"));
			}
			if(cancelRequested){
				busy=false;
				return new Response2(state,ResultCode2.USER_CANCEL,null,new Throwable("K21 usercancel!"));
			}
			response2=this.pendingResponse;
			if(response2!=null){
				if(response2.getResultCode()==ResultCode2.CONTINUE){
					if(cb!=null){
						cb.onResponse(response2);
					}
					this.pendingResponse=null;
				}else{
					this.pendingResponse=null;
					break;
				}					
			}else{
				SystemClock.sleep(2);
			}
			if(System.currentTimeMillis()-timeStart>=timeOutMillis){
				response2=null;
				break;
			}
		}
		// On timeout the device is told to cancel, and any reply that arrived in the meantime is
		// dropped so the next command does not pick it up.
		if(response2==null){
			response2=new Response2(DeviceState.PREPARED,ResultCode2.FAILED,null,new Throwable("Time out!"));
			cancel();
			SystemClock.sleep(30);
			this.pendingResponse=null;
		}
		busy=false;
		return response2;
	}
	
	/**
	 * Uses the 3-second default.
	 */
	public Response2 sendCommand(Command cmd,
			CommandCallback cb){
		return sendCommand(cmd, DEFAULT_TIMEOUT, TimeUnit.SECONDS, cb);		
	}
	
	/**
	 * Sends CMD_A0 with a wait limit in seconds, then waits up to 3 s for the device status; the
	 * listener is stored even when the method then throws.
	 */
	public void setTimeout(long timeOut,TimeUnit unit,StatusListener callback) throws K21Exception{
		if (!isConnected()) {
			throw new K21Exception(state, "Device is not connected ,pleasy check device status！");
		}		
		if(busy){
			throw new K21Exception(DeviceState.CMD_INVOKE,"K21 is busy!");
		}
		try {
			this.callback=callback;
			// timeOut转换为秒
			int to = (int) unit.toSeconds(timeOut);
			Log.e(TAG,"{timeOut}"+to);
			if (to < 1 || to > 3600) {// 为取系统默认时间
				to = MAX_BUSY_TIMEOUT;
			}
			// Big-endian 16-bit value: 900 s is 0x0384, so the frame is A0 03 84.
			byte[] timeout = new byte[2];
			timeout[1] = (byte) (to & 0xff);
			to = to & 0xff00;
			timeout[0] = (byte) (to >> 8);
			byte[] frame = new byte[3];
			frame[0] = Protocol.CMD_A0[0];
			frame[1] = timeout[0];
			frame[2] = timeout[1];
			// Only one limit may be active until clearTimeout or disconnect.
			if(commandSent){
				throw new K21Exception(state, "K21 is busy, try latter！");
			}
			DeviceState prev=state;
			state=null;
			channel.write(frame);
			long start=System.currentTimeMillis();
			// Waits for the state cleared above to be set again; on timeout the earlier state is
			// restored before throwing.
			while(state==null){
				if(System.currentTimeMillis()-start>=TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT)){
					state=prev;
					throw new K21Exception(state, "Time out!");
				}
				SystemClock.sleep(2);
			}
			if(state==DeviceState.BUSY||state==DeviceState.BUSY_IN_TRANSACTION){
				throw new K21Exception(state, "K21 is busy, try latter！");
			}
			commandSent=true;
		} catch (IOException e) {
			e.printStackTrace();
			state=DeviceState.CONNECT_FAILED;
			throw new K21Exception(state, e.getMessage());
		}
	}
	
	public boolean  isConnected(){
		return state!=DeviceState.DIS_CONNECTED && 
				state!=DeviceState.SECURITY_ATTACK &&
				state!=DeviceState.CONNECT_FAILED;
	}

	

	/**
	 * Does nothing when already connected. Open statuses -2 and -1 become SECURITY_ATTACK and
	 * CONNECT_FAILED; any other value marks the device PREPARED and starts the reader.
	 */
	public synchronized void connect() throws K21Exception{
		if(!isConnected()){
			int ret=0;
			try{
				ret=channel.open(context);
			}catch(IOException ioe){
				ioe.printStackTrace();
				state=DeviceState.CONNECT_FAILED;
				throw new K21Exception(state, "Device connect abnoramlity!Try to reboot device!");
			}
			if(ret==Protocol.STATUS_SECURITY_ATTACK){
				state=DeviceState.SECURITY_ATTACK;
				throw new K21Exception(state, "Device security attack! Need clear security！");
			}
			if(ret==Protocol.STATUS_CONNECT_FAILED){
				state=DeviceState.CONNECT_FAILED;
				throw new K21Exception(state, "Device connect abnoramlity!Try to reboot device!");
			}
			state=DeviceState.PREPARED;
		    worker = new ReaderThread(this);
		    worker.setRunning(true);
		    worker.start();	
		    
		}else{
			return;
		}

	}
	
	/**
	 * Stops the reader, cancels any command, sends CMD_FE and drains input before closing; the
	 * flush works because state still counts as connected at that point. The finally block sets
	 * DIS_CONNECTED even after an IOException.
	 */
	public synchronized void disconnect(){
		if(!isConnected()){
			return;
		}
		try {
			Log.e(TAG,"close start");
			worker.setRunning(false);
			worker=null;
			cancel();
			channel.write(Protocol.CMD_FE);
			flushBuffer();
			SystemClock.sleep(100);
			channel.close();
			state=DeviceState.DIS_CONNECTED;
			commandSent=false;
			busy=false;
			SystemClock.sleep(100);
		} catch (IOException e) {
			e.printStackTrace();
			state=DeviceState.CONNECT_FAILED;
		}finally{
			state=DeviceState.DIS_CONNECTED;
			commandSent=false;
			busy=false;
			Log.e(TAG,"close end");
		}

	}
	
	public void flushBuffer(){
		if(isConnected()){
			try {
				channel.clearBuffer();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * While a command runs, answers CMD_INVOKE without touching the link; otherwise sends the
	 * CMD_A7 query, waits up to 3 s, and keeps the earlier state on timeout.
	 */
	public synchronized DeviceState getState(){
		if(isConnected()){
			try {
				if(busy){
					return DeviceState.CMD_INVOKE;
				}
				DeviceState prev=state;
				state=null;
				channel.write(Protocol.CMD_A7);
				long start=System.currentTimeMillis();
				while(state==null){
					if(System.currentTimeMillis()-start>=TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT)){
						state=prev;
						break;
					}
					SystemClock.sleep(2);
				}
			} catch (IOException e) {
				e.printStackTrace();
				state=DeviceState.CONNECT_FAILED;
			}
		}
		return state;
	}
	
	/**
	 * Sends CMD_A1 only after a successful setTimeout; a failure marks the link CONNECT_FAILED
	 * instead of throwing.
	 */
	public void clearTimeout() throws K21Exception{
		if(!isConnected()){
			return ;
		}
		if(!commandSent){
			return;
		}
		try {
			channel.write(Protocol.CMD_A1);
			commandSent=false;
		} catch (Exception e) {
			e.printStackTrace();
			state=DeviceState.CONNECT_FAILED;
		}
	}
	
	/**
	 * Synchronized, so it waits for sendCommand to leave its locked section. The sleeps give the
	 * polling loops time to see cancelRequested before the finally block clears it. Does nothing
	 * when not connected.
	 */
	public synchronized void cancel(){
		try {
			if(isConnected()){
				cancelRequested = true;
				if(busy){
					Log.d(TAG,"cancel... wait sendCmd");
					SystemClock.sleep(10);
				}
				channel.write(Protocol.CMD_A2);
				SystemClock.sleep(50);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			cancelRequested = false;

		}

	}

}
