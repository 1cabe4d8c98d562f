package com.renletro.payment;

import android.os.IInterface;

/** Payment service of the Start smart-POS (ServiceProvider slot 2); no call of it is used, so it has none. */
public interface PaymentService extends IInterface {
}
