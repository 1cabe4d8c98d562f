package com.newland.audio.decode;

/**
 * Body of the status monitor thread
 */
final class MonitorTask implements Runnable {
	private final StatusMonitor monitor;

	MonitorTask(StatusMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		monitor.monitorLoop();
	}
}
