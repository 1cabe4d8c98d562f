/*
 * Drives a SIM or bank card through a CardChannel: every operation sends fixed or built hex
 * command strings through sendApdu and judges the hex replies by their length, a status suffix or
 * prefix, or by comparing read-back data. The write flows (insertCard, writeMsgNumber, writeImsi)
 * send a command built from pair-swapped digits or from script lines, then re-read the card and
 * compare the data with what was sent. The read flows run a fixed command sequence and cut a field
 * out of the last reply, swapping digit pairs where needed. Two static helpers turn BER-style hex
 * TLV text into a map or an ordered list for the bank card read. The only shared state is the
 * channel, so calls on one instance act on one card in the order they are made.
 */
package com.renletro.connect;

import com.renletro.emv2.HexUtil;
import com.renletro.reader.DebugLog;
import com.renletro.reader.DebugLog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡操作类
 */
public class SimCardManager
{

    /**
     * Log tag passed to the tagged error and debug calls below.
     */
    private static final String TAG = SimCardManager.class.getSimpleName();

    /**
     * The only state of the class; every command goes through it in sendApdu, and readPhoneNumber
     * also uses it to power the card off.
     */
    CardChannel channel;

    public SimCardManager(final CardChannel channel)
    {
        this.channel = channel;
    }

    /**
     * Packs up to four bytes of b, starting at index, into an int. With reverse true the first
     * byte ends up most significant, e.g. {0x12,0x34} gives 0x1234; with reverse false the first
     * byte ends up least significant, giving 0x3412. An index out of range falls back to 0, and
     * the length is cut to the bytes that remain and to at most 4.
     */
    private int readBytesAsInt(final boolean reverse, int index, int length,
            final byte... b)
    {
        if (index < 0 || index >= b.length) index = 0;
        if (index + length >= b.length) length = b.length - index;
        if (length > 4) length = 4;

        // r is always filled from its last slot backwards, so unused high slots stay 0 and the
        // packing loop yields an unsigned value; a single byte 0x88 gives 136, not -120.
        final byte r[] = new byte[4];
        int i = 0, ret = 0;

        for (i = r.length - 1; i >= 0; i--)
            if (reverse) r[r.length - 1 - i] = length > i
                    ? b[index + length - 1 - i]
                    : 0;
            else r[r.length - 1 - i] = length > i ? b[index + i] : 0;

        for (i = 0; i < r.length; i++)
            ret = (ret << 8) | ((int) r[i] & 0x000000ff);
        return ret;
    }

    /**
     * Result string of the insert flow: card serial, status and message joined in that order with
     * no separator.
     */
    private String joinFields(final String cardSn, final String returnStatus,
            final String errMsg)
    {
        return cardSn + "" + returnStatus + "" + errMsg;
    }

