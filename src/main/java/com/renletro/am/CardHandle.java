package com.renletro.am;

/** A card device opened at the Landi master controller, named as the controller knows it (e.g. "USERCARD"). */
public class CardHandle {
    /** Master-controller card commands: open a device with its password, power the card on, exchange an APDU, power off. */
    public static final int CMD_OPEN = 771;
    public static final int CMD_POWER_ON = 772;
    public static final int CMD_APDU = 773;
    public static final int CMD_POWER_OFF = 774;

    protected final String deviceName;

    public CardHandle(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
