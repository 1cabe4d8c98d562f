/*
 * Talks to the terminal's IC card reader through the device manager's ICCardModule, so that a SIM
 * in slot IC1 can be read and written as a CPU card. connectDevice must run first: it initialises
 * the shared static deviceManager, connects, and fetches the module that cardPowerOn, cardPowerOff
 * and transmitCard use. Each read or write then powers the card on, builds a SimCardManager with
 * this object as its CardChannel, runs the manager call and powers off. disconnectDevice closes
 * the connection held by the static manager, which all instances share. Failures surface as
 * sentinel values such as "-1", "-2" and "-3".
 */
package sunrise.newlandpos;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;

import java.util.concurrent.TimeUnit;

import sunrise.wangpos.IRegisterICCardLister;

public class NewLandPosCardReader implements CardChannel {
    /**
     * Static, so every instance shares one connection, and a later connectDevice call replaces it
     * for all of them.
     */
    private static DeviceManager deviceManager;
    /**
     * Null until connectDevice succeeds; every power and APDU call depends on it.
     */
    private ICCardModule iccardModule;
    private IRegisterICCardLister registerICCardLister;

    /**
     * Returns -2 on power failure, 0 if the write throws, otherwise the manager's code, which
     * writeSimCard needs to be 1.
     */
    private int writeIMSItoUnicom(String strimsi) {
        SimCardManager simCard = null;
        int ret = 0;
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }
            simCard = new SimCardManager(this);
            ret = simCard.writeImsi(strimsi);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Failures, including a missing module, are printed and swallowed, so callers' finally blocks
     * can always call this.
     */
    @Override
    public void cardPowerOff() {
        try {
            iccardModule.powerOff(ICCardSlot.IC1, ICCardType.CPUCARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card counts as powered only when power-on returns a non-empty ATR; a null or empty ATR,
     * or any exception, gives false.
     */
    public boolean cardPowerOn() {
        try {
            byte[] atr = iccardModule.powerOn(ICCardSlot.IC1, ICCardType.CPUCARD);
            if (atr != null && atr.length > 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Initialises the static manager with the K21 driver and N-series connection parameters,
     * connects, and stores the IC card reader module. Any exception logs "not newlandpos" and
     * returns false, so true means every step ran without throwing.
     */
    public boolean connectDevice(Context context) {
        try {
            deviceManager = ConnUtils.getDeviceManager();
            deviceManager.init(context, "com.newland.me.K21Driver", new NSConnV100ConnParams(), new DeviceEventListener<ConnectionCloseEvent>() {

                @Override
                public void onEvent(ConnectionCloseEvent event, Handler handler) {
                }

                @Override
                public Handler getUIHandler() {
                    return null;
                }
            });

            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
            iccardModule = (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARDREADER);
        } catch (Exception e) {
            Log.d(this.getClass().getName(), "not newlandpos");
            return false;
        }
        return true;
    }


    /**
     * Forwards to the registered lister's ready(), so setRegisterICCardLister must be called
     * first.
     */
    public void iRegisterICCardListerReady() {
        registerICCardLister.ready();
    }

    public void disconnectDevice() {
        try {
            deviceManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns RES_CARD_FAILED, not "-2", when power-on fails.
     */
    public String readBankCardNum() {
        if (!cardPowerOn()) {
            return IDReadCardInfo.RES_CARD_FAILED;
        }
        SimCardManager simCard = new SimCardManager(this);
        String strResult = simCard.readBankCardNum();
        cardPowerOff();

        return strResult;
    }

    /**
     * Returns "-2" on power failure and "-1" if the read throws; finally powers off on every path,
     * including the early return.
     */
    public String readCardIMSI() {
        SimCardManager simCard = null;
        String strresult = "-1";
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2") + "";
            } else {
                simCard = new SimCardManager(this);
                strresult = simCard.readCardImsi();

            }
        } catch (Exception e) {

            e.printStackTrace();
            strresult = "-1";
        } finally {
            cardPowerOff();
        }
        return strresult;
    }

    /**
     * CARDTYPE comes only from the IMSI query ("1" when it yields "-1", else "0"), while retCode
     * and ICCID follow the ICCID query: a "-1" there gives RES_CARD_FAILED and an empty ICCID.
     * Power failure sets retCode "-2", and an exception sets RES_CARD_FAILED.
     */
    public IDReadCardInfo readCardInfo() {
        IDReadCardInfo result = new IDReadCardInfo();
        SimCardManager simCard = null;
        try {
            if (!cardPowerOn()) {
                result.retCode = Integer.parseInt("-2") + "";
                return result;
            } else {
                simCard = new SimCardManager(this);
                String cardimsi = simCard.queryImsi();
                String iccid = simCard.queryUsimNumber();
                if ("-1".equalsIgnoreCase(cardimsi)) {
                    result.CARDTYPE = "1";
                } else {
                    result.CARDTYPE = "0";
                }

                if ("-1".equalsIgnoreCase(iccid)) {
                    result.retCode = IDReadCardInfo.RES_CARD_FAILED;
                    result.ICCID = "";
                } else {
                    result.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
                    result.ICCID = iccid;
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
            result.retCode = IDReadCardInfo.RES_CARD_FAILED;
        } finally {
            cardPowerOff();
        }
        return result;
    }


    /**
     * Same power handling and sentinels as readCardIMSI, applied to the manager's message number
     * read.
     */
    public String readCardMSGNumber() {
        SimCardManager simCard = null;
        String strresult = "-1";
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2") + "";
            } else {
                simCard = new SimCardManager(this);
                strresult = simCard.readCardMsgNumber();
            }
        } catch (Exception e) {

            e.printStackTrace();
            strresult = "-1";
        } finally {
            cardPowerOff();
        }
        return strresult;
    }


    /**
     * A "-1" from the first query triggers the Xinjiang variant within the same power session.
     */
    public String readMobileCardAllInfo() {
        if (!cardPowerOn()) {
            return Integer.parseInt("-2") + "";
        }

        SimCardManager simCard = new SimCardManager(this);
        String strresult = simCard.readMobileCardAllInfo();
        if (strresult.equals("-1")) {
            strresult = simCard.readMobileCardAllInfoXinjiang();
        }
        cardPowerOff();
        return strresult;
    }


    public String readMobileCardInfo() {
        if (!cardPowerOn()) {
            return Integer.parseInt("-2") + "";
        }

        SimCardManager simCard = new SimCardManager(this);
        String strresult = simCard.readMobileCardInfo();
        cardPowerOff();
        return strresult;
    }


    /**
     * A "-1" from readMobileCardSm leads to a power cycle and one retry through
     * readMobileCardSmHb; "-2" if the second power-on fails.
     */
    public String readMobileICCardSN() {
        if (!cardPowerOn()) {
            return Integer.parseInt("-2") + "";
        }

        SimCardManager simCard = new SimCardManager(this);
        String strSn = simCard.readMobileCardSm();
        cardPowerOff();
        if (strSn.equals("-1")) {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2") + "";
            }
            strSn = simCard.readMobileCardSmHb();
            cardPowerOff();
        }
        return strSn;
    }

    /**
     * Returns 1 or 0 for CARDTYPE "1" or "0" after copying the ICCID bytes to the front of
     * bytSIMID. Returns -1 when retCode is not "0", for any other type, or when the copy throws
     * because bytSIMID is null or shorter than the ICCID bytes.
     */
    public int readSimICCID(byte[] bytSIMID) {
        try {
            IDReadCardInfo iDReadCardInfo = readCardInfo();
            if (iDReadCardInfo.retCode.equals("0")) {
                if (iDReadCardInfo.CARDTYPE.equals("1")) {
                    byte[] bytICCID = iDReadCardInfo.ICCID.getBytes();
                    System.arraycopy(bytICCID, 0, bytSIMID, 0, bytICCID.length);
                    return 1;
                } else if (iDReadCardInfo.CARDTYPE.equals("0")) {
                    byte[] bytICCID = iDReadCardInfo.ICCID.getBytes();
                    System.arraycopy(bytICCID, 0, bytSIMID, 0, bytICCID.length);
                    return 0;
                } else {
                    return -1;
                }
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setRegisterICCardLister(IRegisterICCardLister registerICCardLister) {
        this.registerICCardLister = registerICCardLister;
    }

    /**
     * Sends the APDU to slot IC1 with a 30-second timeout and returns the raw reply; exceptions
     * from the module are not caught here.
     */
    @Override
    public byte[] transmitCard(byte[] bytPSAMCmd) {
        byte[] bytRet = iccardModule.call(ICCardSlot.IC1, ICCardType.CPUCARD, bytPSAMCmd, 30L, TimeUnit.SECONDS);
        return bytRet;
    }

    /**
     * The manager's code is returned from inside try, but finally still powers off before the
     * method exits; -2 on power failure and 0 when the write throws.
     */
    public int writeMSGNumber(String smsNumber, byte cvr) {
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }
            SimCardManager simCard = new SimCardManager(this);
            return simCard.writeMsgNumber(smsNumber, cvr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return 0;
    }

    /**
     * Returns "-2" on power failure, else the manager's writeMobileCard result.
     */
    public String writeMobileCard(String strinput) {
        if (!cardPowerOn()) {
            return Integer.parseInt("-2") + "";
        }

        SimCardManager simCard = new SimCardManager(this);
        String strresult = simCard.writeMobileCard(strinput);
        cardPowerOff();
        return strresult;
    }

    /**
     * Calls the same manager method as writeMobileCard, so both behave alike.
     */
    public String writeMobileCardSicuan(String strinput) {
        if (!cardPowerOn()) {
            return Integer.parseInt("-2") + "";
        }

        SimCardManager simCard = new SimCardManager(this);
        String strresult = simCard.writeMobileCard(strinput);
        cardPowerOff();
        return strresult;
    }

    /**
     * A "0" reply gives "0", and any other reply yields its second "||"-separated field, so "1||5"
     * gives "5". A reply without "||", a failed power-on or any exception gives "-3". Power goes
     * off in finally.
     */
    public String writeScaleCard(String REGISTCODETYPE, String REGISTCODEVALUE
            , String LIB_MAXVALUELENTH, String DATAVALUE) {
        String strDataRet = "-3";
        try {
            boolean isPower = this.cardPowerOn();
            if (!isPower) {
                return strDataRet;
            }
            String strcardimsi = "";
            SimCardManager simCard = new SimCardManager(this);
            strcardimsi = simCard.insertCard(REGISTCODETYPE, REGISTCODEVALUE
                    , LIB_MAXVALUELENTH, DATAVALUE);
            Log.d("DEBUG", "" + strcardimsi);
            if ("0".equals(strcardimsi)) {
                strDataRet = "0";
            } else {
                // a failure result carries its code after "||"
                String[] arrVal = strcardimsi.split("\\|\\|");
                strDataRet = arrVal[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            strDataRet = "-3";

        } finally {
            this.cardPowerOff();
        }
        return strDataRet;
    }

    /**
     * Returns true only if the IMSI write and then the message number write, with cvr 0x00, both
     * return 1; a failed IMSI write skips the second step.
     */
    public boolean writeSimCard(String strimsi, String msgnumer) {
        System.out.println("写入IMSI:" + strimsi + ",smsNo:" + msgnumer);
        boolean iswrite_ret = false;

        int ret_val = 0;
        ret_val = writeIMSItoUnicom(strimsi);
        if (ret_val == 1) {
            ret_val = writeMSGNumber(msgnumer, (byte) 0x00);
            if (ret_val == 1) {
                iswrite_ret = true;
            }
        } else {
            iswrite_ret = false;
        }

        return iswrite_ret;
    }

}
