/*
 * Turns default EMV parameter entries into terminal configuration. writeAidParams and
 * writeCapkParams convert each hex text entry of EmvDefaults into bytes and pass it to loadAids or
 * loadCapks. Those walk the bytes as a flat TLV list, fill one application or key record, and
 * register it with the EMV core. The core manager is static and is obtained and initialised only
 * inside getInstance, so the load methods depend on getInstance having run. Each loader also sets
 * the matching TransContext flag, which PbocService checks to avoid loading twice.
 */
package com.renletro.emv2;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.log.Logger;

import java.math.BigInteger;

public class EmvParamLoader {

	private static EmvParamLoader instance = null;
	private static PosEmvCoreManager coreManager = null;

	/**
	 * Creates the instance and initialises the EMV environment once each, on the first call.
	 */
	public static EmvParamLoader getInstance() {
		if (instance == null) {
			instance = new EmvParamLoader();
		}
		if (coreManager == null) {
			coreManager = PosEmvCoreManager.getDefault();
			coreManager.EmvEnvInit();
		}
		return instance;
	}

	/**
	 * Parses one AID entry into a fresh PosEmvAppList and returns the core's add result, or -1
	 * when a tag cannot be parsed or its value runs past the buffer.
	 */
	public int loadAids(byte[] buffer, int length) {
		Logger.debug(getClass(), "AID[" + length + "]" + HexUtil.toHex(buffer, length));
		String tempData = null;
		int i = 0;
		byte[] auc_Buffer = null;
		byte[] tag = null;
		short[] tagInfo = null;
		PosEmvAppList ps_EmvApp = new PosEmvAppList();

		while (i < length) {
			Logger.debug(getClass(), "TLVParse start i=" + i);
			// parseTagInfo yields the tag, the value offset and the value length; the value is
			// copied out, and the next tag starts right after it.
			tagInfo = TlvUtil.parseTagInfo(buffer, i);
			Logger.debug(getClass(), "tagInfo.length=" + tagInfo.length);
			if (tagInfo == null || tagInfo.length != 3 || buffer.length < (tagInfo[1] + tagInfo[2])) {
				return -1;
			}
			Logger.debug(getClass(), "TLVParse tagInfo[0]=" + BcdUtil.toDisplay(TlvUtil.tagToBytes(tagInfo[0]), false) + " tagInfo[1]=" + tagInfo[1] + " tagInfo[2]=" + tagInfo[2]);
			auc_Buffer = new byte[tagInfo[2]];
			System.arraycopy(buffer, tagInfo[1], auc_Buffer, 0, tagInfo[2]);
			tag = auc_Buffer;
			Logger.debug(getClass(), "TLVParse buffer[" + BcdUtil.toHexString(tag) + "]");

			// Unknown tags are skipped; the default label sits in the middle of the switch, but
			// case order does not affect matching.
			switch (tagInfo[0]) {
				case (short) 0x9F06:    //  AID
					System.arraycopy(tag, 0, ps_EmvApp.AID, 0, tag.length);
					ps_EmvApp.AidLen = (byte) tag.length;
					break;
				case (short) 0x9F08:   //   应用版本号
				case (short) 0x9F09:   //   应用版本号
					System.arraycopy(tag, 0, ps_EmvApp.Version, 0, tag.length);
					break;
				case (short) 0xDF01:   //   应用选择指示符
					ps_EmvApp.SelFlag = tag[0];
					break;
				case (short) 0xDF20:   //   非接触交易限额
					ps_EmvApp.IfContactlessTransMoneyLimitExist = 1;
					// Limit values go through HexUtil.toAscii and are parsed as decimal. A result
					// above Integer.MAX_VALUE is clamped to it, and text that is not a decimal
					// number throws NumberFormatException.
					long longVal = Long.parseLong(HexUtil.toAscii(tag, 0, tag.length), 10);

					if (longVal > Integer.MAX_VALUE) {
						ps_EmvApp.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
					} else {
						ps_EmvApp.ContactlessTransMoneyLimit = (int) longVal;
					}
					Logger.debug(getClass(), "[0xDF20]" + ps_EmvApp.ContactlessTransMoneyLimit);
					break;
				case (short) 0xDF21:   //   终端执行CVM限额
					ps_EmvApp.IfTermDoCvmMoneyLimitExist = 1;
					tempData = HexUtil.toAscii(tag, 0, tag.length);
					longVal = Long.parseLong(tempData, 10);

					if (longVal > Integer.MAX_VALUE) {
						ps_EmvApp.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
					} else {
						ps_EmvApp.TermDoCvmMoneyLimit = (int) longVal;
					}
					Logger.debug(getClass(), "[0xDF21]" + ps_EmvApp.TermDoCvmMoneyLimit);
					break;
				case (short) 0xDF19:   //   非接触脱机限额
					ps_EmvApp.IfContactlessOfflineTransMoneyLimitExist = 1;
					longVal = Long.parseLong(HexUtil.toAscii(tag, 0, tag.length), 10);
					if (longVal > Integer.MAX_VALUE) {
						ps_EmvApp.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
					} else {
						ps_EmvApp.ContactlessOfflineTransMoneyLimit = (int) longVal;
					}
					Logger.debug(getClass(), "[0xDF19]" + ps_EmvApp.ContactlessOfflineTransMoneyLimit);
					break;
				case (short) 0x9F7B:   //   电子现金终端交易限额
					tempData = HexUtil.toAscii(tag, 0, tag.length);
					ps_EmvApp.ucECTSIFlg = (byte) 0x01; //是否存在这个标签
					ps_EmvApp.ucECTSIVal = (byte) 0x01;
					ps_EmvApp.ucECTTLFlg = (byte) 0x01; //是否存在这个标签
					longVal = Long.parseLong(tempData, 10);
					if (longVal > Integer.MAX_VALUE) {
						ps_EmvApp.ulECTTLVal = Integer.MAX_VALUE;
					} else {
						ps_EmvApp.ulECTTLVal = (int) longVal;
					}
					Logger.debug(getClass(), "[0x9F7B]" + ps_EmvApp.ulECTTLVal);
					break;
				case (short) 0x9F1B:   //   终端最低限额
					// BigInteger reads the bytes as signed big-endian, so 00 00 27 10 gives 10000,
					// while a leading byte of 0x80 or more gives a negative value; intValue keeps
					// only the low 32 bits.
					ps_EmvApp.FloorLimit = new BigInteger(tag).intValue();
					break;
				default:
					break;
				case (short) 0xDF15:
					ps_EmvApp.Threshold = new BigInteger(tag).intValue();//   随机选择阈值
					break;
				case (short) 0xDF16:
					// Percentages are decimal text after toAscii; a value above 127 makes
					// Byte.parseByte throw.
					ps_EmvApp.MaxTargetPer = Byte.parseByte(HexUtil.toAscii(tag, 0, tag.length), 10);//   随机选择目标百分数--最大值
					break;
				//Target Percentage
				case (short) 0xDF17:
					ps_EmvApp.TargetPer = Byte.parseByte(HexUtil.toAscii(tag, 0, tag.length), 10);    //随机选择目标百分数
					break;
				case (short) 0xDF18:
					ps_EmvApp.OnlinePinSpt = tag[0];
					break;
				case (short) 0xDF12:   //   联机TAC
					// These copies rely on the value fitting the target array; a longer value
					// makes System.arraycopy throw.
					System.arraycopy(tag, 0, ps_EmvApp.TACOnline, 0, tag.length);
					break;
				case (short) 0xDF11:   //   缺省TAC
					System.arraycopy(tag, 0, ps_EmvApp.TACDefault, 0, tag.length);
					break;
				case (short) 0xDF13:   //   拒绝TAC
					System.arraycopy(tag, 0, ps_EmvApp.TACDenial, 0, tag.length);
					break;
				case (short) 0xDF14:   //   缺省DDOL
					System.arraycopy(tag, 0, ps_EmvApp.dDOL, 0, tag.length);
					break;
			}

			i = tagInfo[1] + tagInfo[2];
			Logger.debug(getClass(), "TLVParse end i=" + i);
		}
		Logger.info(getClass(), "save aidParam");
		// These four settings are the same for every AID, whatever the entry contained.
		ps_EmvApp.RandTransSel = 0x01;
		ps_EmvApp.VelocityCheck = 0x01;
		ps_EmvApp.FloorLimitCheck = 0x01;
		ps_EmvApp.TermLeastTransLimit = 10000;
		TransContext.getInstance().setAidLoaded(true);

		return coreManager.EmvAddTermSptApp(ps_EmvApp);
	}

