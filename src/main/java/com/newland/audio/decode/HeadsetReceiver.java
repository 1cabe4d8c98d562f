package com.newland.audio.decode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renletro.swiper.SwiperState;

/**
 * Ends the session when the reader is unplugged; keeps the reader's signal from acting as a media button
 */
final class HeadsetReceiver extends BroadcastReceiver {
	private final SwiperController controller;

	HeadsetReceiver(SwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		} else if (intent.getIntExtra("state", 0) == 0 && controller.getState() != SwiperState.STATE_IDLE) {
			controller.state.notifyCancel();
		}
	}
}
