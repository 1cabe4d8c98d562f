/*
 * Holds the card-reader provider descriptor. asInterface wraps a remote binder in a lambda that
 * just returns that binder, adding no transactions of its own.
 */
package com.renletro.cardreader;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class CardReaderStub extends StubBase implements CardReaderProvider {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.cardreader.CardReaderProvider";

    public CardReaderStub() {
        super(DESCRIPTOR);
    }

    public static CardReaderProvider asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, CardReaderProvider.class, remote -> () -> remote);
    }
}