    /**
     * 执行写卡脚本
     *
     * @param writeCardScriptInfo
     * @param cardSn
     * @param ptpCenterPhoneNum
     * @param personalPhoneNum
     * @return
     */
    private String runInsertScript(
            final String writeCardScriptInfo,
            final String cardSn,
            final String ptpCenterPhoneNum,
            final String personalPhoneNum)
    {
        {

            // Steps are strictly ordered: the card identity is checked first, then the script
            // lines run, then the message centre number and the phone record are written, and each
            // is read back. Any failed check returns joinFields at once, so later steps never run
            // after a failure.
            DebugLog2.debug("insertCardTem");
            String temp = this.sendApdu("");
            temp = this.sendApdu("");
            temp = this.sendApdu("");

            // The third reply must be 24 hex characters: the first 20 carry the identifier digits
            // and the last four are checked against a fixed suffix.
            if (temp.length() != 0x18)
            {
                DebugLog2.debug("iccid.length() != 24");
                return this.joinFields(cardSn, "", "");
            }
            if (!temp.endsWith(""))
            {
                DebugLog2.debug("!iccid.endsWith(\"9000\")");
                return this.joinFields(cardSn, "", "");
            }

            // swapDigits swaps each adjacent character pair, so a reply starting 9868 becomes
            // 8986; this is compared with cardSn ignoring case, and a mismatch stops before
            // anything is written.
            temp = SimCardManager.swapDigits(temp.substring(0, 20)); // 交换后的ICCID
            DebugLog2.verbose(temp);
            if (!temp.equalsIgnoreCase(cardSn))
            {
                DebugLog2.debug("");
                return this.joinFields(cardSn, "", "");
            }

            int i = 1;
            String rsp = null;

            // The loop starts at index 1, so any text before the first separator is skipped.
            final String[] linestr = writeCardScriptInfo.split("");
            String operator = null;
            String operand = null;
            int index = -1;
            String cmd = null;
            int j = i;
            for (; j < linestr.length; j++)
            {
                final String line = linestr[j];
                index = line.indexOf("");

                if (-1 == index)
                {
                    DebugLog2.debug("");
                    return this.joinFields(cardSn, "",
                            "");
                }
                // The operand is the text from two characters past the separator, with spaces
                // removed; the command is the part of the operator before its own separator.
                operand = line.substring(index + 2).replace(" ", "");
                operator = line.substring(0, index);
                index = operator.indexOf("");

                if (-1 == index)
                {
                    final String err = "写卡脚本格式解析脚本命令错误！";
                    DebugLog2.debug(err);
                    return this.joinFields(cardSn, "", err);
                }
                cmd = operator.substring(0, index);
                rsp = this.sendApdu(cmd);
                // When the operand equals the fixed marker only the reply prefix is checked;
                // otherwise the whole reply must match the operand, ignoring case.
                if (operand.equalsIgnoreCase(""))
                {
                    if (!rsp.toUpperCase().startsWith(""))
                    {
                        final String err = "执行脚本指令[" + cmd + "";
                        DebugLog2.debug(err);
                        return this.joinFields(cardSn, "", err);
                    }
                }
                else if (!rsp.equalsIgnoreCase(operand))
                {
                    final String err = "执行脚本指令[" + cmd + "";
                    DebugLog2.debug(err);
                    return this.joinFields(cardSn, "", err);
                }

            }
            // 脚本的最后一条指令，用于校验短信中心号码
            final String lastScriptCmd = cmd;
            DebugLog2.debug("");
            // Builds the message centre digits with a fixed prefix, then swaps each character
            // pair; s_len rounds down, so an odd trailing character is dropped. Example: 123456
            // becomes 214365. The swapped form s is reused by the read-back checks below.
            String s = "" + ptpCenterPhoneNum;
            int s_len = s.length() / 2;
            final StringBuilder stringBuilder = new StringBuilder();
            for (i = 0; i < s_len; i++)
            {
                stringBuilder.append(s.substring(1, 2));
                stringBuilder.append(s.substring(0, 1));
                s = s.substring(2);
            }
            s = stringBuilder.toString();
            cmd = "" + s + s;

            rsp = this.sendApdu(cmd);
            if (!rsp.equalsIgnoreCase(""))
            {
                DebugLog2.debug("");
                return this.joinFields(cardSn, "", "");
            }

            // When the phone number equals this literal the flow ends here, skipping the phone
            // write and every read-back check. A null number passes this test and is rejected by
            // the length check below.
            if ("".equals(personalPhoneNum)) { return ""; }

            rsp = this.sendApdu("");
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(cardSn, "", "写入手机号码错误"); }

            rsp = this.sendApdu("");
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(cardSn, "", "写入手机号码错误"); }

