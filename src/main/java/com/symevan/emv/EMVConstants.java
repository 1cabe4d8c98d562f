package com.symevan.emv;

/** Kernel statuses (negative: the transaction ends; positive: a cardholder verification is asked) and results. */
public final class EMVConstants {

    public static final int STATUS_OK = 0;
    public static final int EMV_ERROR = -1;
    public static final int EMV_USER_CANCEL = -2;
    public static final int EMV_RESELECT_APP = -3;
    public static final int ICC_RSP_6985 = -4;
    public static final int EMV_RSP_ERR = -5;
    public static final int EMV_DENIAL = -6;
    public static final int EMV_NOT_ACCEPT = -7;

    public static final int EMV_CVM_OFF_PLAIN_PIN = 1;
    public static final int EMV_CVM_OFF_ENCRYPT_PIN = 2;
    public static final int EMV_CVM_ONLINE_PIN = 3;

    /** first GENERATE AC answered: offline approval (TC) or go online (ARQC) */
    public static final int EMV_AC_TC = 1;
    public static final int EMV_AC_ARQC = 2;

    /** outcome of the online authorisation handed back to the kernel */
    public static final int ONLINE_APPROVE = 0;
    public static final int ONLINE_DENIAL = 1;
    public static final int ONLINE_FAILED = 2;

    private EMVConstants() {
    }
}
