/*
 * Builds the key-delete command 0x1C05 from a scope byte, a key-type byte and an index; the
 * constructor is private and there is one factory per scope.
 */
package com.newland.me.command.pin.pinpad;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.BasicCommand;

/**
 * 删除密钥：0 全部工作密钥（索引密钥），1 整个密钥库，2 某个主密钥，3 某个工作密钥
 */
public class KeyDeleteCommands extends BasicCommand {
	private KeyDeleteCommands(int what, WorkingKeyType type, int index) {
		// The type byte is the enum ordinal, or 0 when no type is given, so forWorkingKey(MAC, 5)
		// sends 3, 1 and 5.
		super(0x1C05, (byte) what, (byte) (type == null ? 0 : type.ordinal()), index);
	}

	public static KeyDeleteCommands forIndexKey() {
		return new KeyDeleteCommands(0, null, 0);
	}

	public static KeyDeleteCommands forKeyStore() {
		return new KeyDeleteCommands(1, null, 0);
	}

	public static KeyDeleteCommands forMainKey(int index) {
		return new KeyDeleteCommands(2, null, index);
	}

	public static KeyDeleteCommands forWorkingKey(WorkingKeyType type, int index) {
		return new KeyDeleteCommands(3, type, index);
	}
}
