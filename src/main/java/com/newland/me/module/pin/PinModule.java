/*
 * Runs PIN pad operations through typed device commands: MAC calculation, key deletion, working
 * key and random keyboard loading, and PIN entry. calcMac splits data longer than 1024 bytes into
 * a first/next/last block sequence, sending one command per block and keeping only the last
 * result. The delete methods turn any exception into false, and loadWorkingKey throws unless the
 * answer code is "00". PIN entry has three overloads. The blocking one waits for the final result
 * and maps intermediate, timeout, parameter-error and cancel outcomes to null. The two listener
 * overloads register a handler that turns every device notification into a PinInputEvent for the
 * caller's listener. Each PIN entry path chooses the fixed-key command when the key management
 * type is FIXED, otherwise the generic PinInputCommand, and stores the command it built in the
 * inherited lastCommand field.
 */
package com.newland.me.module.pin;

import com.newland.me.command.pin.pinpad.KeyDeleteCommands;
import com.newland.me.command.pin.pinpad.LoadWorkingKeyCommand;
import com.newland.me.command.pin.pinpad.LoadWorkingKeyCommand.LoadWorkingKeyResult;
import com.newland.me.command.pin.pinpad.LoadRandomKeyboardCommand;
import com.newland.me.command.pin.pinpad.LoadRandomKeyboardCommand.LoadRandomKeyboardResult;
import com.newland.me.command.pin.pinpad.PinInputCommand;
import com.newland.me.command.pin.pinpad.PinInputCommand.PinInputNotifyResult;
import com.newland.me.command.pin.pinpad.PinInputCommand.PinInputResult;
import com.newland.me.command.pin.pinpad.PinInputCommand.PinInputMidResult;
import com.newland.me.command.pin.pinpad.FixedKeyPinInputCommand;
import com.newland.me.command.pin.pinpad.FixedKeyPinInputCommand.FixedKeyPinInputNotifyResult;
import com.newland.me.command.pin.pinpad.FixedKeyPinInputCommand.FixedKeyPinInputResult;
import com.newland.me.command.pin.pinpad.FixedKeyPinInputCommand.FixedKeyPinInputMidResult;
import com.newland.me.command.mac.MacCommand;
import com.newland.me.command.mac.MacCommand.MacResult2;
import com.newland.me.command.mac.MacCommand.MacBlockType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.CommandExecutor.ResponseHandler;
import com.newland.mtypex.DeviceService;
import com.newland.mtypex.response.Response;

import java.util.concurrent.TimeUnit;

/**
 * 密码键盘模块实现类
 * <p>
 * 详见：{@link K21Pininput}
 * </p>
 * 
 * 
 */
public class PinModule extends BasePinModule implements K21Pininput {
	/**
	 * Largest number of data bytes sent in a single MAC command. Longer input is split into chunks
	 * of this size.
	 */
	private final static int MAX_BLOCK_SIZE = 1024;
	DeviceLogger logger = DeviceLoggerFactory.getLogger(PinModule.class);
	
	/**
	 * Device return codes checked by the blocking PIN entry. Timeout (12) and parameter error (11)
	 * are both logged as failures and give null.
	 */
	private final static int TIMEOUT_ERROR_CODE = 12;
	
	/**
	 * Return code the blocking PIN entry treats as a user cancel; it is logged and gives null.
	 */
	private final static int CANCEL_RETURN_CODE = 6;
	
	private final static int PARAM_ERROR_CODE = 11;

	public PinModule(DeviceService deviceService) {
		super(deviceService);
	}

