/*
 * Binder stub base for the payment service: subclasses serve calls under the descriptor, and
 * asInterface turns a binder into a PaymentService.
 */
package com.renletro.payment;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class PaymentServiceStub extends StubBase implements PaymentService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.payment.PaymentService";

    public PaymentServiceStub() {
        super(DESCRIPTOR);
    }

    public static PaymentService asInterface(IBinder binder) {
        // The factory answers with a lambda whose single method returns the remote binder.
        return RemoteProxy.asInterface(binder, DESCRIPTOR, PaymentService.class, remote -> () -> remote);
    }
}
