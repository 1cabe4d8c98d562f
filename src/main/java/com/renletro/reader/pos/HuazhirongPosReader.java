package com.renletro.reader.pos;

import android.content.Context;

/** The card reader of 华智融 (NEW9210, NEW9220) terminals. */
public class HuazhirongPosReader extends PosSdkCardReader {
    public HuazhirongPosReader(Context context) {
    }
}
