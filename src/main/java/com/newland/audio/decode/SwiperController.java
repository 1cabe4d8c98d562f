package com.newland.audio.decode;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.newland.audio.SwiperBase;
import com.renletro.swiper.SwiperListener;
import com.renletro.swiper.SwiperState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to encapsulate the communication between the app and the compatible
 * audio jack reader.
 */
public final class SwiperController extends SwiperBase {

	/**
	 * current reader state
	 */
	ReaderState state = null;

	/**
	 * current listener
	 */
	SwiperListener listener;

	/**
	 * reader status
	 */
	int statusCode;

	/**
	 * Reader type
	 */
	private int readerType = 1;

	/**
	 * DeviceState
	 */
	SwiperState deviceState = SwiperState.STATE_IDLE;

	/**
	 * set when the session was started without the waiting notification
	 */
	private boolean stopped = false;

	/**
	 * KSN variable
	 */
	String ksn = "";

	/**
	 * timer for the session timeout
	 */
	private Timer timer = null;

	/**
	 * TimerTask to time out the session
	 */
	private TimerTask timerTask = null;

	boolean waiting = false;

	/**
	 * readiness of the controller
	 */
	boolean ready;

	private Context context;

	/**
	 * Reference variables for the system resources
	 */
	AudioFskSender dataSender;
	ReaderClock clock;
	StatusMonitor statusMonitor;
	private AudioCapture commandSender;
	private ResponseHandler responseHandler;
	private HeadsetReceiver headsetReceiver;

	/**
	 * Variables to control the send of data
	 */
	int retryCount = 0;
	byte[] lastFrame = null;
	byte[] pendingData = null;
	byte[] partialData = null;
	/**
	 * Static, so shared by every controller; must not change while a multi-packet send is in
	 * progress because offsets are recomputed from it.
	 */
	static int packetSize = 250;
	static int waitTime;

	/**
	 * 
	 * This method constructs the Swiper Controller object.
	 * 
	 * @param context
	 *            Context of the activity that this controller runs.
	 * @param listener
	 *            A <code>SwiperListener</code> that responds to the events from
	 *            the controller
	 * 
	 */
	public SwiperController(Context context, SwiperListener listener) {

		this(context, listener, 1);
	}

	/**
	 * constructor to create new object
	 * 
	 * @param context
	 *            - UI activity context
	 * @param listener
	 *            - handler for callback events class
	 * @param readerType
	 *            - type of handler
	 */
	private SwiperController(Context context, SwiperListener listener, int readerType) {

		if (readerType != 1) {
			throw new IllegalStateException("Reader Type Error");
		}
		this.readerType = readerType;
		this.listener = listener;
		this.context = context;
		state = new ReaderState(this, context);
		init();
	}

	/**
	 * Build the data frame from a command
	 * 
	 * @param command
	 *            - byte array OR valid command
	 * @param mask
	 *            - mask to construct the mask based on the toggle bit
	 */
	public static byte[] buildFrame(byte[] command, byte mask) {

		// Layout: 0xA5, mask high nibble with length bits 8 to 11, length low byte, command,
		// checksum, 0x5A. A 3-byte command with mask 0x60 gives an 8-byte frame starting A5 60 03.
		byte[] dataArray = new byte[command.length + 5];
		dataArray[0] = (byte) 0xA5;
		// The length field has 12 bits, so commands above 4095 bytes do not fit.
		dataArray[1] = (byte) ((mask & 0xf0) | ((command.length >> 8) & 0xf));
		dataArray[2] = (byte) (command.length & 0xff);
		System.arraycopy(command, 0, dataArray, 3, command.length);
		// The checksum covers the frame from index 1, after the 0xA5 header.
		dataArray[dataArray.length - 2] = Checksum.compute(dataArray, 1,
				dataArray.length - 2);
		dataArray[dataArray.length - 1] = 0x5a;
		return dataArray;
	}

