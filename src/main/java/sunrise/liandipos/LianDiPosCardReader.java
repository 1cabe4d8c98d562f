/*
 * Drives a SIM in the terminal's CPU card slot so that SIM data can be read and written. A
 * CpuCardHandle handed in through executeAsCpuCard is the shared state: cardPowerOn, cardPowerOff
 * and transmitCard all go through it, so it must be set before any card operation. Each read or
 * write powers the card on, builds a SimCardManager with this object as its CardChannel, runs one
 * or two manager calls and powers the card off again. searchCard is a separate path that listens
 * for cards through UserCardManager and passes swipe data to the registered IRegisterICCardLister.
 * Failures come back as sentinel values such as "-1", "-2" and "-3" rather than as exceptions.
 */
package sunrise.liandipos;

import android.content.Context;
import android.os.Bundle;

import com.landicorp.android.eptapi.DeviceService;
import com.renletro.am.CardHandle;
import com.renletro.am.CpuCardHandle;
import com.renletro.usercard.UserCardListener;
import com.renletro.usercard.UserCardManager;
import com.renletro.exception.NotFoundException;
import com.renletro.exception.PermissionException;
import com.renletro.exception.ResourceBusyException;
import com.renletro.exception.ServiceException;
import com.renletro.as.CardOptions;
import com.renletro.as.CardResponse;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;

import sunrise.wangpos.IRegisterICCardLister;

public class LianDiPosCardReader implements CardChannel {
    /**
     * Fixed card type and slot stamped onto every handle passed to executeAsCpuCard.
     */
    private static int cpuCardType = 0x06;
    private static int cpuCardSlot = 0x02;
    private CpuCardHandle cardHandle;
    /**
     * Receives swipe data from the listener built in searchCard, so it must be set through
     * setRegisterICCardLister before a card is swiped.
     */
    IRegisterICCardLister registerICCardLister;



    /**
     * Adopts the caller's handle as the card used by every later power and APDU call, and sets the
     * fixed CPU card type and slot on it.
     */
    final void executeAsCpuCard(CardHandle paramCardHandle) throws ServiceException {
        this.cardHandle = new CpuCardHandle();
        // The cast throws ClassCastException if the handle is not a CpuCardHandle; that exception
        // is not caught here.
        this.cardHandle = ((CpuCardHandle) paramCardHandle);
        this.cardHandle.setCardType(cpuCardType);
        this.cardHandle.setSlot(cpuCardSlot);
    }