	/**
	 * Input is consumed by repeatedly replacing the local data reference with a copy of the unsent
	 * tail, so the caller's array is never modified. The iv argument is not passed to any
	 * MacCommand here.
	 */
	@Override
	public MacResult calcMac(MacAlgorithm macAlgorithm,
	                         KeyManageType keyManageType, WorkingKey workingKey,
	                         byte[] data, byte[] iv) {
		// Only data strictly longer than 1024 bytes is chunked. Exactly 1024 bytes, shorter data
		// and null data all go as a single ONLY_BLOCK command.
		if (data != null && data.length > MAX_BLOCK_SIZE) {
			boolean firstFlag = true;
			MacResult2 macResult2;
			do {
				MacCommand command;
				// The first pass always sends the first 1024 bytes as FIRST_BLOCK. For example,
				// 2500 bytes leaves 1476 in data.
				if (firstFlag) {
					byte[] willUseData = new byte[MAX_BLOCK_SIZE];
					System.arraycopy(data, 0, willUseData, 0,
							willUseData.length);
					byte[] tmpData = new byte[data.length - willUseData.length];
					System.arraycopy(data, willUseData.length, tmpData, 0,
							tmpData.length);
					data = tmpData;
					firstFlag = false;
					command = new MacCommand(MacBlockType.FIRST_BLOCK,
							macAlgorithm, keyManageType, workingKey,
							willUseData);
				} else {
					// Middle chunks are sent while more than 1024 bytes remain. With 1476 left,
					// 1024 are sent as NEXT_BLOCK and 452 remain.
					if (data.length > MAX_BLOCK_SIZE) {
						byte[] willUseData = new byte[MAX_BLOCK_SIZE];
						System.arraycopy(data, 0, willUseData, 0,
								willUseData.length);
						byte[] tmpData = new byte[data.length
								- willUseData.length];
						System.arraycopy(data, willUseData.length, tmpData, 0,
								tmpData.length);
						data = tmpData;
						command = new MacCommand(MacBlockType.NEXT_BLOCK,
								macAlgorithm, keyManageType, workingKey,
								willUseData);
					} else {
						// The remainder, 1 to 1024 bytes, goes as LAST_BLOCK. Setting data to an
						// empty array ends the loop. For 1025 bytes the sequence is FIRST (1024)
						// then LAST (1).
						command = new MacCommand(MacBlockType.LAST_BLOCK,
								macAlgorithm, keyManageType, workingKey, data);
						data = new byte[0];
					}
				}
				// Each block is a separate device round trip, and only the result of the final
				// block is kept.
				macResult2 = execute(command);
			} while (data.length > 0);
			// The MAC and KSN returned are from the last-block response, which carries the result
			// for the whole chained input.
			return new MacResult(macResult2.getMac(), macResult2.getKsn());
		} else {
			// A single command carries the whole input when no chunking is needed.
			MacCommand onlyBlockMac = new MacCommand(MacBlockType.ONLY_BLOCK,
					macAlgorithm, keyManageType, workingKey, data);
			MacResult2 macResult2 = execute(onlyBlockMac);
			return new MacResult(macResult2.getMac(), macResult2.getKsn());
		}
	}

