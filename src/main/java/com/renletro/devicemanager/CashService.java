package com.renletro.devicemanager;

import android.os.IInterface;

/** Device manager (cash drawer) of the Start smart-POS (ServiceProvider slot 11); no call of it is used, so it has none. */
public interface CashService extends IInterface {
}
