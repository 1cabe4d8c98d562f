package com.renletro.reader.pos;

/** The card reader of JBPos terminals. */
public class JBPosNFC extends PosSdkCardReader {
}