    /**
     * Powers the card on and writes the IMSI through SimCardManager; returns -2 if power-on fails,
     * 0 if the write throws, otherwise the manager's code, which writeSimCard needs to be 1.
     */
    private int writeIMSItoUnicom(String imsi) {
        SimCardManager simCard = null;
        int ret = 0;
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }
            simCard = new SimCardManager(this);
            ret = simCard.writeImsi(imsi);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Any failure, including a missing handle, is printed and swallowed, so the finally blocks
     * that call this never throw from it.
     */
    @Override
    public void cardPowerOff() {
        try {
            cardHandle.powerOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching the hardware when no handle has been set, and false when
     * powerOn throws ServiceException; the response is created fresh each time and is not
     * inspected.
     */
    public boolean cardPowerOn() {
        CardResponse cardResponse = new CardResponse();

        CardOptions cardOptions = new CardOptions();
        if (cardHandle == null) return false;
        try {
            cardHandle.powerOn(cardResponse, cardOptions);
        } catch (ServiceException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns RES_CARD_FAILED rather than "-2" when the card will not power on; otherwise returns
     * the manager's bank card number after powering off.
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
     * Returns "-2" if power-on fails and "-1" if the read throws; the finally block powers off on
     * every path, including the early "-2" return.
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
     * CARDTYPE is chosen only from the IMSI query ("1" when it yields "-1", else "0"), while
     * retCode and ICCID follow the ICCID query. For example, an IMSI of "-1" with a real ICCID
     * gives CARDTYPE "1", RES_CARD_SUCCESS and that ICCID. Power failure sets retCode "-2"; an
     * exception sets RES_CARD_FAILED and keeps any fields already filled.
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
     * Same power handling and sentinels as readCardIMSI, returning the manager's readCardMsgNumber
     * result.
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
     * When the first query returns "-1", the readMobileCardAllInfoXinjiang variant is tried within
     * the same power session.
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
     * A "-1" from readMobileCardSm leads to a power cycle, then one retry through
     * readMobileCardSmHb with the same manager; "-2" if the second power-on fails.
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
     * Copies the ICCID from readCardInfo, as platform-default bytes, to the front of bytSIMID and
     * returns 1 for CARDTYPE "1" and 0 for "0". Returns -1 when retCode is not "0", for any other
     * type, or when the copy throws. For example, a 20-character ICCID needs a buffer of at least
     * 20 bytes; a null or shorter buffer gives -1. Bytes past the ICCID are left untouched.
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

    /**
     * Logs into DeviceService with the given context and starts UserCardManager listening. On a
     * swipe, the listener forwards the KEY_WATR bytes to registerICCardLister. A timeout result,
     * or a ServiceException at start, stops listening; other results and the busy, permission and
     * not-found exceptions are only printed.
     */
    public void searchCard(Context context) {
        UserCardListener userCardListener = new UserCardListener() {
            @Override
            public void onSwipeCard(int i, Bundle bundle) {
                registerICCardLister.cardDetected(bundle.getByteArray(UserCardListener.KEY_WATR));
            }

            @Override
            public void onSearchResult(int i, Bundle bundle) {
                switch (i) {
                    case UserCardListener.RESULT_CARD_INSERTED:
                        break;
                    case UserCardListener.RESULT_CARD_SWIPED:
                        break;
                    case UserCardListener.RESULT_ERR_TIMEOUT:
                        stopSearch();
                        break;
                    case UserCardListener.RESULT_ERR_NO_CARD:
                        break;
                    case UserCardListener.RESULT_ERR_OTHER:
                        break;
                    case UserCardListener.RESULT_ERR_COMMUNICATE:
                        break;
                }
            }
        };
        try {
            DeviceService.login(context);
            UserCardManager.getInstance().startListening(userCardListener);
        } catch (ServiceException e) {

            e.printStackTrace();

            stopSearch();

        } catch (ResourceBusyException e) {
            e.printStackTrace();
        } catch (PermissionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setRegisterICCardLister(IRegisterICCardLister registerICCardLister) {
        this.registerICCardLister = registerICCardLister;
    }

    /**
     * Also called from transmitCard when an APDU exchange fails.
     */
    public void stopSearch() {
        try {
            UserCardManager.getInstance().stopListening();

        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one command APDU through the handle and returns the response data; a ServiceException
     * stops card searching and yields null, while other exceptions propagate.
     */
    @Override
    public byte[] transmitCard(byte[] bytPSAMCmd) {
        byte[] bytRet = null;
        try {
            CardResponse cardResponse = new CardResponse();
            cardHandle.exchangeApdu(bytPSAMCmd, cardResponse);
            bytRet = cardResponse.getData();
        } catch (ServiceException e) {
            stopSearch();
            bytRet = null;
        }
        return bytRet;
    }


    /**
     * Powers on and maps the reply of SimCardManager.insertCard: "0" stays "0", and any other
     * reply yields its second "||"-separated field, so "1||5" gives "5". A reply without "||"
     * makes arrVal[1] throw and, like a failed power-on or any other exception, gives "-3". Power
     * goes off in finally.
     */
    public String writeScaleCard(String REGISTCODETYPE, String REGISTCODEVALUE, String LIB_MAXVALUELENTH, String DATAVALUE) {
        String strDataRet = "-3";
        try {
            boolean isPower = this.cardPowerOn();
            if (!isPower) {
                return strDataRet;
            }
            String strcardimsi = "";
            SimCardManager simCard = new SimCardManager(this);
            strcardimsi = simCard.insertCard(REGISTCODETYPE, REGISTCODEVALUE, LIB_MAXVALUELENTH, DATAVALUE);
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
     * Returns true only when the IMSI write and then the message number write, with cvr 0x00, both
     * return 1; if the IMSI write returns anything else, the number is not written.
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

    /**
     * Returns -2 on power failure, 0 when the write throws, otherwise the manager's code; power
     * goes off in finally.
     */
    public int writeMSGNumber(String smsNumber, byte cvr) {
        SimCardManager simCard = null;
        int ret = 0;
        try {
            if (!cardPowerOn()) {
                return Integer.parseInt("-2");
            }
            simCard = new SimCardManager(this);
            ret = simCard.writeMsgNumber(smsNumber, cvr);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return ret;
    }

    /**
     * Returns "-2" if power-on fails, else the manager's writeMobileCard result for the unchanged
     * input.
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
     * Calls the same manager method with the same input as writeMobileCard, so both behave alike.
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


}