	/**
	 * Each delete variant builds its command from a KeyDeleteCommands factory. Any exception,
	 * including a device error, becomes false rather than propagating.
	 */
	@Override
	public boolean deleteIndexKey() {
		try {
			KeyDeleteCommands cmd = KeyDeleteCommands
					.forIndexKey();
			execute(cmd);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteKeyStore() {
		try {
			KeyDeleteCommands cmd = KeyDeleteCommands
					.forKeyStore();
			execute(cmd);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteMainKey(int mainKeyIndex) {
		try {
			KeyDeleteCommands cmd = KeyDeleteCommands
					.forMainKey(mainKeyIndex);
			execute(cmd);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteWorkingKey(WorkingKeyType workingKeyType,
	                                int keyIndex) {
		try {
			KeyDeleteCommands cmd = KeyDeleteCommands
					.forWorkingKey(workingKeyType, keyIndex);
			execute(cmd);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public LoadPKResultCode loadPublicKey(LoadPKType loadPKType, int timeout,
	                                      String dataBlockNumHex, byte[] modulusBytes,
	                                      byte[] expBytes, byte[] cipherBytes, byte[] checkValue) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	/**
	 * Returns the keyboard data bytes the device reports after loading the given random key
	 * layout.
	 */
	@Override
	public byte[] loadRandomKeyboard(KeyboardRandom randomLoadprompt) {
		LoadRandomKeyboardResult result = this.execute(new LoadRandomKeyboardCommand(randomLoadprompt));
		return result.getKeyboardData();
	}

	/**
	 * Wraps the raw bytes in a KeyboardRandom and runs the same command as the other overload.
	 */
	@Override
	public byte[] loadRandomKeyboard(byte[] primitiveRandomKey) {
		LoadRandomKeyboardResult result = this.execute(new LoadRandomKeyboardCommand(new KeyboardRandom(
				primitiveRandomKey)));
		return result.getKeyboardData();
	}

	/**
	 * Only the answer code "00" counts as success; any other code throws DeviceRTException -103
	 * containing that code. On success the device's check value is returned.
	 */
	@Override
	public byte[] loadWorkingKey(KeyWorkingMode keyWorkingMode,
	                             WorkingKeyType workingKeyType, int mainKeyIndex, int keyIndex,
	                             byte[] cipherWorkingKeyBytes, byte[] checkValue) {
		LoadWorkingKeyCommand cmd = new LoadWorkingKeyCommand(
				keyWorkingMode, workingKeyType, mainKeyIndex,
				keyIndex, cipherWorkingKeyBytes, checkValue);
		LoadWorkingKeyResult result = execute(cmd);
		String responseCode = result.getAnswerCode();
		if (!responseCode.equals("00")) {
			throw new DeviceRTException(-103,
					"load working key failed: AnswerCode = " + responseCode);
		}
		return result.getCheckValue();
	}

	/**
	 * Same as the mode-taking overload, with the working mode fixed to KeyWorkingMode.ENCRYPT.
	 */
	@Override
	public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int mainKeyIndex, 
			int keyIndex, byte[] cipherWorkingKeyBytes, byte[] checkValue) {
		LoadWorkingKeyCommand cmd = new LoadWorkingKeyCommand(
				KeyWorkingMode.ENCRYPT, workingKeyType, mainKeyIndex, keyIndex,
				cipherWorkingKeyBytes, checkValue);
		LoadWorkingKeyResult result = execute(cmd);
		String responseCode = result.getAnswerCode();
		if (!responseCode.equals("00")) {
			throw new DeviceRTException(-103,
					"load working key failed: AnswerCode = " + responseCode);
		}
		return result.getCheckValue();
	}


	/**
	 * Blocking PIN entry. Returns a PinInputEvent only for a final result whose return code is not
	 * 11, 12 or 6; every other outcome returns null. The IV, key sound parameters and peripheral
	 * monitors are always passed as null.
	 */
	@Override
	public PinInputEvent startStandardPinInput(
			WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String acctNo, int mainAcctLen,
			byte[] checkValue, boolean isNeedEnterProcess, String prompt,
			long timeout, TimeUnit unit) {
		PinInputCommand cmd = null;
		PinInputResult resp = null;
		// The device timeout is sent in whole seconds, and the host waits three seconds more. For
		// example, 60 seconds gives a 63-second wait.
		int ttimeout = (int) unit.toSeconds(timeout);
		if (KeyManageType.FIXED.equals(keyManageType)) {
			FixedKeyPinInputCommand fixedKeyCmd = new FixedKeyPinInputCommand(
					workingKey, keyManageType, accountInputType,
					acctNo, mainAcctLen, null,
					isNeedEnterProcess ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt,
					ttimeout,null,null,checkValue);
			 
			// The command is stored in lastCommand before it is executed.
			lastCommand = fixedKeyCmd ; 
			// 超时处理
			Response lResp = executeWithTimeout(fixedKeyCmd,
					ttimeout + 3, TimeUnit.SECONDS);
			// A null response from executeWithTimeout is returned as null.
			if (lResp == null) {
				return null; 
			}
			// An intermediate notification cannot be delivered through a blocking call, so it is
			// logged and treated as no result.
			if (lResp instanceof FixedKeyPinInputMidResult) {
				logger.debug("not support notification using blocking method!");
				return null;
			}
			FixedKeyPinInputResult fixedResp = (FixedKeyPinInputResult) lResp;
			
			// Timeout and parameter error are logged together as failures. Cancel is checked
			// separately only to log a different message. All three return null.
			if(TIMEOUT_ERROR_CODE == fixedResp.getReturnCode() || PARAM_ERROR_CODE == fixedResp.getReturnCode()){
				logger.debug("pin input failed:return code:"+fixedResp.getReturnCode());
				return null ; 
			}
			if(CANCEL_RETURN_CODE == fixedResp.getReturnCode()){
				logger.debug("user cancel input:return code:"+fixedResp.getReturnCode());
				return null ; 
			}
			// Successful entry gives the PIN block, entered length and KSN.
			return new PinInputEvent(fixedResp.getPinBlock(), fixedResp.getInputLength(), fixedResp.getKsn());
		} else {
			// Non-fixed key types go through PinInputCommand, with the same null arguments and the
			// same result handling as the fixed-key branch.
			cmd = new PinInputCommand(workingKey,
					keyManageType, accountInputType, acctNo, mainAcctLen,
					null, isNeedEnterProcess ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, ttimeout,null,null,checkValue);
			// 超时处理
			lastCommand = cmd ; 
			Response lResp = executeWithTimeout(cmd,
					ttimeout + 3, TimeUnit.SECONDS);
			if (lResp == null) {
				return null; 
			}
			
			// Same intermediate-result rule as the fixed-key branch.
			if (lResp instanceof PinInputMidResult) {
				logger.debug("not support notification using blocking method!");
				return null;
			}
			resp = (PinInputResult) lResp;
			
			if(TIMEOUT_ERROR_CODE == resp.getReturnCode() || PARAM_ERROR_CODE == resp.getReturnCode()){
				logger.debug("pin input failed:return code:"+resp.getReturnCode());
				return null ; 
			}
			if(CANCEL_RETURN_CODE == resp.getReturnCode()){
				logger.debug("user cancel input:return code:"+resp.getReturnCode());
				return null ; 
			}
			return new PinInputEvent(resp.getPinBlock(), resp.getInputLength(), resp.getKsn());
		}
	}

	/**
	 * Asynchronous PIN entry. Results reach the listener through executeWithListener, and nothing
	 * is returned to the caller. Both branches build identical conversion logic and differ only in
	 * the command and notification types.
	 */
	@Override
	public void startStandardPinInput(WorkingKey workingKey,
	                                  KeyManageType keyManageType,
	                                  AccountInputType accountInputType, String acctNo, int mainAcctLen,
	                                  byte[] checkValue, boolean isNeedEnterProcess, String prompt, long timeout,
	                                  TimeUnit unit, DeviceEventListener<PinInputEvent> listener) {
		ResponseHandler callback = null;
		int ttimeout = (int) unit.toSeconds(timeout);
		com.newland.mtypex.command.Command cmd = null;
		if (KeyManageType.FIXED.equals(keyManageType)) {
			cmd = new FixedKeyPinInputCommand(
					workingKey, keyManageType, accountInputType,
					acctNo, mainAcctLen, null,
					isNeedEnterProcess ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, ttimeout,null,null,checkValue);
			// Runs for each notification. A final result becomes an event with PIN block, length
			// and KSN. Anything else is cast to the intermediate type and becomes an event
			// carrying only its result code.
			callback = new ResponseHandler<FixedKeyPinInputNotifyResult>() {
				@Override
				public void onResponse(FixedKeyPinInputNotifyResult r,
						ResultController<FixedKeyPinInputNotifyResult> controller) {
					PinInputEvent event;
					// Any notification that is not a final result is assumed to be an intermediate
					// one, so the cast below depends on the command producing only these two
					// types.
					if (r instanceof FixedKeyPinInputResult) {
						FixedKeyPinInputResult resp = (FixedKeyPinInputResult) r;
						event = new PinInputEvent(resp.getPinBlock(),
								resp.getInputLength(), resp.getKsn());
					} else {
						FixedKeyPinInputMidResult resp = (FixedKeyPinInputMidResult) r;
						event = new PinInputEvent(resp.getResultCode());
					}
					// The event is wrapped in a ResponseCause and handed to controller.next, which
					// is how it reaches the listener given to executeWithListener.
					ResponseCause<PinInputEvent> resultCause = new ResponseCause<PinInputEvent>();
					resultCause.setCause(event);
					controller.next(resultCause);
				}
			};
		} else {
			cmd = new PinInputCommand(workingKey,
					keyManageType, accountInputType, acctNo, mainAcctLen,
					null, isNeedEnterProcess ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt, ttimeout,null,null,checkValue);
			callback = new ResponseHandler<PinInputNotifyResult>() {

				@Override
				public void onResponse(PinInputNotifyResult r,
					                   ResultController<PinInputNotifyResult> controller) {
					PinInputEvent event = null ; 
					if (r instanceof PinInputResult) {
						PinInputResult resp = (PinInputResult) r;
						event = new PinInputEvent(resp.getPinBlock(),
								resp.getInputLength(), resp.getKsn());
					} else {
						PinInputMidResult resp = (PinInputMidResult) r;
						event = new PinInputEvent(resp.getResultCode());
					}
					ResponseCause<PinInputEvent> resultCause = new ResponseCause<PinInputEvent>();
					resultCause.setCause(event);
					controller.next(resultCause);
				}
			};
		}
		// Uses the same three-second margin over the device timeout as the blocking overload.
		executeWithListener(cmd,
				ttimeout + 3,
				TimeUnit.SECONDS, listener, callback);
		// Here lastCommand is set after executeWithListener is called, whereas the blocking
		// overload sets it before executing.
		lastCommand = cmd ; 
	}
	

	/**
	 * Full-parameter listener form. The caller supplies the IV, confirm mode, key sound parameters
	 * and peripheral monitors, which the other overloads leave null or derive from a boolean.
	 */
	@Override
	public void startStandardPinInput(String prompt, WorkingKey workingKey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String acctNo, int mainAcctLen, byte[] checkValue, byte[] iv,
			PinConfirmType standardPinInputMode, long timeout, TimeUnit unit,
			KeySoundParams keySoundParams, PeripheralMonitor[] peripheralMonitors,
			DeviceEventListener<PinInputEvent> listener) {
		int ttimeout = (int) unit.toSeconds(timeout);
		com.newland.mtypex.command.Command cmd = null;

		// 对于卡号为必填的密码输入，如果不带卡号则报错
		if (acctNo == null && accountInputType != AccountInputType.UNUSE_ACCOUNT) {
			// An account number is required unless the type is UNUSE_ACCOUNT. The check runs
			// before any command is built, so nothing is sent when it fails.
			throw new DeviceRTException(-113, "startstandardPininput failed:acctSymbol is null");
		} 

		ResponseHandler callback = null;
		if (KeyManageType.FIXED.equals(keyManageType)) {
			cmd = new FixedKeyPinInputCommand(
					workingKey, keyManageType, accountInputType,
					acctNo, mainAcctLen, iv,
					standardPinInputMode, prompt, ttimeout,
					keySoundParams,peripheralMonitors,checkValue);

			// Same notification-to-event conversion as the simpler listener overload.
			callback = new ResponseHandler<FixedKeyPinInputNotifyResult>() {
				 
				
				@Override
				public void onResponse(FixedKeyPinInputNotifyResult r,
						ResultController<FixedKeyPinInputNotifyResult> controller) {
					PinInputEvent event = null ; 
					if (r instanceof FixedKeyPinInputResult) {
						FixedKeyPinInputResult resp = (FixedKeyPinInputResult) r;
						event = new PinInputEvent(resp.getPinBlock(),
								resp.getInputLength(), resp.getKsn());
					} else {
						FixedKeyPinInputMidResult resp = (FixedKeyPinInputMidResult) r;
						event = new PinInputEvent(resp.getResultCode());
					}
					ResponseCause<PinInputEvent> resultCause = new ResponseCause<PinInputEvent>();
					resultCause.setCause(event);
					controller.next(resultCause);
				}
			};
		} else {
			// Non-fixed key types pass the same IV, confirm mode and extra parameters to
			// PinInputCommand.
			cmd = new PinInputCommand(workingKey,
					keyManageType, accountInputType, acctNo, mainAcctLen,
					iv, standardPinInputMode, prompt, ttimeout,
					keySoundParams,peripheralMonitors,checkValue);

			callback = new ResponseHandler<PinInputNotifyResult>() {

				@Override
				public void onResponse(PinInputNotifyResult r,
					                   ResultController<PinInputNotifyResult> controller) {
					PinInputEvent event = null ; 
					if (r instanceof PinInputResult) {
						PinInputResult resp = (PinInputResult) r;
						event = new PinInputEvent(resp.getPinBlock(),
								resp.getInputLength(), resp.getKsn());
					} else {
						PinInputMidResult resp = (PinInputMidResult) r;
						event = new PinInputEvent(resp.getResultCode());
					}
					ResponseCause<PinInputEvent> resultCause = new ResponseCause<PinInputEvent>();
					resultCause.setCause(event);
					controller.next(resultCause);
				}
			};
		}
		// Uses the same three-second margin over the device timeout as the other PIN entry
		// methods.
		executeWithListener(cmd,
				ttimeout + 3, 
				TimeUnit.SECONDS, listener, callback);
		// As in the simpler listener overload, the command is recorded only after
		// executeWithListener has been called.
		lastCommand = cmd ; 

	}
}
