package com.renletro.masterclient;

import android.os.IBinder;
import android.os.ServiceManager;

/** The system services of the terminal, by name. */
public class ServiceLocator {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
