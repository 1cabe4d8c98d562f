package com.renletro.emv3;

import android.os.IInterface;

/** Scanner service of the Start smart-POS (ServiceProvider slot 15); no call of it is used, so it has none. */
public interface ScannerService extends IInterface {
}
