package com.renletro.emv3;

import android.os.IInterface;

/** EMV level-2 kernel of the Start smart-POS (ServiceProvider slot 17); no call of it is used, so it has none. */
public interface EmvProvider extends IInterface {
}