	/**
	 * start a new session
	 * 
	 * @param stop
	 * @return - true for success, false for error
	 */
	private boolean beginSession(boolean stop) {

		// Sessions only start from IDLE; a running session must be reset first.
		if (deviceState != SwiperState.STATE_IDLE) {
			System.out.println("status != CSwiperControllerState.STATE_IDLE");
			return false;
		} else {
			state.ksn = "";
			state.keyType = 0;
			state.responded = false;
			stopped = stop;
			// The monitor starts before the headset check, and status 1 records that no headset
			// was found.
			statusMonitor.start();
			if (!checkHeadset()) {
				statusCode = 1;
				return false;
			}
			if (!stopped) {
				state.notifyWaiting();
			}
			return startPolling();
		}

	}

	/**
	 * arm the ten second session timeout
	 * 
	 * @param stop
	 *            - state of the swiper
	 * 
	 */
	private void armTimeout(boolean stop) {

		if (timer != null) {
			this.cancelTimeout();
		}
		timer = new Timer();
		int swiperTimeout = 10 * 1000;
		timerTask = new TimeoutTask(this);
		// Fires once after 10 seconds through TimeoutTask.
		timer.schedule(timerTask, swiperTimeout);
	}

	/**
	 * cancel the session timeout
	 * 
	 */
	final void cancelTimeout() {

		if (timerTask != null) {
			// If the task already ran or was cancelled, the timer fields are left as they are.
			if (!timerTask.cancel())
				return;
			timer.purge();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	/**
	 * Close the controller instance and ensure that the controller resources
	 * are properly released.
	 */
	@Override
	public void close() {

		// Reset runs first so components stop before the receiver is removed.
		this.reset();
		unregisterHeadsetReceiver();
		super.close();
	}

	/**
	 * create the reader components and register the headset receiver
	 */
	private void init() {

		if (state.isEmulated()) {
			System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
			System.out.println("BRAND       : " + Build.BRAND);
			System.out.println("PRODUCT     : " + Build.PRODUCT);
			System.out.println("MODEL       : " + Build.MODEL);
			System.out.println("BOARD       : " + Build.BOARD);
			System.out.println("DEVICE      : " + Build.DEVICE);
			System.out.println("DISPLAY     : " + Build.DISPLAY);
		}
		deviceState = SwiperState.STATE_IDLE;
		statusCode = 0;
		// The state must exist before this point because every component is built with it; the
		// clock is shared by capture and response handling.
		clock = new ReaderClock();
		commandSender = new AudioCapture(state, clock);
		statusMonitor = new StatusMonitor(state);
		responseHandler = new ResponseHandler(state, clock);
		dataSender = new AudioFskSender(state);
		setReady(true);
		registerHeadsetReceiver();

	}

	/**
	 * Begin the polling process of the reader
	 * 
	 * @return - true (if polling is started successfuly) / false (if already
	 *         active)
	 */
	private boolean startPolling() {

		// Status 2 (detecting) and 3 (recording) mean a session is already running.
		if (statusCode == 2 || statusCode == 3) {
			System.out
					.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
			return false;
		}
		statusCode = 2;
		retryCount = 0;
		this.armTimeout(stopped);
		clock.reset();
		commandSender.start();
		responseHandler.start();
		dataSender.start();
		// If no KSN frame arrives within 3500 ms, ReaderState.retry restarts detection once.
		state.scheduleTimeout(3500L);
		return true;
	}

	/**
	 * register the receiver for headset plug and media button events
	 */
	private void registerHeadsetReceiver() {

		try {
			if (headsetReceiver == null) {

				headsetReceiver = new HeadsetReceiver(this);

				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				filter.addAction(Intent.ACTION_MEDIA_BUTTON);

				// Maximum priority lets this receiver get media button broadcasts before other
				// receivers.
				filter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(headsetReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * unregister the headset receiver
	 */
	private void unregisterHeadsetReceiver() {

		try {
			if (headsetReceiver != null)
				context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set the packet size for breaking up messages to be sent to the controller
	 * 
	 * @param packetSize
	 *            packet size
	 */
	@Override
	public void setPacketSize(int packetSize) {

		SwiperController.packetSize = packetSize;
	}

	/**
	 * set the listener for this controller
	 */
	@Override
	protected void setListener(SwiperListener listener) {

		this.listener = listener;
	}

	/**
	 * set the status of the readiness of the the reader.
	 * 
	 * @param enable
	 *            - set true when ready
	 */
	@Override
	public void setReady(boolean enable) {

		this.ready = enable;
	}

	/**
	 * send the byte array to the swiper controller for the commands and data
	 * 
	 * @param d
	 *            - <code>byte[]</code> data to be sent to the controller
	 * 
	 * @return - true (if successfully sent), false (in case of error)
	 */
	@Override
	public boolean sendData(byte[] d) {

		int length = d.length;
		// Only one send at a time: ackReceived is set again by a KSN frame, by the final
		// acknowledgement or by clearBuffers.
		if (!state.ackReceived || dataSender == null
				|| dataSender.isRunning() == false) {
			return false;
		}
		state.ackReceived = false;
		clock.reset();
		if (length <= packetSize) {
			pendingData = null;
			state.packetIndex = 0;
			state.packetCount = 0;
			state.toggle = false;
			byte[] dataArray = new byte[length + 1];
			byte tempByte = 0x11;
			System.arraycopy(d, 0, dataArray, 1, d.length);
			dataArray[0] = tempByte;
			// Toggle was just set to false, so a single frame always uses 0x60.
			tempByte = (byte) (state.toggle ? 0x70 : 0x60);
			lastFrame = buildFrame(dataArray, tempByte);
		} else {
			pendingData = d;
			state.packetIndex = 0;
			// Packet count rounds up: 600 bytes at 250 gives 3, 500 gives 2.
			state.packetCount = d.length % packetSize != 0 ? d.length
					/ packetSize + 1 : d.length / packetSize;
			state.toggle = false;
			byte[] dataArray = new byte[packetSize + 1];
			byte tempByte = 0x11;
			System.arraycopy(d, 0, dataArray, 1, packetSize);
			dataArray[0] = tempByte;
			// The first of several packets carries 0x80 as well, marking that more follows.
			tempByte = (byte) (state.toggle ? 0xf0 : 0xe0);
			lastFrame = buildFrame(dataArray, tempByte);
		}
		waitTime = dataSender.queueFrame(lastFrame);
		waitTime /= 96;
		waitTime += 800;
		state.notifyStatus(waitTime);
		state.resendPending = true;
		state.resendCount = 0;
		state.totalSent = 0;

		return true;
	}

	/**
	 * get the reader status
	 * 
	 * @return - true (if ready)/ false (if not ready)
	 */
	@Override
	public boolean isReady() {

		return ready;
	}

	/**
	 * get the current state of the Device - IDLE/WAITING/RECORDING
	 * 
	 * @return - <code>SwiperState</code> enum value
	 */

	@Override
	public SwiperState getState() {

		return deviceState;
	}

	/**
	 * Start a new reader session
	 */
	@Override
	public void stop() {

		// Starts a session with the waiting notification.
		beginSession(false);

	}

	/**
	 * Reset the state of the Reader to IDLE
	 */
	@Override
	public void reset() {

		// Status 0 means already idle, so repeated resets do nothing.
		if (statusCode == 0) {
			return;
		} else {
			this.cancelTimeout();
			state.finished = false;
			state.errorCount = 0;
			state.responded = false;
			state.packetCount = 0;
			state.packetIndex = 0;
			pendingData = null;
			state.resendPending = false;
			state.resendCount = 0;
			lastFrame = null;
			// sendData is refused after a reset until the next KSN frame.
			state.ackReceived = false;
			partialData = null;
			state.responseLength = 0;
			// The stopped flag only decides whether the state turns idle before or after the
			// components are stopped.
			if (stopped) {
				deviceState = SwiperState.STATE_IDLE;
				statusCode = 0;
			}
			responseHandler.stop();
			statusMonitor.stop();
			if (dataSender != null && dataSender.isRunning()) {
				dataSender.stop();
			}
			if (commandSender.isRunning()) {
				commandSender.stop();
			}
			if (!stopped) {
				deviceState = SwiperState.STATE_IDLE;
				statusCode = 0;
			}
		}
	}

	/**
	 * Check for the reader being connected/plugged on the device
	 */
	@Override
	public boolean checkHeadset() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Passing a null receiver only returns the last sticky headset broadcast without
		// registering anything.
		Intent stateStatus = context.registerReceiver(null, filter);
		return StatusMonitor.isHeadsetPlugged(stateStatus);
	}

	/**
	 * get the reference of the current Listener to this controller
	 */
	@Override
	protected SwiperListener getListener() {

		return listener;
	}

}
