/*
 * Runs card commands through the PosCardManager SDK as a CardChannel, so that SimCardManager can
 * carry out SIM, USIM and bank-card reads and writes through it. Most operations power the card on
 * with resetCard, build a SimCardManager over this object, run one query or write, and power off
 * with removeCard. A power-on failure is reported as "-2". findICCard opens the manager, registers
 * mListener and starts detection. mListener forwards card-in events to the listener set by
 * setRegisterICCardLister, and stopFindICCard unregisters the listener and closes the manager.
 */
package sunrise.pos;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.reader.DebugLog2;

import sunrise.wangpos.IRegisterICCardLister;

public class ShengbenPosReader implements CardChannel{
	String TAG = getClass().getName();
	private PosCardManager mPosCardManager;

	/**
	 * Any Throwable from getDefault, missing SDK classes included, is only logged and leaves
	 * mPosCardManager null; findICCard fetches the manager again.
	 */
	public ShengbenPosReader() {
		try {
			mPosCardManager = PosCardManager.getDefault();
		} 
		catch (Throwable e) {
			DebugLog2.log(TAG, "no ShengbenPosReader");
		}
	}
	
	private static final String BASEWINP2000L = "";

	private static final String BASEWINP2000 = "";

	
	public boolean isReader(){
		return Build.MODEL.toString().equalsIgnoreCase(BASEWINP2000L)||Build.MODEL.toString().equalsIgnoreCase(BASEWINP2000) ;
	}
	
	/**
	 * 读取手机卡信息
	 */
	public String readMobileCardInfo() {
		if (!cardPowerOn()) {
			return "-2";
		}
		SimCardManager simCardManager = new SimCardManager(this);
		
		String resStr = simCardManager.readMobileCardInfo();
		
		cardPowerOff();
		return resStr;
		
	}
	/**
	 * The first read powers off before its result is checked. On "-1" it powers on again and tries
	 * readMobileCardSmHb with the same SimCardManager, so "-1" means both reads failed and "-2"
	 * means a power-on failed.
	 */
	public String readMobileICCardSN() {
		if (!cardPowerOn()) {
			return "-2";
		}
		SimCardManager simCardManager = new SimCardManager(this);
        String resStr = simCardManager.readMobileCardSm();
        cardPowerOff();
        if(!(resStr.equals("-1"))){
        	return resStr;
        }else{
        	// 第一种读法失败时重新上电换另一种读法
        	boolean isPowerOn = cardPowerOn();
    		if(isPowerOn==false)
    		{
    			return "-2";
    		}
        	resStr = simCardManager.readMobileCardSmHb();
    		cardPowerOff();
        }
        return resStr;   
	}
    /**
     * Falls back to readMobileCardAllInfoXinjiang when the standard read returns "-1"; both reads
     * share one power-on.
     */
    public String readMobileCardAllInfo() {
		if (!cardPowerOn()) {
			return "-2";
		}
		SimCardManager simCardManager = new SimCardManager(this);
		String resStr = simCardManager.readMobileCardAllInfo();
		if (resStr.equals("-1")) {
			resStr = simCardManager.readMobileCardAllInfoXinjiang();
		}
		cardPowerOff();
		return resStr;
	}
    public String writeMobileCard(String data) {
		if (!cardPowerOn()) {
			return "-2";
		}
		SimCardManager simCardManager = new SimCardManager(this);
        
		String resStr = simCardManager.writeMobileCard(data);
		
		cardPowerOff();
		return resStr;
	}
    
