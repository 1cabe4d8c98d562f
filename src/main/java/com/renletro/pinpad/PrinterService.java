package com.renletro.pinpad;

import android.os.IInterface;

/** PIN pad service of the Start smart-POS (ServiceProvider slot 3); no call of it is used, so it has none. */
public interface PrinterService extends IInterface {
}
