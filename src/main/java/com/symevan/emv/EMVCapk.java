/*
 * Holds one certification authority public key for the kernel loader: RID, key index, modulus,
 * exponent and checksum, all hex strings except the index. Only the checksum can change after
 * construction.
 */
package com.symevan.emv;

/** A certification authority public key. */
public class EMVCapk {

    private final String rid;
    /**
     * A Java byte is signed, so an index above 0x7F reads back as a negative number.
     */
    private final byte keyID;
    private final String modul;
    private final String exponent;
    private String checkSum;

    public EMVCapk(String rid, byte keyID, String modul, String exponent, String checkSum) {
        this.rid = rid;
        this.keyID = keyID;
        this.modul = modul;
        this.exponent = exponent;
        this.checkSum = checkSum;
    }

    public String getRID() {
        return rid;
    }

    public byte getKeyID() {
        return keyID;
    }

    public String getModul() {
        return modul;
    }

    public String getExponent() {
        return exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