            rsp = this.sendApdu("");
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(cardSn, "", "写入手机号码错误"); }

            cmd = "";

            final String phoneRecord;
            // Only an 11-character number is accepted; after the suffix is appended, each pair is
            // swapped (a trailing odd character is dropped) and the record is padded with ten F
            // characters. phoneRecord is compared again with the final read-back.
            if (personalPhoneNum != null
                    && personalPhoneNum.length() == 11)
            {
                final String phone = personalPhoneNum + "";
                s_len = phone.length();
                final StringBuilder sb2 = new StringBuilder();
                for (i = 0; i < (s_len - 1); i += 2)
                {
                    sb2.append(phone.substring(i + 1, i + 1 + 1));
                    sb2.append(phone.substring(i, i + 1));
                }
                phoneRecord = sb2.toString() + "FFFFFFFFFF";
                cmd = "" + phoneRecord;
                rsp = this.sendApdu(cmd);
                if (!rsp.equalsIgnoreCase("")) { return this.joinFields(
                        cardSn,
                        "",
                        "写入手机号码错误"); }
            } else return this.joinFields(cardSn, "", "写入手机号码错误");

            DebugLog2.debug("");
            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            // A read-back reply must be 22 hex characters: 18 data characters, which must equal
            // the swapped message centre digits s, and a four-character status.
            if (22 != rsp.length()) { return this.joinFields(cardSn, "", ""); }
            final String rspTemp = rsp.substring(0, 18);
            final String result = rsp.substring(18, 22);
            if (!"".equalsIgnoreCase(result)) { return this.joinFields(cardSn, "", ""); }

            if (!s.equalsIgnoreCase(rspTemp)) { return this.joinFields(cardSn, "", ""); }
            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);

            // Second read-back of the message centre digits, judged the same way as the first: 18
            // data characters compared with s and a four-character status.
            if (22 != rsp.length()) { return this.joinFields(cardSn, "", ""); }

            final String rspTemp21 = rsp.substring(0, 18);
            final String resulttemp = rsp.substring(18, 22);
            if (!"".equalsIgnoreCase(resulttemp)) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            if (!s.equalsIgnoreCase(rspTemp21)) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            DebugLog2.debug("校验短信中心号码");

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }

            cmd = "";
            rsp = this.sendApdu(cmd);

            // The last script command must be 90 characters; its characters 10 to 89 (80
            // characters) must equal the first 80 of the 84-character reply, and the final four
            // are checked as status. verifyCardWrite applies the same rule.
            if (null == lastScriptCmd || lastScriptCmd.length() != 90) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }
            cmd = lastScriptCmd.substring(10, 90).toUpperCase();
            if (rsp.length() != 84) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }
            final String rspTemp27 = rsp.substring(0, 80).toUpperCase();
            final String result2 = rsp.substring(80, 84);
            if (!"".equalsIgnoreCase(result2)) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }

            if (!cmd.equalsIgnoreCase(rspTemp27)) { return this.joinFields(
                    cardSn,
                    "",
                    "验证短信中心号码失败"); }

            DebugLog2.debug("");
            cmd = "";

            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);
            if (!rsp.toUpperCase().startsWith("")) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            cmd = "";
            rsp = this.sendApdu(cmd);

            // Phone record read-back: the reply must be 60 characters, 56 of data compared with
            // phoneRecord ignoring case, then a four-character status.
            if (60 != rsp.length()) { return this.joinFields(cardSn, "", ""); }
            String temp2 = rsp.substring(0, 56).toUpperCase();
            final String result3 = rsp.substring(56, 60);
            if (!"".equalsIgnoreCase(result3)) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }

            if (!phoneRecord.equalsIgnoreCase(temp2)) { return this.joinFields(
                    cardSn,
                    "",
                    ""); }
        }
        // Reached only when every command and read-back above passed.
        return "";
    }

    /**
     * Parses hex TLV text into tag to value, all as hex strings. A tag is one byte, or two when
     * the low five bits of the first byte are all set: 9F0203000100 gives tag 9F02, length 03,
     * value 000100. A length byte above 0x80 gives the count of length bytes that follow, so 8190
     * means 0x90; 0x80 itself is taken as 128. An empty string gives an empty map, and a repeated
     * tag keeps the last value.
     */
    public static Map parseTlvMap(final String tlv)
    {
        DebugLog2.verbose(tlv);

        // Null or odd-length input is rejected before parsing, because each byte needs two
        // characters.
        if (null == tlv || 0 != tlv.length() % 2)
        {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        int pos = 0;
        Map map = new HashMap();
        while (pos < tlv.length())
        {
            String tag = tlv.substring(pos, pos += 2);
            String len = null;
            int lenNum = 0;
            String value = null;
            try
            {
                int tag_v = Integer.parseInt(tag, 16);

                // 低5位全为1时，tag占两个字节
                if ((tag_v & 0x1F) == 0x1F)
                {
                    tag += tlv.substring(pos, pos += 2);
                }

                len = tlv.substring(pos, pos += 2);
                lenNum = Integer.parseInt(len, 16);

                if (lenNum > 0x80)
                {
                    len = tlv.substring(pos, pos += (lenNum - 0x80) * 2);
                    lenNum = Integer.parseInt(len, 16);
                }

                // Reading past the end raises IndexOutOfBoundsException, and a non-hex byte raises
                // NumberFormatException; both are wrapped as RuntimeException, so a truncated
                // record fails the whole parse.
                value = tlv.substring(pos, pos += lenNum * 2);
                DebugLog2.verbose("tag:" + tag + " len:" + len + " value:" + value);
                map.put(tag, value);
            } catch (final NumberFormatException e)
            {
                DebugLog2.debug(e.getMessage());
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e)
            {
                DebugLog2.debug(e.getMessage());
                throw new RuntimeException("Error processing field", e);
            }
        }

        return map;
    }

    /**
     * @param tlv
     * @return 返回多个String[] ， String[0] 是tag，String[1]=len，String[2]=value
     */
    public static List parseTlvList(final String tlv)
    {
        DebugLog2.verbose(tlv);

        if (null == tlv || 0 != tlv.length() % 2)
        {
            DebugLog2.verbose("Invalid tlv, null or odd length");
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        int pos = 0;
        List map = new ArrayList();
        String[] each = null;
        while (pos < tlv.length())
        {
            String tag = tlv.substring(pos, pos += 2);
            String len = null;
            int lenNum = 0;
            String value = null;
            try
            {
                int tag_v = Integer.parseInt(tag, 16);

                // 低5位全为1时，tag占两个字节
                if ((tag_v & 0x1F) == 0x1F)
                {
                    tag += tlv.substring(pos, pos += 2);
                }

                len = tlv.substring(pos, pos += 2);
                lenNum = Integer.parseInt(len, 16);

                if (lenNum > 0x80)
                {
                    len = tlv.substring(pos, pos += (lenNum - 0x80) * 2);
                    lenNum = Integer.parseInt(len, 16);
                }

                value = tlv.substring(pos, pos += lenNum * 2);
                DebugLog2.verbose("tag:" + tag + " len:" + len + " value:" + value);
                each = new String[3];
                each[0] = tag;
                each[1] = len;
                each[2] = value;
                map.add(each);
            } catch (final NumberFormatException e)
            {
                DebugLog2.debug(e.getMessage());
                throw new RuntimeException("Error parsing number", e);
            } catch (final IndexOutOfBoundsException e)
            {
                DebugLog2.debug(e.getMessage());
                throw new RuntimeException("Error processing field", e);
            }
        }

        return map;
    }

    /**
     * Swaps each adjacent character pair: 1234 becomes 2143. An odd-length input throws
     * StringIndexOutOfBoundsException at the last character.
     */
    private static String swapDigits(final String iccid)
    {
        String s = "";
        for (int i = 0; i < iccid.length(); i++)
            if (i % 2 == 0) s += iccid.charAt(i + 1);
            else s += iccid.charAt(i - 1);
        return s;
    }

    /**
     * 发送APDU
     *
     * @param apdu
     * @return
     */
    private String sendApdu(final String apdu)
    {
        final String apdutemp = apdu.toUpperCase();
        DebugLog2.debug("" + apdutemp);

        byte[] apduCmd = HexUtils.hexToBytes(apdutemp);
        byte[] response = null;
        try
        {
            response = this.channel.transmitCard(apduCmd);
        } catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
        if (null == response) return null;
        final String result = HexUtils.bytesToHex(response, response.length);
        DebugLog2.verbose("result:" + result);
        DebugLog.record("result:" + result);
        return result;
    }

    /**
     * Sends four commands; the last reply must be 22 characters with 18 all-F data characters and
     * a fixed status, and only then runs the next five commands. The outcome of these checks only
     * reaches the debug log; both return points yield the same literal.
     */
    private String readImsiTemplate()
    {
        DebugLog2.debug("queryImsiTem");
        String message = "";
        String cmd = "";
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        String response = this.sendApdu(cmd);
        String result = null;

        if (22 != response.length())
        {
            result = "queryImsiTem 22";
        } else
        {
            String rsp1 = response.substring(0, 18);
            result = response.substring(18, 22);
            if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(rsp1)) result = "";
            else if (!"".equalsIgnoreCase(result)) result = "queryImsiTem 9000";
            else
            {
                cmd = "";
                this.sendApdu(cmd);
                cmd = "";
                this.sendApdu(cmd);
                cmd = "";
                this.sendApdu(cmd);
                cmd = "";
                this.sendApdu(cmd);
                cmd = "";
                message = this.sendApdu(cmd);
                if (22 != message.length()) result = "imsi 22";
                else
                {
                    rsp1 = message.substring(0, 18);
                    final String resultSuffix = message.substring(18, 22);
                    if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(rsp1)) result = "";
                    else if (!"".equalsIgnoreCase(resultSuffix)) result = "imsiResultSuffix 9000";
                    else
                    {
                        return "";
                    }
                }
            }
        }

        DebugLog2.debug(result);
        return "";
    }

    /**
     * @return 返回卡号
     */
    private String readUsimNumber()
    {
        DebugLog2.debug("queryUsimNoTem");
        String cmd = null;
        String response = null;
        cmd = "A0A40000023F00";
        this.sendApdu(cmd);
        cmd = "A0A40000022FE2";
        this.sendApdu(cmd);
        cmd = "A0B000000A";
        response = this.sendApdu(cmd);
        if (response.length() != 24)
        {
            DebugLog2.error(SimCardManager.TAG, "" + response.length());
            return "";
        }

        if (!response.substring(20, 24).equalsIgnoreCase("9000"))
        {
            DebugLog2.error(SimCardManager.TAG, response.substring(20, 24));
            return "";
        }
        String result = "";
        for (int i = 0; i < 20;)
        {
            final int end = i + 1;
            final int start2 = end + 1;
            result += response.substring(i + 1, start2) + response.substring(i, i + 1);
            i = end + 1;
        }
        return result;
    }

    /**
     * 读手机号码
     *
     * @return
     */
    private String readPhoneNumber()
    {
        String cmd = null;
        String response = null;
        DebugLog2.debug("queryPhoneNumber");
        cmd = "";
        response = this.sendApdu(cmd);
        if (!response.substring(0, 2).toUpperCase().equals("")) { return ""; }
        cmd = "";
        response = this.sendApdu(cmd);
        if (!response.substring(0, 2).toUpperCase().equals("")) { return ""; }
        cmd = "";
        response = this.sendApdu(cmd);
        if (!response.substring(0, 2).toUpperCase().equals("")) { return ""; }
        cmd = "";
        response = this.sendApdu(cmd);
        response = response.trim();
        if (response.length() < 60) { return ""; }
        final String result = response.substring(56, 60);
        if (!result.equals("")) { return ""; }
        response = response.substring(34, 56);
        String str = "";
        for (int i = 0; i < response.length(); i += 2)
            str = str + response.charAt(i + 1) + response.charAt(i);
        if (str.substring(0, 11).equals("FFFFFFFFFFF")) { return ""; }

        // Only the success path powers the card off; every earlier return skips it.
        this.channel.cardPowerOff();
        return str.substring(0, 11);
    }

    /**
     * 写短信中心号码
     *
     * @param msg_No
     * @param patch
     * @return 0失败；1成功；3卡髓质错误
     */
    public int writeMsgNumber(final String msg_No, final byte patch)
    {

        return this.writeMsgNumber(msg_No, null);

    }

    /**
     * 写短信中心号码
     *
     *
     * @param msg_No a {@link java.lang.String} object.
     *
     * @return i int
     */
    public int writeMsgNumber(final String msg_No, final String twoNo)
    {
        DebugLog2.debug("writeMSGNumber");
        DebugLog.record("writeMSGNumber");
        final String msg_No_trim = msg_No.startsWith("") ? msg_No
                .substring(3, msg_No.length()) : msg_No;
        if (msg_No_trim.length() < 11)
        {
            DebugLog2.error(SimCardManager.TAG, "短信中心号长度错误");
            DebugLog.record("短信中心号长度错误");
            return -1;
        }
        String cmd = null;
        String response = null;
        {
            final String[] string = new String[] {
                    "",
                    "",
                    ""
            };
            for (int i = 0; i < string.length; i++)
            {
                cmd = string[i];
                response = this.sendApdu(cmd);
            }
            if (24 != response.length())
            {
                DebugLog2.error(SimCardManager.TAG, "卡号长度不对");
                return 3;
            }
        }

        {
            cmd = "";
            // The prefix, number and suffix are pair-swapped as one string; an odd trailing
            // character is dropped. The result is appended to a command and split into script
            // lines like the insert script.
            final String s = "" + msg_No_trim + "";
            final int s_len = s.length() / 2;
            final StringBuilder stringBuilder = new StringBuilder();
            String temp = s;
            for (int i = 0; i < s_len; i++)
            {
                stringBuilder.append(temp.substring(1, 2));
                stringBuilder.append(temp.substring(0, 1));
                temp = temp.substring(2);
            }
            temp = stringBuilder.toString();
            cmd += temp + "";

            String operator = null, operand = null, cmds = null;
            String line = null;
            int index = -1;
            final String[] linestr = cmd.split("");
            for (int i = 1; i < linestr.length; i++)
            {
                String temppp = null;
                line = linestr[i];
                index = line.indexOf("");

                if (-1 == index)
                {
                    temppp = "";
                    DebugLog2.error(SimCardManager.TAG, temppp);
                    return 0;
                }
                operand = line.substring(index + 2).trim();

                operator = line.substring(0, index);

                index = operator.indexOf("");

                if (-1 == index)
                {
                    temppp = "写卡脚本格式解析脚本命令错误！";
                    DebugLog2.error(SimCardManager.TAG, temppp);
                    return 0;
                }
                cmds = operator.substring(0, index);
                response = this.sendApdu(cmds);
                // The empty statements mean only a mismatch acts: with the marker operand the
                // first two reply characters are checked, otherwise the reply with spaces removed
                // must equal the operand exactly, case included.
                if ("".equals(operand))
                    if ("".equals(response.substring(0, 2).toUpperCase()));
                    else
                    {
                        temppp = "写入脚本里的前置指令出错";
                        DebugLog2.error(SimCardManager.TAG, temppp);
                        return 0;
                    }

                else
                {
                    final String[] str3 = response.split(" ");
                    String back_str = "";
                    for (int j = 0; j < str3.length; j++) back_str = (back_str + str3[j]).trim();
                    if (back_str.equals(operand));

                    else
                    {
                        temppp = "写入脚本里的最终指令出错";
                        DebugLog2.error(SimCardManager.TAG, temppp);
                        return 0;
                    }

                }

            }
            // cmds holds the last script command, and verifyCardWrite compares its data part with
            // what the card returns.
            if (this.verifyCardWrite(cmds)) { return 1; }

            else
            {
                DebugLog2.error(SimCardManager.TAG, "校验短信中心号失败");
                return 0;
            }

        }
    }

    public String queryImsi()
    {
        return this.readImsiTemplate();
    }

    /**
     * 插入卡片
     * @param writeCardScriptInfo
     * @param cardSn
     * @param ptpCenterPhoneNum
     * @param personalPhoneNum
     *
     * @return java.lang.String
     */
    public String insertCard(
            final String writeCardScriptInfo,
            final String cardSn,
            final String ptpCenterPhoneNum,
            final String personalPhoneNum)
    {
        DebugLog2.debug("insertCard");
        final String writeCardScriptInfoTmp = writeCardScriptInfo.replace("\n", "");
        return this.runInsertScript(writeCardScriptInfoTmp, cardSn, ptpCenterPhoneNum, personalPhoneNum);
    }

    /**
     * @param lastResult 写卡返回串
     * @return
     */
    public boolean verifyCardWrite(final String lastResult)
    {
        DebugLog2.debugTag(SimCardManager.TAG, "");
        DebugLog.record("");
        String cmd = "";
        String rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (lastResult == null || lastResult.length() != 90)
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }
        cmd = lastResult.substring(10, 90).toUpperCase();
        if (rsp.length() != 84)
        {
            DebugLog2.error(SimCardManager.TAG, "写卡结果长度不对");
            return false;
        }
        final String rspTemp = rsp.substring(0, 80).toUpperCase();
        final String result = rsp.substring(80, 84);
        if (!"".equalsIgnoreCase(result))
        {
            DebugLog2.error(SimCardManager.TAG, "写卡结果为失败");
            return false;
        }

        if (!cmd.equalsIgnoreCase(rspTemp))
        {
            DebugLog2.error(SimCardManager.TAG, "写卡结果校验不一致");
            return false;
        }
        return true;
    }

    /**
     * 卡号
     *
     * @return
     */
    public String queryUsimNumber()
    {
        DebugLog.record("queryUsimNo");
        return this.readUsimNumber();
    }

    /**
     * @param imsi
     * @return 是否写IMSI成功
     */
    public boolean verifyImsi(final String imsi)
    {
        DebugLog2.debug("doIMSI");
        DebugLog.record("doIMSI");
        DebugLog2.debugTag(SimCardManager.TAG, "");
        String cmd = "";
        String rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "校验imsi第一步失败");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "校验imsi第三步失败");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (22 != rsp.length())
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }
        final String rspTemp = rsp.substring(0, 18);
        final String result = rsp.substring(18, 22);
        if (!"".equalsIgnoreCase(result))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        if (!imsi.equalsIgnoreCase(rspTemp))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }
        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (!rsp.toUpperCase().startsWith(""))
        {
            DebugLog2.error(SimCardManager.TAG, "");
            return false;
        }

        cmd = "";
        rsp = this.sendApdu(cmd);
        if (22 != rsp.length())
        {
            DebugLog2.error(SimCardManager.TAG, "校验imsi第十步失败");
            return false;
        }

        final String rspTemp21 = rsp.substring(0, 18);
        final String resultimsi = rsp.substring(18, 22);
        if (!"".equalsIgnoreCase(resultimsi))
        {
            DebugLog2.error(SimCardManager.TAG, "校验imsi第十一步失败");
            return false;
        }

        if (!imsi.equalsIgnoreCase(rspTemp21))
        {
            DebugLog2.error(SimCardManager.TAG, "校验imsi第十二步失败");
            return false;
        }
        return true;
    }

    /**
     * 写imsi
     *
     * @param imsi a {@link java.lang.String} object.
     *
     * @return i int
     */
    public int writeImsi(final String imsi)
    {
        DebugLog2.debug("writeIMSI");
        DebugLog.record("writeIMSI");
        int i = -1;
        String cmd = null;
        String response = null;
        {
            // 第一步
            String str1 = "", str2 = "", str = "";
            final String[] string = new String[] {
                    str1,
                    str2,
                    str
            };
            for (i = 0; i < string.length; i++)
            {
                cmd = string[i];
                response = this.sendApdu(cmd);
            }
            if (24 != response.length())
            {
                DebugLog2.error(SimCardManager.TAG, "卡号长度不对");
                return 3;// 卡长度错误
            }
        }
        {
            // 第二步
            cmd = "";
            // The prefix plus imsi is pair-swapped (an odd trailing character is dropped) and the
            // swapped text is put into the command twice. The same swapped text is then handed to
            // verifyImsi for comparison.
            final String s = "" + imsi;
            final int s_len = s.length() / 2;
            final StringBuilder stringBuilder = new StringBuilder();
            String temp = s;
            for (i = 0; i < s_len; i++)
            {
                stringBuilder.append(temp.substring(1, 2));
                stringBuilder.append(temp.substring(0, 1));
                temp = temp.substring(2);
            }
            temp = stringBuilder.toString();
            cmd += temp + temp;
            response = this.sendApdu(cmd);
            // Spaces are removed from the reply before the exact comparison.
            if (!response.replace(" ", "").equals(""))
            {
                DebugLog2.error(SimCardManager.TAG, "");
                return 0;
            }

            if (!this.verifyImsi(temp)) return 0;
        }

        DebugLog2.error(SimCardManager.TAG, "");
        return 1;
    }

    /**
     * 读手机号码
     *
     * @return
     */
    public String queryPhoneNumber()
    {
        DebugLog.record("queryPhoneNumber");
        return this.readPhoneNumber();
    }

    /**
     * @return 读卡伪码
     */
    public String readMobileCardSm()// 读卡伪码
    {
        DebugLog2.debug("readMobileCardSM");
        DebugLog.record("readMobileCardSM");
        String cmd = null;
        String response = null;
        String returncode = "";
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        if (response == null)
        {
            DebugLog2.debug("readMobileCardSM result == null");
            return returncode;
        }

        if (response.length() < 20)
        {
            DebugLog2.debug("readMobileCardSM result.length() < 20");
            return returncode;
        }
        returncode = response.substring(0, 20);
        return returncode;

    }

    /**
     * @param tempCode
     * @return
     */
    public String writeMobileCard(final String tempCode)
    {
        DebugLog2.debug("writeMobileCard");
        DebugLog.record("writeMobileCard");
        String cmd = null;
        String response = "";
        final String returncode = "";
        String code = tempCode;
        // Only a 230-character code gets the fixed prefix; any other length is sent as given.
        if (tempCode.length() == 230)
        {
            DebugLog2.debug("writeMobileCard parm.length() == 230");
            code = "" + tempCode;
        }

        final List list = new ArrayList();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        // Sends the listed commands while the reply differs from the literal in the loop
        // condition. When the byte before the last in a reply matches the literal, the last byte
        // is appended to a fixed command and sent again, repeating while that byte still matches.
        // A reply under four characters ends the loop.
        for (int i = 0; !response.equals("") && i < list.size(); i++)
        {
            cmd = (String) list.get(i);
            response = this.sendApdu(cmd);
            if (response == null)
            {
                DebugLog2.debug("writeMobileCard result == null");
                return returncode;
            }

            int len = response.length();
            if (len < 4)
            {

                DebugLog2.error(SimCardManager.TAG, "");
                break;
            }

            if (!response.substring(len - 4, len - 2).equals(""))
                continue;
            else do
            {
                response = this.sendApdu("" + response.substring(len - 2, len));
                if (response == null) return returncode;
                len = response.length();
            } while (len >= 4
                    && response.substring(len - 4, len - 2).equals(""));
        }

        // The code is sent only when the loop ended on the expected reply; a differing reply gets
        // one follow-up built from its last byte, and the last four characters must then match the
        // status literal.
        if (response.equals(""))
        {
            cmd = "";
            response = this.sendApdu(cmd + code);
            if (response == null) return returncode;

            if (!response.equals(""))
            {
                cmd = ""
                        + response.substring(response.length() - 2, response.length());
                response = this.sendApdu(cmd);
                if (response == null) return returncode;
            }

            if (!response.substring(response.length() - 4, response.length())
                    .equals(""))
                return returncode;
        }

        DebugLog2.error(SimCardManager.TAG, response);
        DebugLog.record("" + response);
        final int len = response.length();
        // Replies under 28 characters give the literal; otherwise two literals are removed and a
        // prefix is added.
        if (len < 28) return returncode;
        response = "" + response.replace("", "").replace("", "");
        return response;
    }

    /**
     * Two commands; the reply must be at least 20 characters, but only the first 16 are returned.
     */
    public String readMobileCardSmHb()// 读卡伪码
    {
        DebugLog2.debug("readMobileCardSM_hb");
        DebugLog.record("readMobileCardSM_hb");
        String response = null;

        String returncode = "";

        response = this.sendApdu("");
        response = this.sendApdu("");
        if (response == null)
        {
            DebugLog2.debug("readMobileCardSM_hb result == null");
            return returncode;
        }

        if (response.length() < 20)
        {
            DebugLog2.debug("readMobileCardSM_hb result.length() < 20");
            return returncode;
        }
        returncode = response.substring(0, 16);
        return returncode;

    }

    /**
     * Three fixed commands; a reply of at least 24 characters is returned without its last four
     * status characters.
     */
    public String readMobileCardInfo()
    {
        DebugLog2.debug("readMobileCardInfo");
        DebugLog.record("readMobileCardInfo");
        String response = null;

        String returncode = "";

        response = this.sendApdu("A0A40000023F00");
        response = this.sendApdu("A0A40000022FE2");
        response = this.sendApdu("A0B000000A");
        if (response == null)
        {
            DebugLog2.debug("readMobileCardInfo result == null");
            return returncode;
        }

        if (response.length() < 24)
        {
            DebugLog2.debug("readMobileCardInfo result.length() < 24");
            return returncode;
        }
        returncode = response.substring(0, response.length() - 4);
        return returncode;
    }

    /**
     * After four fixed commands the first 18 characters of the last reply are pair-swapped; the
     * first three swapped characters are dropped and the next 15 returned. There is no null or
     * length check.
     */
    public String readCardImsi()
    {
        DebugLog2.debug("readCardIMSI");
        DebugLog.record("readCardIMSI");
        String response = null;
        String cmd = null;
        final String[] imsi = new String[] { "A0A40000023F00", "A0A40000027F20", "A0A40000026F07", "A0B0000009" };
        for (final String s : imsi)
        {
            cmd = s;
            response = this.sendApdu(cmd);
        }
        return SimCardManager.swapDigits(response.substring(0, 18)).substring(3, 18);
    }

    /**
     * @param tempCode
     * @return
     */
    public String writeMobileCardSichuan(final String tempCode)//四川
    {
        DebugLog2.debug("writeMobileCard_sicuan");
        DebugLog.record("writeMobileCard");
        String cmd = null;
        String response = "";
        final String returncode= "";
        final List list = new ArrayList();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        for (int i = 0; !response.equals("") && i < list.size(); i++)
        {
            cmd = (String) list.get(i);
            response = this.sendApdu(cmd);
            if (response == null)
            {
                DebugLog2.debug("writeMobileCard_sicuan result == null");
                return returncode;
            }

            int len = response.length();
            if (len < 4)
            {

                DebugLog2.error(SimCardManager.TAG, "");
                break;
            }

            if (!response.substring(len - 4, len - 2).equals(""))
                continue;
            else do
            {
                response = this.sendApdu("" + response.substring(len - 2, len));
                if (response == null) return returncode;
                len = response.length();
            } while (len >= 4
                    && response.substring(len - 4, len - 2).equals(""));
        }

        if (response.equals(""))
        {
            cmd = tempCode;
            response = this.sendApdu(cmd);
            if (response == null) return returncode;

            if (!response.equals(""))
            {
                cmd = ""
                        + response.substring(response.length() - 2, response.length());
                response = this.sendApdu(cmd);
                if (response == null) return returncode;
            }

            if (!response.substring(response.length() - 4, response.length())
                    .equals(""))
                return returncode;
        }

        DebugLog2.error(SimCardManager.TAG, response);
        DebugLog.record("" + response);
        final int len = response.length();
        if (len < 28) return returncode;
        response = "" + response.replace("", "").replace("", "");
        return response;
    }

    /**
     * 短信中心号码 交换
     *
     * @return
     */
    public String readCardMsgNumber()
    {
        DebugLog2.debug("readCardMSGNumber");
        DebugLog.record("readCardMSGNumber");
        String response = null;
        String cmd = null;
        final String[] smbn = new String[] { "", "", "", "" };
        for (final String s : smbn)
        {
            cmd = s;
            response = this.sendApdu(cmd);
        }
        return SimCardManager.swapDigits(response.substring(0x38, 0x4e))
                .substring(0, 0x0b);
    }

    /**
     * Every reply must be non-empty and end with the status literal, otherwise the empty string is
     * returned. After the second reply, byte 5 is read as an unsigned length, and characters 10 up
     * to len*2+12 are appended to the third command. Example: byte 5 is 0x08, so characters 10 to
     * 27 are appended: the length byte plus its 8 data bytes.
     */
    public String readBankCardNum()
    {
        DebugLog2.debug("readBankCardNum");
        String cmd = null;
        String response = null;
        final String[] num = new String[] { "", "", "", "" };
        for (int i = 0; i < num.length; i++)
        {
            cmd = num[i];
            response = this.sendApdu(cmd);
            if (response == null || response.equals("")) return "";
            if (!response.substring(response.length() - 4, response.length())
                    .equals(""))
                return "";
            if (i == 1)
            {
                final byte[] datas = HexUtil.hexToBytes(response);
                final int len = this.readBytesAsInt(true, 0, 1, new byte[] { datas[5] });
                final String card = response.substring(10, len * 2 + 12);
                num[i + 1] += card;
            }
        }
        // A final reply longer than 20 characters loses its status and is parsed as TLV; the first
        // entry's value is parsed again, two tag values are joined and a literal is removed. A
        // shorter reply is returned unchanged.
        if (response.length() > 20)
        {
            response = response.substring(0, response.length() - 4);
            final List list = SimCardManager.parseTlvList(response);
            final Map bankMap = SimCardManager.parseTlvMap(((String[]) list
                    .get(0))[2]);
            response = (String) bankMap.get("")
                    + (String) bankMap.get("");
            final String cardNum = response.replace("", "");
            response = cardNum;
        }
        return response;
    }

    /**
     * Five commands; the last reply is returned from character 28 up to its last four characters,
     * so a 40-character reply gives characters 28 to 35. Replies of 28 characters or fewer give
     * the empty string.
     */
    public String readMobileCardAllInfo()
    {
        DebugLog2.debug("readMobileCardAllInfo");
        DebugLog.record("readMobileCardAllInfo");
        String cmd = null;
        String response = null;
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        if (response == null || response.equals(""))
        {
            DebugLog2.debug("readMobileCardAllInfo result");
            return "";
        }
        if (response.length() <= 28)
        {
            DebugLog2.debug("readMobileCardAllInfo result.length() <= 28");
            return "";
        }
        return response.substring(28, response.length() - 4);
    }

    /**
     * Same slicing as readMobileCardAllInfo, but after a sequence of seven commands.
     */
    public String readMobileCardAllInfoXinjiang()
    {
        DebugLog2.debug("readMobileCardAllInfo_xinjiang");
        DebugLog.record("readMobileCardAllInfo_xinjiang");
        String cmd = null;
        String response = null;
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        cmd = "";
        response = this.sendApdu(cmd);
        if (response == null || response.equals(""))
        {
            DebugLog2.debug("readMobileCardAllInfo_xinjiang result");
            return "";
        }
        if (response.length() <= 28)
        {
            DebugLog2.debug("readMobileCardAllInfo_xinjiang result.length() <= 28");
            return "";
        }
        return response.substring(28, response.length() - 4);
    }
}
