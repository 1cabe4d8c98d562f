package com.renletro.system;

import android.os.IInterface;

/** System service of the Start smart-POS (ServiceProvider slot 9); no call of it is used, so it has none. */
public interface SystemService extends IInterface {
}
