/*
 * Drives a SIM or smart card through a Bluetooth card reader and serves as the CardChannel for
 * SimCardManager: each SimCardManager built with this object calls transmitCard, which passes hex
 * strings to the BluetoothReader. registerBluePos must connect first, because the connected flag
 * gates many operations. Most methods that check connected also close the reader in a finally
 * block, which clears the flag, so each such call needs a new registerBluePos. The helpers that
 * return "-2" when power-on fails skip the connected check and only power the card off afterwards.
 */
package sunrise.bluetooth;

import android.content.Context;
import android.util.Log;

import com.renletro.emv2.HexUtil;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.reader.BluetoothReader;

public class SRBtPosReader implements CardChannel {

	private BluetoothReader reader;

	private String tag = this.getClass().getName();

	/**
	 * Set only by registerBluePos and cleared by closedReader.
	 */
	private boolean connected = false;

	public SRBtPosReader(Context activity) {
		reader = new BluetoothReader(activity);
	}

	/**
	 * 写联通卡网络锁
	 * 
	 * @return 返回1表示写入成功，其余表示失败
	 */
	private int writeIMSItoUnicom(String imsi) {

		// Unlike writeIMSI, this leaves the reader open afterwards, which lets writeSimCard go on
		// to writeMSGNumber over the same connection. Failures return the IDReadCardInfo constants
		// parsed as ints, and an exception returns 0.
		try {

			if (!this.connected) {
				Log.e(tag, "未连接写卡器");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
			}

			if (!this.cardPowerOn()) {
				Log.e(tag, "上电失败");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
			}

			SimCardManager simcardManager = new SimCardManager(this);

			int result = simcardManager.writeImsi(imsi);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	@Override
	public void cardPowerOff() {
		reader.powerOff();
	}

	public boolean cardPowerOn() {
		return reader.powerOn();
	}

	/**
	 * 关闭阅读器
	 */
	public void closedReader() {
		System.out.println("关闭阅读器");
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when close throws, so later checked calls report no device until
		// registerBluePos succeeds again.
		this.connected = false;
	}

	/**
	 * 获取IMSI号
	 */
	public String queryImsi() {

		try {
			if (!this.connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;

			if (!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_FAILED;

			SimCardManager simcardManager = new SimCardManager(this);

			String imsi = simcardManager.queryImsi();

			return imsi;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {

			// Runs after every return, including the early ones, so the connection is closed
			// whatever the outcome.
			this.closedReader();
		}

	}

	/**
	 * 获取用户电话号
	 */
	public String queryPhoneNumber() {

		try {
			if (!this.connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;

			if (!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_FAILED;

			SimCardManager simcardManager = new SimCardManager(this);

			String phoneNumber = simcardManager.queryPhoneNumber();

			return phoneNumber;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {

			this.closedReader();
		}

	}

	/**
	 * 获取用户ICCID
	 */
	public String queryUsimNo() {

		try {
			if (!this.connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;

			if (!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_FAILED;

			SimCardManager simcardManager = new SimCardManager(this);

			String usimNumber = simcardManager.queryUsimNumber();

			return usimNumber;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {

			this.closedReader();
		}

	}

	/**
	 * Neither checks connected nor closes the reader; it only powers the card off after the read.
	 */
	public String readBankCardNum() {
		if (!this.cardPowerOn())
			return IDReadCardInfo.RES_CARD_FAILED;

		SimCardManager simcardManager = new SimCardManager(this);

		String bankcardNum = simcardManager.readBankCardNum();

		this.cardPowerOff();

		return bankcardNum;

	}

	/**
	 * 读取手机卡信息
	 */
	public IDReadCardInfo readCardInfo() {

		IDReadCardInfo info = new IDReadCardInfo();

		try {

			if (!this.connected) {
				info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
				return info;
			}

			if (!this.cardPowerOn()) {
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return info;
			}

			SimCardManager simCardManager = new SimCardManager(this);

			String imsi = simCardManager.queryImsi();// IMSI号

			String iccid;
			String usimNo = simCardManager.queryUsimNumber();// iccid号

			// An IMSI of "-1" marks card type "1" and anything else marks type "0". Success is
			// decided only by whether the ICCID read returned "-1".
			if ("-1".equalsIgnoreCase(imsi)) {
				info.CARDTYPE = "1";// 小m卡
			} else {
				info.CARDTYPE = "0";// 大m卡
			}

			if ("-1".equalsIgnoreCase(usimNo)) {
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				iccid = "";
			} else {
				info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				iccid = usimNo;
			}
			info.ICCID = iccid;

		} catch (Exception e) {
			e.printStackTrace();
			info.retCode = IDReadCardInfo.RES_CARD_FAILED;
		} finally {
			this.closedReader();
		}

		return info;
	}

	/**
	 * 读取手机卡信息
	 */
	public String readMobileCardAllInfo() {

		if (!this.cardPowerOn())
			return "-2";

		SimCardManager smanager = new SimCardManager(this);
		String info = smanager.readMobileCardAllInfo();

		// 如果读取失败，使用新疆上海读卡方式
		if (info.equals("-1")) {
			info = smanager.readMobileCardAllInfoXinjiang();
		}

		this.cardPowerOff();

		return info;
	}

	/**
	 * 读取手机卡信息
	 */
	public String readMobileCardInfo() {

		if (!this.cardPowerOn())
			return "-2";

		SimCardManager smanager = new SimCardManager(this);
		String info = smanager.readMobileCardInfo();

		this.cardPowerOff();

		return info;
	}

	/**
	 * 读大M卡和内置SD的sn号
	 */
	public String readMobileICCardSN() {

		if (!this.cardPowerOn())
			return "-2";

		SimCardManager smanager = new SimCardManager(this);
		String sn = smanager.readMobileCardSm();

		this.cardPowerOff();

		// 如果失败，使用内置SD模式读取
		if (sn.equals("-1")) {

			// The card was powered off after the first attempt, so it is powered on again before
			// the second read, and "-2" is returned if that fails.
			if (!this.cardPowerOn())
				return "-2";

			sn = smanager.readMobileCardSmHb();

			this.cardPowerOff();
		}
		return sn;

	}

	public int readSimICCID(byte[] arrICCID) {

		try {
			// readCardInfo closes the reader, so this call also ends the connection.
			IDReadCardInfo info = readCardInfo();
			// ICCID bytes are copied only when retCode is the string "0", and the return value
			// then gives the card type, 1 or 0. -1 covers every other case, including an arrICCID
			// too short for the copy, whose exception is caught.
			if (info.retCode.equals("0")) {

				if (info.CARDTYPE.equals("1")) {
					byte[] iccidbyte = info.ICCID.getBytes();
					System.arraycopy(iccidbyte, 0, arrICCID, 0,
							iccidbyte.length);
					return 1;
				}

				if (info.CARDTYPE.equals("0")) {
					byte[] iccidbyte = info.ICCID.getBytes();
					System.arraycopy(iccidbyte, 0, arrICCID, 0,
							iccidbyte.length);
					return 0;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;

	}

	public boolean registerBluePos(String address) {
		// Stores the connect result so the connected checks in the other methods reflect it.
		return connected = reader.connect(address);

	}

	@Override
	public byte[] transmitCard(byte[] arrATR) {
		String commands = HexUtil.bytesToHex(arrATR, 0, 0, arrATR.length);
		String result = reader.transmit(commands);
		Log.d(tag, commands + "\n" + result);
		return HexUtil.hexToBytes(result);
	}

	/**
	 * 写IMSI号
	 * 
	 * @param imsi
	 *            要写入的卡号
	 * @return 执行结果，1表示成功，其他表示失败
	 */
	public int writeIMSI(String imsi) {
		try {
			if (!this.connected)
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);

			if (!this.cardPowerOn())
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);

			SimCardManager smanager = new SimCardManager(this);

			// 写IMSI
			int result = smanager.writeImsi(imsi);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			this.closedReader();
		}

	}

	/**
	 * 写服务中心号码
	 * 
	 * @param smsNo
	 *            要写入的服务中心号码
	 * @return 执行结果，1表示成功，其他表示失败
	 */
	public int writeMSGNumber(String smsNo, byte option) {
		try {
			if (!this.connected) {
				Log.e(this.tag, "未连接写卡器");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
			}

			if (!this.cardPowerOn()) {
				Log.e(this.tag, "上电失败");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
			}

			SimCardManager simcardManager = new SimCardManager(this);

			int result = simcardManager.writeMsgNumber(smsNo, option);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {

			this.closedReader();
		}

	}

	/**
	 * 写手机卡
	 */
	public String writeMobileCard(String data) {
		if (!this.cardPowerOn())
			return "-2";
		SimCardManager smanager = new SimCardManager(this);
		String info = smanager.writeMobileCard(data);
		this.cardPowerOff();
		return info;
	}

	/**
	 * 写手机卡
	 */
	public String writeMobileCardSicuan(String data) {
		if (!this.cardPowerOn())
			return "-2";
		SimCardManager smanager = new SimCardManager(this);
		String info = smanager.writeMobileCardSichuan(data);
		this.cardPowerOff();
		return info;
	}

	/**
	 * 写磅单卡
	 */
	public String writeScaleCard(String rearWeight, String truckNumber,
			String batchNumber, String forwardWeight) {

		try {
			if (!connected)
				return "-3";

			if (!this.cardPowerOn())
				return "-3";
			SimCardManager simcardManager = new SimCardManager(this);

			String result = simcardManager.insertCard(rearWeight, truckNumber,
					batchNumber, forwardWeight);

			Log.d("DEBUG", result + "");

			// A result of "0" is passed through. Anything else is split on "||" and its second
			// part is returned, so "x||12" gives "12", while a reply with no "||" throws and
			// becomes "-3".
			if ("0".equals(result))
				return "0";

			String[] values = result.split("\\|\\|");
			return values[1];

		} catch (Exception e) {
			e.printStackTrace();
			return "-3";
		}

		finally {
			this.closedReader();
		}

	}

	/**
	 * 写IMSI和服务中心号码
	 * 
	 * @param imsiStr
	 *            要写入的IMSI号
	 * @param smsn0
	 *            要写入的中心号码
	 */
	public boolean writeSimCard(String imsiStr, String smsn0) {
		System.out.println("写入IMSI:" + imsiStr + ",smsNo:" + smsn0);

		int imsiRet = 0;
		/* 写IMSI */
		imsiRet = writeIMSItoUnicom(imsiStr);
		// The service-centre number is written only if the IMSI write returned 1, and
		// writeMSGNumber then closes the reader.
		if (imsiRet != 1) {
			return false;
		}

		int msgNumRet = 0;
		/* 写服务中心号码 */
		msgNumRet = writeMSGNumber(smsn0, (byte) 0x00);
		if (msgNumRet != 1) {
			return false;
		}

		return true;
	}

}
