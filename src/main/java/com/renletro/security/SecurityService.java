package com.renletro.security;

import android.os.IInterface;

/** Security service of the Start smart-POS (ServiceProvider slot 6); no call of it is used, so it has none. */
public interface SecurityService extends IInterface {
}
