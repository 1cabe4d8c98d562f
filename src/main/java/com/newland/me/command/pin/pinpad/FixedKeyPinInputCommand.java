/*
 * Builds the PIN entry command for the fixed-key system, sending the key index, key system,
 * account settings, IV, confirm mode, prompt, timeout and check value under code 0x1C02. toResult
 * wraps each device answer: a continue answer becomes a FixedKeyPinInputMidResult and any other
 * answer becomes a FixedKeyPinInputResult. Both classes parse through
 * PinInputCommand.PinInputNotifyResult, so the digit count, PIN block and KSN are read exactly as
 * for PinInputCommand.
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
 * 固定密钥体系的密码输入：密码块用主密钥加密，应答同 {@link PinInputCommand}
 */
public class FixedKeyPinInputCommand extends Command<FixedKeyPinInputCommand.FixedKeyPinInputNotifyResult> {
	public FixedKeyPinInputCommand(WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String acctNo, int mainAcctLen, byte[] iv, PinConfirmType confirmType,
			String prompt, int timeout, KeySoundParams keySoundParams, PeripheralMonitor[] monitors,
			byte[] checkValue) {
		super(0x1C02, workingKey.getIndex(), keyManageType, accountInputType, acctNo, mainAcctLen, iv, confirmType,
				prompt, timeout, checkValue);
	}

	@Override
	public FixedKeyPinInputNotifyResult toResult(Response r) {
		// Only the class differs between the two branches, so callers tell a progress notice from
		// the final answer with instanceof.
		return r.isContinue() ? new FixedKeyPinInputMidResult(r) : new FixedKeyPinInputResult(r);
	}

	public static class FixedKeyPinInputNotifyResult extends PinInputCommand.PinInputNotifyResult {
		FixedKeyPinInputNotifyResult(Response r) {
			super(r);
		}
	}

	public static class FixedKeyPinInputResult extends FixedKeyPinInputNotifyResult {
		FixedKeyPinInputResult(Response r) {
			super(r);
		}
	}

	public static class FixedKeyPinInputMidResult extends FixedKeyPinInputNotifyResult {
		FixedKeyPinInputMidResult(Response r) {
			super(r);
		}
	}
}