    /**
     * Runs the same SimCardManager.writeMobileCard call as writeMobileCard.
     */
    public String writeMobileCardSicuan(String data) {
		if (!cardPowerOn()) {
			return "-2";
		}
		SimCardManager simCardManager = new SimCardManager(this);
        
		String resStr = simCardManager.writeMobileCard(data);
		
		cardPowerOff();
		return resStr;
	}
    /**
     *  插卡
     */
    public String writeScaleCard(String sn,String imsi,String cardPwd,String pUkPwd) {
    	try {
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false){
				return "-2";
			}
			
			SimCardManager simMgr = new SimCardManager(this);
			
			String result = simMgr.insertCard(sn, imsi, cardPwd, pUkPwd);
			Log.d("DEBUG", result+"");
			if ("0".equals(result)){
				return "0";
			}else{
				return result.split("")[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "-3";
		}
		finally{
			cardPowerOff();
		}
	}
    /**
     * 读取IMSI号
     * @return 返回IMSI号码，-2卡上电失败，-1读卡失败
     */
    public String readCardIMSI()
	{
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				return "-2";
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			String resStr = simCardManager.readCardImsi();
			
			return resStr;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "-1";
		}
		finally
		{
			cardPowerOff();
		}
	}
    /**
     * 将IMSI号码写入卡中
     * @return 返回-2卡上电失败，出错时返回0
     */
      private int writeIMSItoUnicom(String imsi)
  	{
  		try 
  		{
  			boolean isPowerOn = cardPowerOn();
  			if(isPowerOn==false)
  			{
  				return Integer.parseInt("-2");
  			}
  			SimCardManager simMgr = new SimCardManager(this);
  			SimCardManager simCardManager  = simMgr;
  			
  			int ret = simCardManager.writeImsi(imsi);
  			
  			return ret;
  		} catch (Exception e) 
  		{
  			e.printStackTrace();
  			return 0;
  		}
  	}
      /**
       * 读取短信中心号码
       * @return 返回为短信中心号码，-2卡上电失败，-1读卡失败
       */
      public String readCardMSGNumber()
  	{
  		try 
  		{
  			boolean isPowerOn = cardPowerOn();
  			if(isPowerOn==false)
  			{
  				return "-2";
  			}
  			SimCardManager simMgr = new SimCardManager(this);
  			SimCardManager simCardManager  = simMgr;
  			
  			String s = simCardManager.readCardMsgNumber();
  			
  			return s;
  		} catch (Exception e) 
  		{
  			e.printStackTrace();
  			return "-1";
  		}
  		finally
  		{
  			cardPowerOff();
  		}
  	}
    /**
     * 写短信中心号码
     * @return 返回为1写入成功，-2卡上电失败，出错时返回0
     */
	public int writeMSGNumber(String msgNumber,byte numberLeng)
	{
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				return Integer.parseInt("-2");
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			
			int ret = simCardManager.writeMsgNumber(msgNumber, numberLeng);
			
			return ret;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			cardPowerOff();
		}
	}
	
	/**
	 * 读取USIM卡卡号
	 * @return 返回为USIM卡卡号，-2卡上电失败，-1读卡失败
	 */
	public String queryUsimNo()
	{
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				return "-2";
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			String resStr = simCardManager.queryUsimNumber();
			return resStr;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "-1";
		}
		finally
		{
			cardPowerOff();
		}
	}
	
	/**
	 * 设置接受插卡后的用户监听接口
	 * @param iRegisterICCardLister 监听接口
	 */
	public void setRegisterICCardLister(IRegisterICCardLister iRegisterICCardLister)
	{
		this.iRegisterICCardLister = iRegisterICCardLister;
	}
	
	/**
	 * 监听当前是否插入卡
	 */
	public boolean findICCard()
	{
		try {
			mPosCardManager = PosCardManager.getDefault();
			
			if(mPosCardManager != null)
			{
				stopFindICCard();
				int ret=mPosCardManager.open(1, null);
				if(ret==0){
					mPosCardManager.registerListener(mListener);
						Bundle params = new Bundle();
						params.putInt("picccard-mode", 1);
						int timeout = 1000*60*5;
						mPosCardManager.detectCard(params, timeout);
						return true;
				}
				
			}
		}
		catch (ExceptionInInitializerError error)
		{
			error.printStackTrace();
			Log.d(TAG,"not shengben_pos");
			return false;
		}
		catch (NoClassDefFoundError e){
			Log.d(TAG,"no shengben_pos");
			return false;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (Throwable e){}
		return false;
	}
	
	/**
	 * 停止监听插卡
	 */
	public void stopFindICCard()
	{
		if(mPosCardManager !=null)
		{
			mPosCardManager.unregisterListener(mListener);
			mPosCardManager.close();
		}
	}
	
	/**
	 * Returns IDReadCardInfo.RES_CARD_FAILED when power-on fails. An exception from the query
	 * reaches the caller before cardPowerOff runs.
	 */
	public String readBankCardNum()
	{
		boolean isPowerOn = cardPowerOn();
		if(isPowerOn==false)
		{
			return IDReadCardInfo.RES_CARD_FAILED;
		}
		SimCardManager simMgr = new SimCardManager(this);
		SimCardManager simCardManager  = simMgr;
		String bankCardNum = simCardManager.readBankCardNum();
		cardPowerOff();
		return bankCardNum;
	}
	
	/**
	 * Same classification as in the ID-card adapter: an IMSI of "-1" means CARDTYPE "1", and the
	 * USIM-number query alone decides success. A power-on failure sets retCode "-2".
	 */
	public IDReadCardInfo readCardInfo()
	{
		IDReadCardInfo idReadCardInfo = new IDReadCardInfo();
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				idReadCardInfo.retCode = "-2";
				return idReadCardInfo;
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			
			String imsi = simCardManager.queryImsi();
			String usmiNo = simCardManager.queryUsimNumber();
			if("-1".equalsIgnoreCase(imsi))
			{
				idReadCardInfo.CARDTYPE = "1"; //USIM卡
			}
			else
			{
				idReadCardInfo.CARDTYPE = "0";//SIM卡
			}	
			if("-1".equalsIgnoreCase(usmiNo))
			{
				idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
				idReadCardInfo.ICCID = "";
			}
			else
			{
				idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				idReadCardInfo.ICCID = usmiNo;
			}
			return idReadCardInfo;
		} catch (Exception e) 
		{
			e.printStackTrace();
			idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
			return idReadCardInfo;
		}
		finally
		{
			cardPowerOff();
		}
	}
	
	/**
	 * Only retCode "0" counts as success. The ICCID bytes, in the default charset, are copied into
	 * outData, and the method returns 1 for CARDTYPE "1" and 0 for "0". Every other case returns
	 * -1, including an outData too short for the ICCID, whose copy exception is caught.
	 */
	public int readSimICCID(byte [] outData)
	{
		try 
		{
			IDReadCardInfo cardInfo = readCardInfo();
			if(cardInfo.retCode.equals("0"))
			{
				if(cardInfo.CARDTYPE.equals("1"))//USIM
				{
					byte [] temp = cardInfo.ICCID.getBytes();
					System.arraycopy (temp, 0, outData, 0, temp.length);
					return 1;
				}
				else if(cardInfo.CARDTYPE.equals("0"))//SIM
				{
					byte [] temp = cardInfo.ICCID.getBytes();
					System.arraycopy (temp, 0, outData, 0, temp.length);
					return 0;
				}
				else{
					return -1;
				}
			}
			else
			{
				return -1;
			}
				
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public void cardPowerOff() {
		Bundle param = new Bundle();
		param.putString("picccard-mode", "");
		mPosCardManager.removeCard(param);
		
	}

	
	/**
	 * A resetCard result of 0 counts as powered on; any other value is failure.
	 */
	public boolean cardPowerOn() {
		int cardResEvent = mPosCardManager.resetCard();
		if (cardResEvent==0) {
			return true;
		} 
		return false;
		
	}

	/**
	 * The reply is the data followed by the status word; for example, 2 data bytes with SW 90 00
	 * give 4 bytes. With no data buffer only the SW bytes are returned, and null is returned when
	 * the manager is missing or the call throws.
	 */
	@Override
	public byte[] transmitCard(byte[] pByteSendApdu) {
		
		PosByteArray data = null;
		PosByteArray sw = null;

		byte[] rspApdu = null;
        try {
            if (mPosCardManager != null) {
                data = new PosByteArray();
                sw = new PosByteArray();
                mPosCardManager.transmitApduToCard(pByteSendApdu,
                        pByteSendApdu.length, data, sw);
                if (data.buffer != null) {
                    rspApdu = new byte[data.buffer.length + sw.buffer.length];
                    System.arraycopy(data.buffer, 0, rspApdu, 0,
                            data.buffer.length);
                    System.arraycopy(sw.buffer, 0, rspApdu, data.buffer.length,
                            sw.buffer.length);
                } else {
                    rspApdu = sw.buffer;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
           
        }
        return rspApdu;    
	}
	  /**
	   * Set by setRegisterICCardLister and read by mListener; while it is null, card-in events
	   * reach no one.
	   */
	  IRegisterICCardLister iRegisterICCardLister;
	  /**
	   * Only EVENT_PICC_CARD_IN reaches the user listener; card-out and all other events are
	   * ignored.
	   */
	  public PosCardManager.EventListener mListener = new PosCardManager.EventListener() {

	        @Override
	        public void onEvent(int event, Bundle bundle) {
	            switch (event) {
	                case PosCardManager.EVENT_PICC_CARD_IN:
	                
	                	if(iRegisterICCardLister!=null)
	                	{
	                		iRegisterICCardLister.GetRegisterICCardLister();
	                	}
	                
	                    
	                    break;
	                case PosCardManager.EVENT_PICC_CARD_OUT:
	                	
	                    break;
	                default:
	                    break;  
	            }                                       
	        };
	    };

	/**
	 * Writes the SMS centre number, with length byte 0, only after the IMSI write has returned 1.
	 * Returns true only when both writes report 1.
	 */
	public boolean writeSimCard(String imsi, String smsNo) {
		System.out.println("" + imsi + ",smsNo:" + smsNo);
		if (writeIMSItoUnicom(imsi) != 1) {
			return false;
		}
		return writeMSGNumber(smsNo, (byte) 0) == 1;
	}
}
