package com.renletro.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Base of a Binder stub: the Binder is its own interface object, found in this process under its descriptor. */
public abstract class StubBase extends Binder implements IInterface {
    protected StubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
