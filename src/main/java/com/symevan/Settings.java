/*
 * Turns device operations into space-separated hex command strings and hands them to the
 * SwipeHandler. It uses either writeCipherCode, which returns nothing, or getDataWithCipherCode,
 * whose hex reply is returned or parsed. Most methods first call isDevicePowerOn and return false
 * or null when the handler is missing or reports power off. A write method's true means only that
 * the command was handed over. Frames usually begin with a length byte from getHexString, then an
 * operation code and hex data bytes. The APDU methods share buildApduCommand, and one overload
 * decodes replies that end with endMarker.
 */
package com.symevan;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Settings {
    private SwipeHandler handler;
    /**
     * Hex text of the trailer that marks a reply for decoding in getDataWithAPDU(String). It is
     * compared case-sensitively with the reply after every space has been removed.
     */
    private String endMarker = "3f49434550";
    /**
     * Values for the type argument of the APDU methods. buildApduCommand maps each one to a second
     * header byte. Only the first three send the data without taking off its first byte.
     */
    public static int APDU_WP_RP = 1;
    public static int APDU_WP_R3DES = 2;
    public static int APDU_WP_RDUKPT = 3;
    public static int APDU_W3DES_R3DES = 4;
    public static int APDU_WDUKPT_RDUKPT = 5;
    public static int APDU_W3DES_RP = 6;
    public static int APDU_WDUKPT_RP = 7;
    public static int EMV_DATA_ENCRYPT = 1;
    public static int EMV_DATA_DECRYPT = 2;

    /**
     * Slot numbers sent as one hex byte by off, reset, writeOff and writeReset. The ic* shortcuts
     * pass SLOT_IC.
     */
    public static int SLOT_IC = 0;
    public static int SLOT_RF = 5;
    public static int SLOT_M1 = 6;

    /**
     * Accepted by writeMode. Any other value makes it return false without sending anything.
     */
    public static int TYPE_DUKPT = 3;
    public static int TYPE_3DES = 2;
    public static int TYPE_PLAINTEXT = 1;
    public static int TYPE_DUKPT_HSM = 4;

    /**
     * Accepted by writeReadMode. Other values are rejected there in the same way, with nothing
     * sent.
     */
    public static int TRACK_1 = 1;
    public static int TRACK_2 = 2;
    public static int TRACK_BOTH = 3;

    /**
     * Accepted by pinOpen, which puts the value into the command as a hex byte. Any other value
     * throws IllegalArgumentException.
     */
    public static int PIN_TYPE_DUKPT = 0;
    public static int PIN_TYPE_3DES = 1;
    public static int PIN_TYPE_PLAIN_TEXT = 2;

    public Settings(SwipeHandler handler) {
        this.handler = handler;
    }

    /**
     * Gives two-digit lowercase hex for 0..255: 5 gives "05" and 255 gives "ff". 256 gives "100"
     * and a negative int gives eight digits, so the result is one byte wide only within 0..255.
     */
    public static String getHexString(int value) {
        String s = Integer.toHexString(value);
        return s.length() == 1 ? "0" + s : s;
    }

    /**
     * Returns true once the power check passes and the code has been passed to writeCipherCode. No
     * reply is read, so true does not show that the device acted on it.
     */
    public boolean writeUnCheckChipCard() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.UNCHECK_CHIP_CARD);
        return true;
    }

    public boolean writeCheckChipCard() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.CHECK_CHIP_CARD);
        return true;
    }

    /**
     * PIN encryption mechanisms - TMK
     */
    public boolean writeTMK(String s) {
        if( !this.isDevicePowerOn() )        return false;
        if(s == null) {
            return false;
        }
        // An odd length would leave a lone nibble after the split into byte pairs, so it is
        // rejected before anything is sent.
        if(s.length() % 2 != 0) {
            return false;
        }
        try {
            // The key is split into spaced pairs, so "A1B2" becomes "A1 B2", and sent after the
            // "12" byte and the TMK prefix.
            String s1 = this.handler.getDataWithCipherCode("12 " + ResponseCodes.TMK_PREFIX + s.replaceAll("..", "$0 ").trim());
            // Only a reply starting with "00" is success. Any other reply, null included, is
            // logged and gives false, and an exception from the handler is also turned into false.
            if(s1 != null && s1.startsWith("00")) {
                return true;
            }
            Log.d("writeTMK", new StringBuilder().append(s1).toString());
            return false;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * PIN encryption mechanisms - TMK
     */
    public boolean writeSignIn(String s) {
        if( !this.isDevicePowerOn() )        return false;
        if(s == null) {
            return false;
        }
        if(s.length() % 2 != 0) {
            return false;
        }
        // Uses the same pair splitting as writeTMK, with the "2a" byte and the sign-in prefix.
        // Unlike writeTMK, an exception from the handler is not caught here.
        String msg = this.handler.getDataWithCipherCode("2a " + ResponseCodes.SIGN_IN_PREFIX + s.replaceAll("..", "$0 ").trim());
        return msg != null && msg.startsWith("00");
    }

    /**
     * Sets the data encryption mode (TYPE_*).
     */
    public boolean writeMode(int i) {
        if( !this.isDevicePowerOn() ) return false;
        if(i == TYPE_PLAINTEXT) {
            this.handler.writeCipherCode(ResponseCodes.MODE_PLAINTEXT);
        } else if(i == TYPE_3DES) {
            this.handler.writeCipherCode(ResponseCodes.MODE_3DES);
        } else if(i == TYPE_DUKPT) {
            this.handler.writeCipherCode(ResponseCodes.MODE_DUKPT);
        } else if(i == TYPE_DUKPT_HSM) {
            this.handler.writeCipherCode(ResponseCodes.MODE_DUKPT_HSM);
        } else {
            return false;
        }
        return true;
    }

    public boolean writeDUKPTKey(String key, String ksn) {
        if( !this.isDevicePowerOn() ) return false;
        // Key and KSN are trimmed and joined by single spaces after the code. A null key or ksn
        // throws NullPointerException from trim.
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.DUKPT_KEY).append(" ").append(key.trim()).append(" ").append(ksn.trim()).toString());
        return true;
    }

    public boolean writeDESKey(String key) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.DES_KEY).append(" ").append(key.trim()).toString());
        return true;
    }

    public boolean writeSecondDUKPTKey(String key, String ksn) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.SECOND_DUKPT_KEY).append(" ").append(key.trim()).append(" ").append(ksn.trim()).toString());
        return true;
    }

    public boolean writePAN(String pan) {
        if( !this.isDevicePowerOn() ) return false;
        // The length byte counts the space-separated PAN tokens plus one: "12 34 56" gives 4, so
        // the frame starts "04". The count matches only if the PAN is already spaced hex bytes.
        int len = pan.trim().split(" ").length + 1;
        this.handler.writeCipherCode(new StringBuilder().append(getHexString(len)).append(ResponseCodes.PAN_PREFIX).append(pan).toString());
        return true;
    }

    public String clearPinData() {
        return this.getDataWithCipherCode(ResponseCodes.CLEAR_PIN_DATA);
    }

    public String getPinData() {
        String s = this.getDataWithCipherCode(ResponseCodes.GET_PIN_DATA);
        if(s == null) {
            return null;
        }
        // A valid reply is "23 ff", then a hex count n, then n hex bytes that become characters.
        // For example, "23 ff 02 31 32" yields "12".
        if(!s.startsWith("23 ff")) {
            return null;
        }
        String[] split = s.split(" ");
        int len = 0;
        try {
            len = Integer.parseInt(split[2], 16);
        }
        catch(Exception e) {
            return null;
        }
        // A null reply, another prefix, an unparsable count or a count of zero all give null. The
        // reply must hold at least n bytes after the count, because the loop reads them without a
        // bounds check.
        if(len <= 0) {
            return null;
        }
        StringBuffer data = new StringBuffer();
        for(int i = 0; i < len; ++i) {
            data.append((char)Integer.parseInt(split[i + 3], 16));
        }
        return data.toString();
    }

    public int getPinCount() {
        String s = this.getDataWithCipherCode(ResponseCodes.GET_PIN_COUNT);
        if(s == null) {
            return 0;
        }
        // Only replies starting "01 " are used, and the next byte is the count: "01 0a" gives 10.
        // Every failure maps to 0, so 0 does not separate "no entries" from an error.
        if(!s.startsWith("01 ")) {
            return 0;
        }
        String[] split = s.split(" ");
        int i = 0;
        try {
            i = Integer.parseInt(split[1], 16);
        }
        catch(Exception e) {
            return 0;
        }
        return i;
    }

    public String pinOpen(int pinType) {
        if(pinType != PIN_TYPE_PLAIN_TEXT && pinType != PIN_TYPE_3DES && pinType != PIN_TYPE_DUKPT) {
            throw new IllegalArgumentException("Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
        }
        // For PIN_TYPE_3DES the command is PIN_OPEN followed by " 01 00". The last byte is always
        // zero here.
        String s = new StringBuilder().append(ResponseCodes.PIN_OPEN).append(" ").append(getHexString(pinType)).append(" ").append(getHexString(0)).toString();
        return this.getDataWithCipherCode(s);
    }

    public String pinClose() {
        return this.getDataWithCipherCode(ResponseCodes.PIN_CLOSE);
    }

    /**
     * Shuts down the card in the given slot.
     *
     * @param slot The card slot type. IC card to 0, RF card to 5, M1 card for 6
     */
    public String off(int slot) {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(new StringBuilder().append(ResponseCodes.CARD_OFF).append(" ").append(getHexString(slot)).toString());
    }

    public String icOff() {
        if( !this.isDevicePowerOn() ) return null;
        // off repeats the power check, so this behaves the same as off(SLOT_IC).
        return this.off(SLOT_IC);
    }

    public String getVersion() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.GET_VERSION);
    }

    public String getSN() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.GET_SN);
    }

    public String getKSN() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.GET_KSN);
    }

    public String getEncryptKSN() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.GET_ENCRYPTED_KSN);
    }

    /**
     * Sends the amount together with the current date and time.
     */
    public String setAmount(int amount) {
        String serviceCode = "00";
        // Locale.US keeps the digits ASCII on any device locale. The yyMMdd and HHmmss halves each
        // become three two-digit bytes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd HHmmss", Locale.US);
        String date = simpleDateFormat.format(new Date());
        String s = date.split(" ")[0];
        String s2 = date.split(" ")[1];
        StringBuffer sb = new StringBuffer();
        // The first byte 0D counts the bytes that follow: 07 05, the service code, three date
        // bytes, three time bytes and four amount bytes, 13 in all.
        sb.append("0D ");
        sb.append("07 05 ");
        sb.append(serviceCode + " ");
        // Every pair gets a trailing space, so the parts join with no extra separators. The trim
        // before sending removes the last one.
        sb.append(s.replaceAll("..", "$0 "));
        sb.append(s2.replaceAll("..", "$0 "));
        String amountHexStr = Integer.toHexString(amount);

        StringBuffer sb1 = new StringBuffer();
        // Left-pads the hex amount to eight digits, a four-byte big-endian value: 1000 gives
        // "000003e8" and then "00 00 03 e8". A negative amount is already eight digits in two's
        // complement.
        for(int i = 0; i < 8-amountHexStr.length(); i++) {
            sb1.append("0");
        }

        sb1.append(amountHexStr);
        sb.append(sb1.toString().replaceAll("..", "$0 "));

        String temp1 = sb.toString();

        // No power check is made before this call.
        String msg = getDataWithCipherCode(temp1.trim());
        return msg;

    }

    public boolean writeLock() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.LOCK);
        return true;
    }

    public boolean writeUnlock(String lock) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.UNLOCK).append(" ").append(lock).toString());
        return true;
    }

    public boolean writeForeverUnlock(String key) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.FOREVER_UNLOCK).append(" ").append(key).toString());
        return true;
    }

    public boolean writeReadMode(int readMode) {
        if( !this.isDevicePowerOn() ) return false;
        if(readMode == TRACK_1) {
            this.handler.writeCipherCode(ResponseCodes.READ_TRACK_1);
        } else if(readMode == TRACK_2) {
            this.handler.writeCipherCode(ResponseCodes.READ_TRACK_2);
        } else if(readMode == TRACK_BOTH) {
            this.handler.writeCipherCode(ResponseCodes.READ_TRACK_BOTH);
        } else {
            return false;
        }
        return true;
    }

    public boolean writeVersion() {
        if( !this.isDevicePowerOn() ) return false;
        // Sends the same code as getVersion but does not wait for or return a reply.
        this.handler.writeCipherCode(ResponseCodes.GET_VERSION);
        return true;
    }

    public boolean writeSN(String sn) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.SET_SN).append(" ").append(sn).toString());
        return true;
    }

    public boolean writeGetKSN() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.GET_KSN);
        return true;
    }

    public boolean writeGetSN() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.GET_SN);
        return true;
    }

    public String getEncryptedPIN(String track2Data, String cardNo) {
        if( !this.isDevicePowerOn() ) return null;

        String pan;
        int length = 3;
        int pinLength = 0;
        // If track2 has at least 13 characters, the PAN is the 12 characters just before its last
        // one, and the length and PIN-length fields include those 12. A null or shorter track2
        // sends an empty PAN with PIN length 0.
        if(track2Data == null || track2Data.length() < 13) {
            pan = "";
        } else {
            pan = track2Data.substring(track2Data.length() - 13, track2Data.length() - 1);
            length = 3 + pan.length();
            pinLength = pan.length();
        }
        String panS = pan + cardNo;

        String panSStr = StringUtils.convertStringToHex(panS).replaceAll("..", "$0 ");
        // With a long enough track2, length is 15, so the first byte is hex(20) = "14" and the PAN
        // length byte is "0c". With no PAN they are "08" and "00". cardNo is appended to the PAN
        // text before hex conversion, and the frame ends with a 00 byte.
        String cmd = getHexString(5+length) + " " + ResponseCodes.ENCRYPTED_PIN_PREFIX + getHexString(pinLength) + " " + panSStr  + "00";
        String msg = this.getDataWithCipherCode(cmd);
        return msg;
    }

    public boolean writeGetData() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.GET_DATA);
        return true;
    }


    public boolean writeGetBattery() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.GET_BATTERY);
        return true;
    }




    public String getBattery() {
        if( !this.isDevicePowerOn() ) return null;
        // Calls the handler directly; the power check has already ruled out a null handler.
        return this.handler.getDataWithCipherCode(ResponseCodes.GET_BATTERY);
    }



    /**
     * Responses ending with the end marker are XOR-decoded and cut at the marker.
     */
    @SuppressWarnings("unused")
    public String getDataWithAPDU(String pure) {
        // Goes through the APDU_WP_RP path with readMode 0.
        String msgWithAPDU = getDataWithAPDU(0, pure);
        if(msgWithAPDU == null)
            return msgWithAPDU;

        String msg = msgWithAPDU;
        // Spaces are removed so the marker test and the byte splitting work on continuous hex.
        msg = msg.replaceAll(" ", "");
        if(msg.endsWith(endMarker)) {
            // XOR key for the response; placeholder values
            int[] keys = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

            String[] temp = msg.replaceAll("..", "$0 ").split(" ");
            // The first byte is a data length n. Then n + 3 bytes are decoded: the length byte, n
            // data bytes and two more. The reply must hold at least that many bytes.
            int len = Integer.parseInt(temp[0], 16);

            int []source = new int[len + 1 + 2];
            for(int i = 0; i < source.length; i++) {
                source[i] = Integer.parseInt(temp[i], 16);
            }

            // each byte is chained with the previous encoded byte
            int previous = source[0];
            // From index 1 on, each byte is XORed with key byte i mod 8 and with the previous byte
            // as received. So byte1 ^= k[0] ^ b0, byte2 ^= k[1] ^ b1, and so on. The length byte
            // stays as it is.
            for(int i = 0; i < source.length - 1; i++) {
                int current = source[i + 1];
                source[i + 1] = current ^ keys[i % 8] ^ previous;
                previous = current;
            }
            // Only the decoded positions are rewritten, and bytes past n + 3 stay as received.
            // One-digit toHexString results are then zero-padded to two digits.
            for(int i = 0; i < source.length; i++) {
                temp[i] = Integer.toHexString(source[i]);
            }
            for(int i = 0; i < temp.length; i++) {
                if(temp[i].length() != 2) {
                    temp[i] = "0" + temp[i];
                }
            }
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < temp.length; i++) {
                sb.append(temp[i]);
            }
            msg = sb.toString().trim();
            // Cuts the joined hex at the first occurrence of the marker text, dropping the marker
            // and everything after it. A reply without the marker is returned with its spaces
            // removed and nothing else changed.
            msg = msg.split(endMarker)[0];

        }

        return msg;

    }

    @SuppressWarnings("unused")
    public boolean writeAPDU(String data) {
        // The shorter overloads set readMode to 0 and type to APDU_WP_RP, then pass on to the
        // three-argument versions.
        return writeAPDU(0, data);

    }

    @SuppressWarnings("unused")
    public String getDataWithAPDU(int readMode, String data) {
        return getDataWithAPDU(APDU_WP_RP, readMode, data);

    }

    @SuppressWarnings("unused")
    public boolean writeAPDU(int readMode, String data) {
        return writeAPDU(APDU_WP_RP, readMode, data);
    }

    @SuppressWarnings("unused")
    public String getDataWithAPDU(int type, int readMode, String data) {
        if( !this.isDevicePowerOn() ) return null;
        // The reply is returned as received. Only the one-argument overload decodes.
        return this.handler.getDataWithCipherCode(buildApduCommand(type, readMode, data));
    }

    @SuppressWarnings("unused")
    public boolean writeAPDU(int type, int readMode, String data) {
        if( !this.isDevicePowerOn() ) return false;
        handler.writeCipherCode(buildApduCommand(type, readMode, data));
        return true;
    }

    /**
     * IC card related
     */
    public boolean writeICDetect(boolean standardVoltage) {
        if( !this.isDevicePowerOn() ) return false;
        // standardVoltage selects which of the two detect codes is sent.
        String cmd = standardVoltage ? ResponseCodes.IC_DETECT_STANDARD : ResponseCodes.IC_DETECT_ALTERNATE;
        String msg = this.handler.getDataWithCipherCode(cmd);
        if(msg == null)
            return false;
        if(msg.startsWith("32 3f 00 00 00"))
            return false;
        if(msg.startsWith("33 3f 00 00 00"))
            return false;
        if(msg.startsWith("ff 3f 00 00 00"))
            return false;
        // Only a reply starting "6f 6b 3f 00 00 00" counts as a detected card. Null, the three
        // prefixes above and any other reply give false.
        return msg.startsWith("6f 6b 3f 00 00 00");
    }

    /**
     * IC card related
     */
    public String icEMV() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.IC_EMV);
    }

    /**
     * IC card related
     */
    public String icReset() {
        if( !this.isDevicePowerOn() ) return null;
        // reset repeats the power check, so this equals reset(SLOT_IC).
        return this.reset(SLOT_IC);
    }

    /**
     * IC card related
     */
    public String icRandom() {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(ResponseCodes.IC_RANDOM);
    }

    /**
     * IC card related
     */
    public boolean writeICReset() {
        if( !this.isDevicePowerOn() ) return false;
        return this.writeReset(SLOT_IC);
    }

    /**
     * IC card related
     */
    public boolean writeICOff() {
        if( !this.isDevicePowerOn() ) return false;
        return this.writeOff(SLOT_IC);
    }

    /**
     * IC card related
     */
    public boolean writeICRandom() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.IC_RANDOM);
        return true;
    }

    /**
     * IC card related
     */
    public String reset(int slot) {
        if( !this.isDevicePowerOn() ) return null;
        return this.getDataWithCipherCode(new StringBuilder().append(ResponseCodes.CARD_RESET).append(" ").append(getHexString(slot)).toString());
    }

    /**
     * IC card related
     */
    public boolean writeReset(int slot) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.CARD_RESET).append(" ").append(getHexString(slot)).toString());
        return true;
    }

    /**
     * IC card related
     */
    public boolean writeOff(int slot) {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(new StringBuilder().append(ResponseCodes.CARD_OFF).append(" ").append(getHexString(slot)).toString());
        return true;
    }

    /**
     * IC card related
     */
    public boolean writeICEMV() {
        if( !this.isDevicePowerOn() ) return false;
        this.handler.writeCipherCode(ResponseCodes.IC_EMV);
        return true;
    }

    public String blePinClose() {
        // Sends a fixed three-byte frame with no power check.
        return this.getDataWithCipherCode("02 03 01");
    }

    public String blePinOpen(String track2Data) {
        // Requires track2 of at least 13 characters; a null track2 throws. The 12 characters
        // before its last character are sent, and the leading byte is 4 plus the PAN length, "10"
        // for 12. No power check is made.
        if(track2Data.length() < 13)
            return null;
        String pan = track2Data.substring(track2Data.length() - 13, track2Data.length() - 1);
        String cmd = "03 00 01 " + getHexString(pan.length()) + com.symevan.utils.StringUtils.convertStringToHex(pan).replaceAll("..", "$0 ").trim();
        cmd = getHexString(4 + pan.length()) + " " + cmd;
        return this.getDataWithCipherCode(cmd);
    }

    public String getMacBlock(String initCode, String msg) {
        if( !this.isDevicePowerOn() ) return null;
        // initCode must be hex text whose length is a multiple of 16. Only its first 16 hex
        // digits, 8 bytes, are used.
        if(initCode.length() % 16 != 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(msg);
        // msg is padded with "00" pairs to a multiple of 16 hex digits. For example, 20 digits
        // gets 12 more, six pairs, to reach 32.
        int rest = sb.length() % 16;
        if(rest != 0) {
            int len = 16 - sb.length() % 16;
            for(int i = 0; i < len / 2; i++) {
                sb.append("00");
            }
        }

        StringBuffer macData = new StringBuffer();
        // With the literal that the one-argument overload passes, the padded data is sent
        // unchanged. Any other initCode is XORed into the first 8 bytes, and the rest of the data
        // is appended as it is.
        if(initCode.equals("0000000000000000")) {
            macData.append(sb.toString());
        } else {
            byte[] sourceBytes = com.symevan.utils.StringUtils.convertHexToBytes(initCode);
            byte[] dataBytes = com.symevan.utils.StringUtils.convertHexToBytes(sb.substring(0, 16));
            byte[] result = new byte[8];
            for(int i = 0; i < 8; i++) {
                result[i] = (byte)(sourceBytes[i] ^ dataBytes[i]);

            }
            macData.append(com.symevan.utils.StringUtils.convertBytesToHex(result));
            if(sb.toString().length() > 16) {
                String temp = sb.substring(16);
                macData.append(temp);
            }
        }
        // The first byte is the data byte count plus 4, and the count is also sent as high and low
        // bytes. 16 bytes give "14", then "00" and "10". The first field stays one byte wide only
        // up to 251 data bytes.
        int tempLen = sb.toString().length() / 2 + 4;
        int msgLenHigh = sb.toString().length() / 2 / 256;
        int msgLenLow = sb.toString().length() / 2 % 256;

        String cmd = getHexString(tempLen) + " " + ResponseCodes.MAC_BLOCK_PREFIX + getHexString(msgLenHigh) + " "
                + getHexString(msgLenLow) + " " + macData.toString().replaceAll("..", "$0 ").trim();
        String macStr = this.handler.getDataWithCipherCode(cmd);
        return macStr;

    }

    public String getMacBlock(String msg) {
        return getMacBlock("0000000000000000", msg);
    }

    /**
     * Builds a spaced 16-byte hex block: the serial cut or padded with "f" to 26 hex digits, a
     * one-byte XOR of those 13 bytes, then "0000". For "1234", 0x12 ^ 0x34 = 0x26, and eleven 0xff
     * bytes XOR to 0xff, so the check byte is 0xd9. src must be hex text, and the result ends with
     * a trailing space.
     */
    public String formatSN(String src) {
        int count = src.length();
        StringBuffer sn = new StringBuffer(32);
        if(count > 26) {
            sn.append(src.substring(0, 26));
        } else {
            sn.append(src);
        }
        int len = 26 - count;
        while(len > 0) {
            sn.append("f");
            len--;
        }
        int temp = 0;
        // Starts from the first byte and XORs in each following pair, two characters at a time
        // across the 26 digits.
        for(int i = 0; i < 26;) {
            if(i == 0) {
                temp = Integer.parseInt(sn.substring(i, i + 2), 16);
                i = i + 2;
                continue;
            }
            temp ^= Integer.parseInt(sn.substring(i, i + 2), 16);
            i = i + 2;
        }
        // Pads a one-digit check value to two digits before it is appended.
        if( temp < 16 )
            sn.append(0);
        String string = sn.append(Integer.toHexString(temp) + "0000").toString();
        return string.replaceAll("..", "$0 ");
    }

    /**
     * Builds the length-prefixed APDU command frame for the given type.
     */
    private String buildApduCommand(int type, int readMode, String cmd) {
        // cmd must be spaced hex bytes at least three characters long. For the other four types,
        // its first token becomes the header byte and is taken off the body.
        String cmd_head = cmd.substring(0, 3).trim();
        if(type != APDU_WP_RP && type != APDU_WP_R3DES && type != APDU_WP_RDUKPT)
            cmd = cmd.substring(3);
        StringBuffer sb = new StringBuffer();
        // k spaced tokens take 3k - 1 characters, so (length + 1) / 3 = k. The first field is k +
        // 4, or ff followed by the excess once that reaches 255.
        int length = ((cmd.trim().length() + 1) / 3 + 4);
        sb.append(length >= 255 ? getHexString(255) + " " + getHexString((length - 255)) : getHexString(length));
        String header = null;
        if(type == APDU_WP_RP) {
            header = " 07 03 ";
        } else if(type == APDU_WP_R3DES) {
            header = " 07 08 ";
        } else if(type == APDU_WP_RDUKPT) {
            header = " 07 09 ";
        } else if(type == APDU_W3DES_R3DES) {
            header = " 07 04 ";
        } else if(type == APDU_WDUKPT_RDUKPT) {
            header = " 07 06 ";
        } else if(type == APDU_W3DES_RP) {
            header = " 07 10 ";
        } else if(type == APDU_WDUKPT_RP) {
            header = " 07 11 ";
        } else {
            throw new IllegalArgumentException("Type invalid!");
        }
        sb.append(header);
        sb.append(getHexString(readMode));
        sb.append(" ");

        // For the first three types the header byte is the body's own byte count, capped at 255.
        // For type APDU_WP_RP, readMode 0 and "00 a4 04", k = 3 gives "07 07 03 00 03 00 a4 04".
        if(type == APDU_WP_RP || type == APDU_WP_R3DES || type == APDU_WP_RDUKPT) {
            int len = (cmd.trim().length() + 1) / 3;
            header = getHexString(len >= 255 ? 255 : len);
        } else {
            header = cmd_head;
        }
        sb.append(header);
        sb.append(" ");
        sb.append(cmd.trim());
        return sb.toString();
    }

    private boolean isDevicePowerOn() {
        // A null handler counts as powered off, so guarded methods return false or null instead of
        // throwing.
        return this.handler != null && this.handler.isPowerOn();
    }

    public String getDataWithCipherCode(String cm) {
        // There is no power check here. So clearPinData, getPinData, getPinCount, pinOpen,
        // pinClose, setAmount, blePinOpen and blePinClose, which skip it, throw
        // NullPointerException when the handler is null.
        return this.handler.getDataWithCipherCode(cm);
    }

}
