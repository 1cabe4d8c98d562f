package com.symevan.emv;

/** Terminal parameters (read by the kernel), hex. */
public class EMV_Param {

    /** 9F33 terminal capabilities (3 bytes) */
    public final String terminalCapabilities;
    /** 9F40 additional terminal capabilities (5 bytes) */
    public final String additionalCapabilities;
    /** 9F35 terminal type (1 byte) */
    public final String terminalType;
    /** 9F1A terminal country code (2 bytes) */
    public final String countryCode;

    public EMV_Param(String terminalCapabilities, String additionalCapabilities, String terminalType,
                     String countryCode) {
        this.terminalCapabilities = terminalCapabilities;
        this.additionalCapabilities = additionalCapabilities;
        this.terminalType = terminalType;
        this.countryCode = countryCode;
    }
}
