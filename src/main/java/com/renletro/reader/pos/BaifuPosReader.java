package com.renletro.reader.pos;

/** The card reader of 百富 (PAX) terminals. */
public class BaifuPosReader extends PosSdkCardReader {
    /** A PAX (百富) terminal. */
    public static boolean isBaifuPos() {
        return "PAX".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }
}
