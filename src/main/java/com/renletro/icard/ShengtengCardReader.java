/*
 * Card channel over an ICCardUtil handle: openReader creates the handle, isCardPresent opens it
 * and cardPowerOff closes it. Each read or write method first checks presence and then builds a
 * SimCardManager around this channel for the card work. Most methods also power the card off
 * afterwards. Results are codes: "-2" or -2 means no card, "-1" a failed read, and 1 a successful
 * write. The listener from setCardListener is only used by notifyListenerReady.
 */
package com.renletro.icard;

import com.dralero.iccardinterface.util.ICCardUtil;
import com.renletro.connect.CardChannel;
import com.renletro.connect.SimCardManager;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.reader.DebugLog2;

import sunrise.wangpos.IRegisterICCardLister;

public class ShengtengCardReader implements CardChannel {
    private static String logTag = "ShengtengPosReader";
    /**
     * Null until openReader runs. isCardPresent catches the resulting failure and returns false,
     * so methods report no card.
     */
    private ICCardUtil cardUtil;
    private IRegisterICCardLister cardListener;

    /**
     * Writes the IMSI through writeImsi and returns -2 with no card or 0 on an exception. It does
     * not power the card off; in writeImsiAndSms, the following writeToCard does.
     */
    private int sendCommand(String command) {
        try {

            if (!isCardPresent()) {
                return Integer.parseInt("-2");
            }
            SimCardManager simcard = new SimCardManager(this);
            return simcard.writeImsi(command);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes the text to the given slot. The finally block powers the card off on every path,
     * including the -2 no-card return and the 0 returned on an exception.
     */
    public int writeToCard(String string, byte slot) {
        try {
            if (!isCardPresent()) {
                return Integer.parseInt("-2");
            }
            SimCardManager simcard = new SimCardManager(this);
            return simcard.writeMsgNumber(string, slot);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            cardPowerOff();
        }

    }

    /**
     * Copies the ICCID text bytes into the caller's array and returns 1 for CARDTYPE "1" or 0 for
     * "0"; any other outcome returns -1. The array must be at least as long as the ICCID text, so
     * a 20-character ICCID needs 20 bytes. A shorter array makes arraycopy throw, which is caught
     * and also gives -1.
     */
    public int readCardUid(byte[] bytes) {
        try {
            IDReadCardInfo readCardInfo = readCardInfo();
            if (readCardInfo.retCode.equals("0")) {
                if (readCardInfo.CARDTYPE.equals("1")) {
                    byte[] data = readCardInfo.ICCID.getBytes();
                    System.arraycopy(data, 0, bytes, 0, data.length);
                    return 1;
                } else if (readCardInfo.CARDTYPE.equals("0")) {
                    byte[] data = readCardInfo.ICCID.getBytes();
                    System.arraycopy(data, 0, bytes, 0, data.length);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends the message through writeMobileCard, powers the card off and returns that call's text.
     */
    public String readField(String message) {
        if (!isCardPresent()) {
            return "-2";
        }
        SimCardManager simcard = new SimCardManager(this);
        String result = simcard.writeMobileCard(message);
        cardPowerOff();
        return result;
    }

    public void setCardListener(IRegisterICCardLister cardListener) {
        this.cardListener = cardListener;
    }

    /**
     * Catches Throwable, so errors as well as exceptions from construction yield false.
     */
    public boolean openReader() {
        try {
            this.cardUtil = new ICCardUtil();
            return this.cardUtil != null;
        }catch (Throwable e){
            DebugLog2.log(logTag,"not shengteng");//如果不是盛腾设备, 抛出异常
        }
        return false;
    }

    /**
     * Succeeds only if both writes return 1. The IMSI write runs first, and if it fails the SMS
     * number is never written to slot 0.
     */
    public boolean writeImsiAndSms(String imsi, String smsNumber) {
        System.out.println("写入IMSI:" + imsi + ",smsNo:" + smsNumber);
        if (sendCommand(imsi) != 1) {
            return false;
        }
        return writeToCard(smsNumber, (byte) 0) == 1;
    }

    /**
     * Same steps as readField: writeMobileCard, then power-off.
     */
    public String readSecondaryField(String message) {
        if (!isCardPresent()) {
            return "-2";
        }
        SimCardManager simcard = new SimCardManager(this);
        String result = simcard.writeMobileCard(message);
        cardPowerOff();
        return result;

    }

    public void notifyListenerReady() {
        cardListener.ready();
    }

    /**
     * A card counts as present when open returns an array of at least one element; any Throwable
     * counts as absent.
     */
    public boolean isCardPresent() {
        try {
            return this.cardUtil.open().length >= 1;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void cardPowerOff() {
        this.cardUtil.close();
    }

    /**
     * CARDTYPE is "1" when queryImsi returns "-1" and "0" otherwise. The ICCID field takes the
     * queryUsimNumber value, or "" when that returned "-1". For example, "-1" and "123" give
     * CARDTYPE "1", the success code and ICCID "123".
     */
    public IDReadCardInfo readCardInfo() {
        IDReadCardInfo info = new IDReadCardInfo();
        try {
            if (!isCardPresent()) {
                info.retCode = "-2";
                return info;
            }
            SimCardManager simcard = new SimCardManager(this);
            String imsi = simcard.queryImsi();
            String psuNo = simcard.queryUsimNumber();
            if ("-1".equalsIgnoreCase(imsi)) {
                info.CARDTYPE = "1";
            } else {
                info.CARDTYPE = "0";
            }
            if ("-1".equalsIgnoreCase(psuNo)) {
                info.retCode = IDReadCardInfo.RES_CARD_FAILED;
                info.ICCID = "";
            } else {
                info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
                info.ICCID = psuNo;
            }

        } catch (Exception e) {
            info.retCode = IDReadCardInfo.RES_CARD_FAILED;
            e.printStackTrace();
        } finally {
            cardPowerOff();
        }
        return info;
    }

    public String readPhoneNumber() {
        if (!isCardPresent()) {
            return "-2";
        }
        SimCardManager simcard = new SimCardManager(this);
        String resultResult = simcard.readMobileCardSm();
        cardPowerOff();
        // A "-1" from the first read calls isCardPresent again, which reopens the card, then falls
        // back to readMobileCardSmHb on the same SimCardManager with a second power-off.
        if (resultResult.equals("-1")) {
            if (!isCardPresent()) {
                return "-2";
            }
            resultResult = simcard.readMobileCardSmHb();
            cardPowerOff();
        }
        return resultResult;
    }

    public String readCardNumber() {
        if (!isCardPresent()) {
            return "-2";
        }
        SimCardManager simcard = new SimCardManager(this);
        String result = simcard.readMobileCardInfo();//移动卡号
        cardPowerOff();
        return result;
    }

    /**
     * Unlike the other readers, reports a missing card as RES_CARD_FAILED instead of "-2".
     */
    public String readSerialNumber() {
        if (!isCardPresent()) {
            return IDReadCardInfo.RES_CARD_FAILED;
        }
        SimCardManager simcard = new SimCardManager(this);
        String result = simcard.readBankCardNum();
        cardPowerOff();
        return result;
    }

    public String readFallbackField() {
        if (!isCardPresent()) {
            return "-2";
        }
        SimCardManager simcard = new SimCardManager(this);
        String result = simcard.readMobileCardAllInfo();
        // The fallback read runs before the single power-off, so both reads share one open card.
        if (result.equals("-1")) {
            result = simcard.readMobileCardAllInfoXinjiang();
        }
        cardPowerOff();
        return result;
    }

    /**
     * Exceptions give "-1", and the finally block powers the card off on every path.
     */
    public String readCardData() {
        try {
            if (!isCardPresent()) {
                return "-2";
            }
            SimCardManager simcard = new SimCardManager(this);
            return simcard.readCardImsi();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        } finally {
            cardPowerOff();
        }
    }

    /**
     * Same pattern as readCardData, using readCardMsgNumber.
     */
    public String readCardCode() {
        try {
            if (!isCardPresent()) {
                return "-2";
            }
            SimCardManager simcard = new SimCardManager(this);
            return simcard.readCardMsgNumber();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        } finally {
            cardPowerOff();
        }
    }

    /**
     * 传递APDU指令给卡片，返回Response报文
     *
     * @param data 需要发送的数据
     * @return 响应数据，出错时为 null
     */
    @Override
    public byte[] transmitCard(byte[] data) {
        try {
            // Does not check presence or open the card itself; it uses whatever state
            // isCardPresent left the handle in.
            return this.cardUtil.sendApdu(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
