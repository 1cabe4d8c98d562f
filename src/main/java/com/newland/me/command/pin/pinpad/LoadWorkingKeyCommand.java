/*
 * Builds the working-key load command 0x1C03 from the mode, key type, master and target key
 * indexes, encrypted key and check value, and reads back the check value the device reports.
 */
package com.newland.me.command.pin.pinpad;

import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 装载工作密钥：密文用主密钥解密后存入，应答带设备算出的校验值
 */
public class LoadWorkingKeyCommand extends Command<LoadWorkingKeyCommand.LoadWorkingKeyResult> {
	public LoadWorkingKeyCommand(KeyWorkingMode mode, WorkingKeyType type, int mainKeyIndex, int keyIndex,
			byte[] cipherKey, byte[] checkValue) {
		super(0x1C03, mode, type, mainKeyIndex, keyIndex, cipherKey, checkValue);
	}

	@Override
	public LoadWorkingKeyResult toResult(Response r) {
		return new LoadWorkingKeyResult(r);
	}

	public static class LoadWorkingKeyResult extends Response {
		private final byte[] checkValue;

		LoadWorkingKeyResult(Response r) {
			super(r);
			// The check value is read only on success, so on any other answer getCheckValue
			// returns null and callers must test for that before comparing.
			checkValue = isSuccess() ? bytes() : null;
		}

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
