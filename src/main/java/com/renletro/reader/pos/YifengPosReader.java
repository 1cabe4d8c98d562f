package com.renletro.reader.pos;

import android.content.Context;

/** The card reader of 翼风 terminals. */
public class YifengPosReader extends PosSdkCardReader {
    public YifengPosReader(Context context) {
    }
}
