package com.symevan.emv;

/** The transaction (read by the kernel). */
public class EMV_TransData {

    /** amounts in minor units */
    public final long amount;
    public final long otherAmount;
    /** 9C transaction type (1 byte hex, 00 = purchase) */
    public final String transType;
    /** 5F2A transaction currency code (2 bytes hex) */
    public final String currencyCode;

    public EMV_TransData(long amount, long otherAmount, String transType, String currencyCode) {
        this.amount = amount;
        this.otherAmount = otherAmount;
        this.transType = transType;
        this.currencyCode = currencyCode;
    }
}
