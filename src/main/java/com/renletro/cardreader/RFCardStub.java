/*
 * Holds the RF card-reader provider descriptor; asInterface wraps a remote binder in a lambda that
 * only returns that binder.
 */
package com.renletro.cardreader;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class RFCardStub extends StubBase implements CoreListener {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.cardreader.RFCardReaderProvider";

    public RFCardStub() {
        super(DESCRIPTOR);
    }

    public static CoreListener asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, CoreListener.class, remote -> () -> remote);
    }
}
