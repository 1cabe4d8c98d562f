/*
 * Contract for the K21 PIN pad: MAC calculation, key deletion by scope, loading public, working
 * and random-keyboard keys, and PIN entry that either blocks or reports through a listener. The
 * delete methods return a boolean outcome, and the load methods return bytes produced by the
 * device or a result code.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * K21 密码键盘：密码输入、MAC 计算与密钥管理
 */
public interface K21Pininput {
	MacResult calcMac(MacAlgorithm macAlgorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data,
			byte[] iv);

	/**
	 * The four delete methods mirror the four scopes KeyDeleteCommands can build: index keys, the
	 * whole key store, one master key, and one working key.
	 */
	boolean deleteIndexKey();

	boolean deleteKeyStore();

	boolean deleteMainKey(int mainKeyIndex);

	boolean deleteWorkingKey(WorkingKeyType workingKeyType, int keyIndex);

	LoadPKResultCode loadPublicKey(LoadPKType loadPKType, int timeout, String dataBlockNumHex, byte[] modulusBytes,
			byte[] expBytes, byte[] cipherBytes, byte[] checkValue);

	byte[] loadRandomKeyboard(KeyboardRandom randomLoadprompt);

	byte[] loadRandomKeyboard(byte[] primitiveRandomKey);

	/** 装载工作密钥，返回设备计算的校验值 */
	byte[] loadWorkingKey(KeyWorkingMode keyWorkingMode, WorkingKeyType workingKeyType, int mainKeyIndex,
			int keyIndex, byte[] cipherWorkingKeyBytes, byte[] checkValue);

	/**
	 * This overload takes no KeyWorkingMode; ENCRYPT is the only mode that KeyWorkingMode defines.
	 */
	byte[] loadWorkingKey(WorkingKeyType workingKeyType, int mainKeyIndex, int keyIndex,
			byte[] cipherWorkingKeyBytes, byte[] checkValue);

	/** 阻塞式密码输入，取消返回 null */
	PinInputEvent startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String acctNo, int mainAcctLen, byte[] checkValue,
			boolean isNeedEnterProcess, String prompt, long timeout, TimeUnit unit);

	/**
	 * The listener overloads return nothing and deliver PinInputEvents to the listener instead;
	 * the longer one also takes an IV, a confirm mode, key sounds and peripheral monitors.
	 */
	void startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String acctNo, int mainAcctLen, byte[] checkValue,
			boolean isNeedEnterProcess, String prompt, long timeout, TimeUnit unit,
			DeviceEventListener<PinInputEvent> listener);

	void startStandardPinInput(String prompt, WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String acctNo, int mainAcctLen, byte[] checkValue, byte[] iv,
			PinConfirmType standardPinInputMode, long timeout, TimeUnit unit, KeySoundParams keySoundParams,
			PeripheralMonitor[] peripheralMonitors, DeviceEventListener<PinInputEvent> listener);
}
