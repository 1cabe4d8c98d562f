/*
 * The states a card reader session can be in.
 */
package com.renletro.swiper;

public enum SwiperState {
	STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING
}