	/**
	 * Parses one CAPK entry into a_Capk and adds it to the core; returns -1 on a malformed tag or
	 * on a modulus longer than 248 bytes.
	 */
	public int loadCapks(byte[] buffer, int length) {
		Logger.debug(getClass(), "CAPK[" + length + "]" + HexUtil.toHex(buffer, length));

		PosEmvCapk a_Capk = new PosEmvCapk();
		PosEmvCapk b_Capk = new PosEmvCapk();
		int i = 0;
		byte[] auc_Buffer = null;
		byte[] tag = null;
		short[] tagInfo = null;

		while (i < length) {
			tagInfo = TlvUtil.parseTagInfo(buffer, i);
			Logger.debug(getClass(), "tagInfo.length=" + tagInfo.length);
			if (tagInfo == null || tagInfo.length != 3 || buffer.length < (tagInfo[1] + tagInfo[2])) {
				return -1;
			}

			Logger.debug(getClass(), "TLVParse tagInfo[0]=" + BcdUtil.toDisplay(TlvUtil.tagToBytes(tagInfo[0]), false) + " tagInfo[1]=" + tagInfo[1] + " tagInfo[2]=" + tagInfo[2]);
			auc_Buffer = new byte[tagInfo[2]];
			System.arraycopy(buffer, tagInfo[1], auc_Buffer, 0, tagInfo[2]);
			tag = auc_Buffer;
			Logger.debug(getClass(), "TLVParse buffer[" + BcdUtil.toHexString(tag) + "]");

			switch (tagInfo[0]) {
				case (short) 0x9F06:
					System.arraycopy(tag, 0, a_Capk.RID, 0, tag.length);

					break;
				case (short) 0x9F22:
					a_Capk.KeyID = tag[0];

					break;
				case (short) 0xDF02:
					if (tag.length > 248) {
						return -1;
					}

					a_Capk.ModulLen = tag.length;
					System.arraycopy(tag, 0, a_Capk.Modul, 0, tag.length);

					break;
				case (short) 0xDF03:
					System.arraycopy(tag, 0, a_Capk.CheckSum, 0, tag.length);

					break;
				case (short) 0xDF04:
					a_Capk.ExponentLen = tag.length;
					System.arraycopy(tag, 0, a_Capk.Exponent, 0, tag.length);

					break;
				case (short) 0xDF05:
					// An 8-byte date drops its first two bytes and packs the other six as BCD, so
					// ASCII digits 20251231 become 25 12 31. A 4-byte date drops its first byte
					// and keeps three bytes as they are. Other lengths leave ExpDate unset.
					if (tagInfo[2] == 0x08) {
						byte[] tAscExpData = new byte[6];
						System.arraycopy(tag, 0x02, tAscExpData, 0, 6);
						byte[] tBCDExpData = BcdUtil.toBcd(tAscExpData, 0, 6, false);
						System.arraycopy(tBCDExpData, 0, a_Capk.ExpDate, 0, tBCDExpData.length);
					} else if (tagInfo[2] == 0x04) {
						byte[] tAscExpData = new byte[3];
						System.arraycopy(tag, 0x01, tAscExpData, 0, 3);
						System.arraycopy(tAscExpData, 0, a_Capk.ExpDate, 0, tAscExpData.length);
					}

					break;
				case (short) 0xDF06:
					a_Capk.HashInd = tag[0];

					break;
				case (short) 0xDF07:
					a_Capk.ArithInd = tag[0];
					break;
				default:
					break;
			}

			i = tagInfo[1] + tagInfo[2];
			Logger.debug(getClass(), "TLVParse end i=" + i);
		}

		TransContext.getInstance().setCapkLoaded(true);

		return coreManager.EmvAddCapk(a_Capk);
	}

