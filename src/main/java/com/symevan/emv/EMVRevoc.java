package com.symevan.emv;

/** A revoked issuer certificate: RID, CA key index and certificate serial number. */
public class EMVRevoc {

    private final String ucRID;
    private final byte ucIndex;
    private final String ucCertSn;

    public EMVRevoc(String ucRID, byte ucIndex, String ucCertSn) {
        this.ucRID = ucRID;
        this.ucIndex = ucIndex;
        this.ucCertSn = ucCertSn;
    }

    public String getUCRID() {
        return ucRID;
    }

    public byte getUCIndex() {
        return ucIndex;
    }

    public String getUCCertSn() {
        return ucCertSn;
    }
}
