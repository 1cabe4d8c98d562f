package com.newland.audio.decode;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Background monitor that runs scheduled reader actions and watches the
 * headset state
 */
final class StatusMonitor {

	/**
	 * current status flag
	 */
	private boolean running = false;

	/**
	 * time at which the scheduled action runs, -1 when none is scheduled
	 */
	private long deadline = -1;

	/**
	 * current monitor action
	 */
	private int action = 0;

	/**
	 * reference variable for the state object
	 */
	private ReaderState state;

	/**
	 * thread for maintaining the status monitor status
	 */
	private volatile Thread monitorThread;

	/**
	 * constructor to create instance of the Status Monitor
	 * 
	 * @param state
	 *            - instance to State machine
	 */
	public StatusMonitor(ReaderState state) {

		this.state = state;
		running = false;
		deadline = -1;
	}

	/**
	 * Retrieve the headset plug status
	 * 
	 * @param intent
	 *            - reference to the intent object
	 * @return - true - if headset plugged, false - otherwise
	 */
	protected static boolean isHeadsetPlugged(Intent intent) {

		// ACTION_HEADSET_PLUG is sticky; both the state and microphone extras must be at least 1,
		// so a headset without a microphone counts as unplugged.
		if (intent != null) {
			int state = intent.getExtras().getInt("state");
			int micEnabled = intent.getExtras().getInt("microphone");
			return state >= 1 && micEnabled >= 1;
		} else {
			return false;
		}
	}

	/**
	 * Run the loop that executes the scheduled action and checks the headset
	 */
	final void monitorLoop() {

		running = true;
		deadline = -1;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		while (running) {
			try {
				Thread.sleep(200L);
				// Ends this loop once start or stop has replaced or cleared the thread reference.
				if (Thread.currentThread() != monitorThread) {
					break;
				}
				if (deadline > 0L) {
					if (deadline < System.currentTimeMillis()) {
						// Cleared first so the action runs once unless it schedules itself again.
						deadline = -1L;
						// Action codes: 0 failure, 1 detection retry, 2 to 4 buffer clear, 5
						// resend, any other a timeout error.
						switch (action) {
						case 0:
							state.notifyFailure();
							continue;

						case 1:
							state.retry();
							continue;

						case 2:
						case 3:
						case 4:
							state.clearBuffers();
							continue;

						case 5:
							state.resend();
							continue;

						default:
							state.reportError(ErrorType.TIMEOUT);
							continue;
						}
					} else {
						// Only a pending failure is cancelled early, and only when a headset with
						// microphone is present.
						if (action != 0) {
							continue;
						}
						Intent stateStatus = state.getAppContext()
								.registerReceiver(null, filter);
						boolean stateflag = isHeadsetPlugged(stateStatus);
						if (stateflag) {
							deadline = -1L;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Status Monitor start the status monitor thread
	 */
	public void start() {

		if (running) {
			return;
		} else {
			monitorThread = new Thread(new MonitorTask(this));
			monitorThread.setPriority(Thread.MIN_PRIORITY);
			monitorThread.start();
			return;
		}
	}

	/**
	 * set/ schedule the event on the Status Monitor Thread
	 * 
	 * @param action
	 *            - current event
	 * @param time
	 *            - time span for the event to be executed
	 */
	public void schedule(int action, long time) {

		this.action = action;
		// Zero or negative cancels the deadline but still overwrites the action.
		if (time <= 0L) {
			deadline = -1L;
		} else {
			deadline = System.currentTimeMillis() + time;
		}
	}

	/**
	 * stop the scheduled event
	 */
	public void stop() {

		try {
			if (running) {
				running = false;
				// Waits at most 30 ms for the thread to finish.
				monitorThread.join(30L);
				monitorThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
