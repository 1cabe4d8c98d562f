package com.renletro.config;

/** {@link com.renletro.settings.ReaderSettings} as the Bluetooth driver names its slots: card type is slot 5. */
public class ReaderSettings extends com.renletro.settings.ReaderSettings {
    public static void setCardType(byte b) { flag(4, b); }
}
