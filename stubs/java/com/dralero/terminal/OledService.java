package com.dralero.terminal;

import com.dralero.dev.oled.IOled$Stub;

import java.nio.charset.Charset;

/** Stands in for the terminal's two-line OLED customer display (IOled): shows the GBK lines it is sent. */
public class OledService extends IOled$Stub {
    private final String[] mScreen = { "", "" };

    public synchronized int show(byte[] line1, byte[] line2) {
        mScreen[0] = line1 == null ? "" : new String(line1, Charset.forName("GBK"));
        mScreen[1] = line2 == null ? "" : new String(line2, Charset.forName("GBK"));
        return 0;
    }

    public synchronized int clear() {
        mScreen[0] = "";
        mScreen[1] = "";
        return 0;
    }

    /** what the display shows, line 1 and line 2 */
    public synchronized String[] screen() {
        return mScreen.clone();
    }
}
