package com.symevan.emv;

/** A command APDU the kernel wants sent to the card in a slot. */
public class Apdu_Send {

    public final int slot;
    /** the whole command APDU, hex */
    public final String command;

    public Apdu_Send(int slot, String command) {
        this.slot = slot;
        this.command = command;
    }
}
