package com.renletro.bw;

/** {@link com.renletro.settings.ReaderSettings} as the USB driver names its slots: card type is slot 2, data format slot 4. */
public class ReaderSettings extends com.renletro.settings.ReaderSettings {
    public static void setCardType(byte b) { flag(1, b); }
    public static void setDataFormat(byte b) { flag(3, b); }
}
