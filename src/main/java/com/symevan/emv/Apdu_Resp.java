package com.symevan.emv;

/** The card's answer to a command APDU: data and status word; no answer is status word 0. */
public class Apdu_Resp {

    public final String data;
    public final int sw;

    public Apdu_Resp(String data, int sw) {
        this.data = data;
        this.sw = sw;
    }
}
