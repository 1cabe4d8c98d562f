package com.renletro.network;

import android.os.IInterface;

/** Network service of the Start smart-POS (ServiceProvider slot 7); no call of it is used, so it has none. */
public interface NetworkService extends IInterface {
}
