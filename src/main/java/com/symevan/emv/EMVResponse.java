package com.symevan.emv;

/** The host's answer to an online authorisation. */
public class EMVResponse {

    private final int status;
    private final String arc;
    private final String iad;
    private final String script;

    /**
     * @param status {@code EMVConstants.ONLINE_APPROVE} or {@code ONLINE_DENIAL}
     * @param arc authorisation response code, 2 bytes hex (tag 8A)
     * @param iad issuer authentication data, hex (tag 91), or null
     * @param script issuer script templates 71/72, hex, or null
     */
    public EMVResponse(int status, String arc, String iad, String script) {
        this.status = status;
        this.arc = arc;
        this.iad = iad;
        this.script = script;
    }

    public int getStatus() {
        return status;
    }

    public String getARC() {
        return arc;
    }

    public String getIAD() {
        return iad;
    }

    public String getScript() {
        return script;
    }
}
