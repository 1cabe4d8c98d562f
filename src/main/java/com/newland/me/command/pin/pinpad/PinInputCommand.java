/*
 * Builds the master/working-key PIN entry command 0x1C01 and parses the stream of answers it
 * produces. toResult runs once per answer: a continue answer becomes a PinInputMidResult and any
 * other becomes a PinInputResult. Both parse through PinInputNotifyResult, which
 * FixedKeyPinInputCommand also reuses.
 */
package com.newland.me.command.pin.pinpad;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * 密码输入（主密钥/工作密钥体系）。每按一个数字键设备发一个中间应答（已输入位数），结束时发最终应答：
 * 00 带 ISO 9564 格式0 密码块，06 用户取消，12 超时。
 */
public class PinInputCommand extends Command<PinInputCommand.PinInputNotifyResult> {
	public PinInputCommand(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String acctNo, int mainAcctLen, byte[] iv, PinConfirmType confirmType, String prompt, int timeout,
			KeySoundParams keySoundParams, PeripheralMonitor[] monitors, byte[] checkValue) {
		super(0x1C01, workingKey.getIndex(), keyManageType, accountInputType, acctNo, mainAcctLen, iv, confirmType,
				prompt, timeout, checkValue);
	}

	@Override
	public PinInputNotifyResult toResult(Response r) {
		return r.isContinue() ? new PinInputMidResult(r) : new PinInputResult(r);
	}

	/** 中间应答与最终应答的共同字段 */
	public static class PinInputNotifyResult extends Response {
		private final byte[] pinBlock;
		private final int inputLength;
		private final byte[] ksn;

		PinInputNotifyResult(Response r) {
			super(r);
			boolean done = isSuccess();
			// The digit-count byte comes first in both continue and success answers, so a continue
			// answer after three digits gives inputLength 3 with a null PIN block and KSN.
			inputLength = isContinue() || done ? u8() : 0;
			// On success the reads run count, PIN block, then KSN; a cancel or timeout answer
			// reads nothing and leaves 0 and nulls.
			pinBlock = done ? bytes() : null;
			ksn = done ? bytes() : null;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public int getInputLength() {
			return inputLength;
		}

		public byte[] getKsn() {
			return ksn;
		}

		public int getReturnCode() {
			// The answer code is parsed as a decimal number, so 06 gives 6 and 12 gives 12; a
			// non-numeric code throws NumberFormatException.
			return Integer.parseInt(getAnswerCode());
		}

		/** 中间应答：已输入位数 */
		public int getResultCode() {
			return inputLength;
		}
	}

	public static class PinInputResult extends PinInputNotifyResult {
		PinInputResult(Response r) {
			super(r);
		}
	}

	public static class PinInputMidResult extends PinInputNotifyResult {
		PinInputMidResult(Response r) {
			super(r);
		}
	}
}
