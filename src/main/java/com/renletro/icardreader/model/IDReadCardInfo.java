package com.renletro.icardreader.model;

/** What a SIM card read gives: result code, card type ("0" SIM, "1" USIM) and ICCID. */
public class IDReadCardInfo {
    public static final String RES_CARD_SUCCESS = "0";
    public static final String RES_CARD_FAILED = "-1";
    public static final String RES_CARD_NO_DERVICE = "-3";

    public String retCode = RES_CARD_FAILED;
    public String CARDTYPE = "";
    public String ICCID = "";
}
