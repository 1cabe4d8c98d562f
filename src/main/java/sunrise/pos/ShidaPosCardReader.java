/*
 * Reads and writes SIM card data on a POS terminal through a remote AIDL service. connect or
 * connectIfReady binds to that service, and the connection callback stores the CoreCallback, marks
 * the reader ready and notifies the registered listener. Each card operation calls
 * isCardServiceReady to power the card on, then passes this object as the CardChannel to a
 * SimCardManager, whose commands flow back through transmitCard. Most operations then power the
 * card off. Power-on failure mostly yields "-2", and exceptions yield "-1", null, 0 or a failed
 * code depending on the method.
 */
package sunrise.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.aidl.ServiceProvider;
import com.renletro.aidl.Stub;
import com.renletro.cardreader.CoreCallback;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.reader.DebugLog2;

import sunrise.wangpos.IRegisterICCardLister;

public class ShidaPosCardReader implements CardChannel {
	private Context context;
	CoreCallback cardService;
	IRegisterICCardLister cardListener;
	static String logTag = "ShidaPosReader";
	ServiceProvider aidlService = null;
	boolean serviceReady = false;

	/**
	 * Returns -2 when the card cannot be powered on, 0 if SimCardManager throws, otherwise its
	 * result; it does not power the card off itself.
	 */
	private int writeImsi(String sn) {

		int sn_temp = 0;
		try {
			if (!isCardServiceReady()) {
				return Integer.parseInt("-2");
			}
			sn_temp = new SimCardManager(this).writeImsi(sn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sn_temp;
	}

	/**
	 * The intent names both action and package so the bind is explicit; a true result only means
	 * the request was accepted, and readiness arrives later in serviceConnection.
	 */
	private boolean bindCardService() {
		Intent bindIntent = new Intent();
		bindIntent.setAction("com.start.smartpos.AIDL_SERVICE").setPackage(
				"com.start.smartpos");
		return context.bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public int writeSmsNo(String sn, byte tag) {
		int smssuccess = 0;
		try {
			if (!isCardServiceReady()) {
				return Integer.parseInt("-2");
			}
			smssuccess = new SimCardManager(this).writeMsgNumber(sn, tag);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.cardPowerOff();
		}
		return smssuccess;
	}

	/**
	 * The caller's array must hold at least the ICCID's bytes, otherwise arraycopy throws and -1
	 * is returned. The result is 1 for CARDTYPE "1", 0 for "0", and -1 for a non-"0" retCode or
	 * any other type.
	 */
	public int readIccid(byte[] iccid) {
		try {
			IDReadCardInfo cardInfo = this.readCardInfo();
			if (cardInfo.retCode.equals("0")) {
				if (cardInfo.CARDTYPE.equals("1")) {
					byte[] temp1 = cardInfo.ICCID.getBytes();
					System.arraycopy(temp1, 0, iccid, 0, temp1.length);
					return 1;
				} else if (cardInfo.CARDTYPE.equals("0")) {
					byte[] temp1 = cardInfo.ICCID.getBytes();
					System.arraycopy(temp1, 0, iccid, 0, temp1.length);
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public String readField(String fid) {
		if (!this.isCardServiceReady())
			return "-2";
		SimCardManager card = new SimCardManager(this);
		String result = card.writeMobileCard(fid);
		this.cardPowerOff();
		return result;
	}

	public void setCardListener(IRegisterICCardLister lis) {
		this.cardListener = lis;
	}

	/**
	 * Matches only the uppercased concatenation, so manufacturer "iteps" with model "1000" gives
	 * true.
	 */
	public boolean isItepsDevice() {
		String brand = Build.MANUFACTURER;
		String model = Build.MODEL;
		if ((brand + model).toUpperCase().equals("ITEPS1000")) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Succeeds only when both writes return 1; the SMS write, with tag 0x00, is skipped when the
	 * IMSI write fails.
	 */
	public boolean writeImsiAndSms(String imsi, String smsNumber){
		System.out.println("写入IMSI:"+imsi+",smsNo:"+smsNumber);
		int imsiWritten = writeImsi(imsi);
		if(imsiWritten!=1){
			return false;
		}else{
			int smsWritten = writeSmsNo(smsNumber, (byte) 0x00);
			if(smsWritten!=1) return false;
			return true;
		}
	}

	public String readFieldRaw(String fid) {
		if (!this.isCardServiceReady())
			return "-2";
		SimCardManager card = new SimCardManager(this);
		String result = card.writeMobileCard(fid);
		this.cardPowerOff();
		return result;
	}

	/**
	 * The bind result is ignored, so this always reports true.
	 */
	public boolean connect() {
		bindCardService();
		return true;
	}

	/**
	 * Throws NullPointerException if no listener has been set.
	 */
	public void notifyReady() {
		this.cardListener.ready();
	}

	@Override
	public void cardPowerOff() {
		try {
			if (this.cardService != null)
				this.cardService.powerOff();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread for one second on every call; returns false before the service is
	 * bound, when powerOn fails, or on any Throwable including interruption.
	 */
	public boolean isCardServiceReady() {
		try {
			Thread.sleep(1000);
			if (cardService != null) {
				if (this.cardService.powerOn()) {
					return true;
				} else
					return false;
			} else
				return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo info = new IDReadCardInfo();
		try {
			if (!this.isCardServiceReady()) {
				info.retCode = "-2";
				return info;
			}
			SimCardManager card = new SimCardManager(this);
			String imsi = card.queryImsi();
			String imsiflag = card.queryUsimNumber();

			// The type is "1" when the IMSI query returns "-1" and "0" otherwise, while success
			// and the ICCID depend only on the USIM number query.
			info.CARDTYPE = "-1".equalsIgnoreCase(imsi) ? "1" : "0";
			if ("-1".equalsIgnoreCase(imsiflag)) {
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				info.ICCID = "";
			}else{
				info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				info.ICCID = imsiflag;
			}
		} catch (Exception e) {
			info.retCode = IDReadCardInfo.RES_CARD_FAILED;
			e.printStackTrace();
		} finally {
			this.cardPowerOff();
		}
		return info;
	}

	/**
	 * When the first read returns "-1", the card is powered on again for a second read variant,
	 * and a failed second power-on yields "-2".
	 */
	public String readCardNumber() {
		if (!this.isCardServiceReady())
			return "-2";
		SimCardManager card = new SimCardManager(this);
		String cardNo = card.readMobileCardSm();

		this.cardPowerOff();
		if (cardNo.equals("-1")) {
			if (!this.isCardServiceReady())
				return "-2";
			cardNo = card.readMobileCardSmHb();
			this.cardPowerOff();
		}
		return cardNo;
	}

	public String readSimSerial() {
		if (!this.isCardServiceReady())
			return "-2";
		SimCardManager card = new SimCardManager(this);
		String simno = card.readMobileCardInfo();
		this.cardPowerOff();
		return simno;
	}

	/**
	 * Reports power-on failure as RES_CARD_FAILED rather than "-2".
	 */
	public String readCardStatus(){
		if (!this.isCardServiceReady())
			return IDReadCardInfo.RES_CARD_FAILED;
		SimCardManager card = new SimCardManager(this);
		String simno = card.readBankCardNum();
		this.cardPowerOff();
		return simno;
	}

	public String readSmsNumber() {
		if (!this.isCardServiceReady())
			return "-2";
		SimCardManager card = new SimCardManager(this);
		// The fallback read runs in the same power session, before the single power-off.
		String SmsNumber = card.readMobileCardAllInfo();

		if (SmsNumber.equals("-1")) {

			SmsNumber = card.readMobileCardAllInfoXinjiang();

		}

		this.cardPowerOff();

		return SmsNumber;
	}

	/**
	 * The finally block powers the card off on every path, including the early "-2" return and
	 * exceptions.
	 */
	public String readImsiSafe() {
		try {
			if (!this.isCardServiceReady())
				return "-2";
			SimCardManager card = new SimCardManager(this);
			String result = card.readCardImsi();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			this.cardPowerOff();
		}
	}

	public String readImsiFallback() {
		try {
			if (!this.isCardServiceReady())
				return "-2";
			SimCardManager card = new SimCardManager(this);
			String imsi = card.readCardMsgNumber();
			return imsi;
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			this.cardPowerOff();
		}
	}

	public ShidaPosCardReader(Context context) {
		this.context = context;
	}

	/**
	 * 描述 服务连接回调
	 * */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 连接成功AIDL服务
			DebugLog2.info(logTag, "AIDL服务绑定成功");
			// Readiness is set only when getCoreCallback returns non-null, and the listener is
			// notified only in that case.
			aidlService = Stub.asInterface(service);
			try {
				cardService = aidlService.getCoreCallback();
				if (cardService != null) {
					DebugLog2.debug(logTag, "shida not null");
					serviceReady = true;
					if (cardListener != null)
						notifyReady();
				} else {
					DebugLog2.debug(logTag, "shida null");
					serviceReady = false;
				}
			} catch (Throwable e) {
				DebugLog2.debug(logTag, "not shida");
				serviceReady = false;
			}
		}

		/** 描述 服务异常 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceReady = false;
			DebugLog2.info(logTag, "AIDL服务异常断开：" + name.getPackageName());
			aidlService = null;
		}

	};

	/**
	 * When already ready, the listener is told at once; otherwise the bind result is returned and
	 * notification comes later from onServiceConnected.
	 */
	public boolean connectIfReady() {
		if (this.serviceReady) {
			if (cardListener != null)
				cardListener.ready();
			return true;
		} else {
			return bindCardService();
		}
	}

	public void clearCardListener() {
		this.cardListener = null;
	}

	@Override
	public byte[] transmitCard(byte[] sendbuff) {
		try {
			// Used by SimCardManager to exchange data with the card; any exception, including a
			// null cardService before binding, returns null.
			return cardService.transmit(sendbuff);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
