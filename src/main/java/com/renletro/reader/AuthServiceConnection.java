/*
 * Binding callback: authConfig is set when the service connects and reset to null when it
 * disconnects, so code reading authConfig must allow for null.
 */
package com.renletro.reader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renletro.authcode.AuthCodeService;

/** Keeps the bound auth-code service in {@link ReaderUtil#authConfig}. */
class AuthServiceConnection implements ServiceConnection {
    private final ReaderUtil util;

    AuthServiceConnection(ReaderUtil util) {
        this.util = util;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        util.authConfig = AuthCodeService.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that callers stop using a binder whose service has gone.
        util.authConfig = null;
    }
}
