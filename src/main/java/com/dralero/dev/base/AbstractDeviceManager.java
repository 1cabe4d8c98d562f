package com.dralero.dev.base;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Base of the device managers: looks up the terminal service named by the subclass's
 * {@link DeviceName} in the ServiceManager and hands its binder to {@link #onServiceStart}.
 */
public abstract class AbstractDeviceManager {

    protected AbstractDeviceManager(Context context) throws Exception {
        DeviceName name = getClass().getAnnotation(DeviceName.class);
        IBinder binder = ServiceManager.getService(name.bName());
        if (binder == null) {
            throw new Exception(name.sName() + " is not running (no service " + name.bName() + ")");
        }
        onServiceStart(binder);
    }

    protected abstract void onServiceStart(IBinder srvBinder);
}
