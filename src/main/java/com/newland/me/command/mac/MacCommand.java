/*
 * Builds one block of a MAC calculation, sending the block type, algorithm, key system, working
 * key index and data under code 0x1C06, and reads each checked answer as a MAC followed by a KSN.
 */
package com.newland.me.command.mac;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.response.Response;

/**
 * MAC计算；长数据分块送入，设备在最后一块（或唯一一块）后给出MAC
 */
public class MacCommand extends Command<MacCommand.MacResult2> {
	public enum MacBlockType {
		FIRST_BLOCK, NEXT_BLOCK, LAST_BLOCK, ONLY_BLOCK
	}

	public MacCommand(MacBlockType blockType, MacAlgorithm algorithm, KeyManageType keyManageType,
			WorkingKey workingKey, byte[] data) {
		super(0x1C06, blockType, algorithm, keyManageType, workingKey.getIndex(), data);
	}

	@Override
	public MacResult2 toResult(Response r) {
		return new MacResult2(r);
	}

	public static class MacResult2 extends Response {
		private final byte[] mac;
		private final byte[] ksn;

		MacResult2(Response r) {
			super(r.check());
			// The MAC is read first and the KSN second; because each bytes() call yields the next
			// field, swapping these two lines would swap the fields.
			mac = bytes();
			ksn = bytes();
		}

		public byte[] getMac() {
			return mac;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