	/**
	 * Each entry is hex text. The byte array holds half the length rounded up (9 characters need 5
	 * bytes), and asciiToBcd packs the text into it before loadAids registers it as its own
	 * application.
	 */
	public void writeAidParams() {
		Logger.debug(getClass(), "writeAid() >> ");
		// Going through getInstance makes sure the core manager is initialised before any entry is
		// loaded.
		EmvParamLoader paramLoader = EmvParamLoader.getInstance();

		for (int i = 0; i < EmvDefaults.AIDS.length; i++) {
			String strLine = EmvDefaults.AIDS[i];
			byte[] tagBytes = new byte[strLine.length() / 2 + strLine.length() % 2];
			BcdUtil.asciiToBcd(strLine.getBytes(), 0, strLine.length(), tagBytes, 0, false);
			Logger.debug(getClass(), "AID[" + i + "]" + BcdUtil.toHex(tagBytes, tagBytes.length));
			paramLoader.loadAids(tagBytes, tagBytes.length);
		}
		Logger.debug(getClass(), " END writeAid() %%%%%");
	}

	/**
	 * Uses the same conversion as writeAidParams, with each entry registered as one CAPK.
	 */
	public void writeCapkParams() {
		Logger.debug(getClass(), "writeCapk() >> ");
		EmvParamLoader paramLoader = EmvParamLoader.getInstance();

		for (int i = 0; i < EmvDefaults.CAPKS.length; i++) {
			String strLine = EmvDefaults.CAPKS[i];
			byte[] tagBytes = new byte[strLine.length() / 2 + strLine.length() % 2];
			BcdUtil.asciiToBcd(strLine.getBytes(), 0, strLine.length(), tagBytes, 0, false);
			Logger.debug(getClass(), "CAPK[" + i + "]" + BcdUtil.toHex(tagBytes, tagBytes.length));
			paramLoader.loadCapks(tagBytes, tagBytes.length);
		}
		Logger.debug(getClass(), " END writeCapk() %%%%%");
	}

}
