package com.newland.audio.decode;

import java.util.TimerTask;

/**
 * Ends a session whose reader neither answered nor failed within the session time
 */
final class TimeoutTask extends TimerTask {
	private final SwiperController controller;

	TimeoutTask(SwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.state.reportError(ErrorType.TIMEOUT);
	}
}
