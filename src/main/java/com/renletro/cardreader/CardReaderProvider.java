package com.renletro.cardreader;

import android.os.IInterface;

/** Card-reader core service of the Start smart-POS (ServiceProvider slot 1); no call of it is used, so it has none. */
public interface CardReaderProvider extends IInterface {
}
