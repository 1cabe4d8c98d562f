package com.renletro.cardreader;

import android.os.IInterface;

/** Contactless (RF) card service of the Start smart-POS (ServiceProvider slot 14); no call of it is used, so it has none. */
public interface CoreListener extends IInterface {
}
