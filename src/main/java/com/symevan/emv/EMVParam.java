/*
 * Collects what one kernel start needs. Slot, mode, terminal data and transaction data are fixed
 * in the constructor. The lists of accepted applications, CA keys and revoked certificates are
 * filled afterwards through chained add calls.
 */
package com.symevan.emv;

import java.util.ArrayList;
import java.util.List;

/** What {@code EMVHandler.kernelInit} loads: slot, terminal and transaction data, applications and keys. */
public class EMVParam {

    private final int slot;
    private final boolean readOnly;
    private final EMV_Param emvParam;
    private final EMV_TransData transData;
    private final List<EMVApp> apps = new ArrayList<>();
    private final List<EMVCapk> capks = new ArrayList<>();
    private final List<EMVRevoc> revocs = new ArrayList<>();

    /** @param readOnly stop after reading the card's data (no authorisation) */
    public EMVParam(int slot, boolean readOnly, EMV_Param emvParam, EMV_TransData transData) {
        this.slot = slot;
        this.readOnly = readOnly;
        this.emvParam = emvParam;
        this.transData = transData;
    }

    /**
     * Returns this so that add calls can be chained in one expression; duplicates are kept and
     * nothing is validated.
     */
    public EMVParam addApp(EMVApp app) {
        apps.add(app);
        return this;
    }

    public EMVParam addCapk(EMVCapk capk) {
        capks.add(capk);
        return this;
    }

    public EMVParam addRevoc(EMVRevoc revoc) {
        revocs.add(revoc);
        return this;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public EMV_Param getEmvParam() {
        return emvParam;
    }

    public EMV_TransData getTransData() {
        return transData;
    }

    /**
     * Hands out the list itself, not a copy, so changes made through it show in this object.
     */
    public List<EMVApp> getApps() {
        return apps;
    }

    public List<EMVCapk> getCapks() {
        return capks;
    }

    public List<EMVRevoc> getRevocs() {
        return revocs;
    }
}
