package com.renletro.emv3;

import android.os.IInterface;

/** Scanner manager of the Start smart-POS (ServiceProvider slot 5); no call of it is used, so it has none. */
public interface ScannerManager extends IInterface {
}
