/*
 * Sends a KeyboardRandom's layout bytes unchanged under code 0x1C04 and exposes the bytes the
 * device answers with through getKeyboardData.
 */
package com.newland.me.command.pin.pinpad;

import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 装载随机键盘布局，应答带设备实际使用的布局
 */
public class LoadRandomKeyboardCommand extends Command<LoadRandomKeyboardCommand.LoadRandomKeyboardResult> {
	public LoadRandomKeyboardCommand(KeyboardRandom keyboard) {
		super(0x1C04, keyboard.getLayout());
	}

	@Override
	public LoadRandomKeyboardResult toResult(Response r) {
		return new LoadRandomKeyboardResult(r);
	}

	public static class LoadRandomKeyboardResult extends Response {
		private final byte[] keyboardData;

		LoadRandomKeyboardResult(Response r) {
			// The answer goes through r.check() before the data is read, as in the other results
			// here that read their data without testing isSuccess.
			super(r.check());
			keyboardData = bytes();
		}

		public byte[] getKeyboardData() {
			return keyboardData;
		}
	}
}
