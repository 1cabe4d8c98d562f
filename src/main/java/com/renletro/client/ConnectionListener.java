/*
 * Receives bind callbacks for the UI service connection and hands them to the SDK singleton: a
 * connected binder starts background readiness polling, and a disconnect clears the SDK's
 * connection state.
 */
package com.renletro.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ConnectionListener implements ServiceConnection {

    final WeiposSdk outer;

    ConnectionListener(WeiposSdk weiposSdk) {
        this.outer = weiposSdk;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("Weipos_SDK", "onServiceConnected:" + service);
        outer.waitForService(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("Weipos_SDK", "onServiceDisconnected:" + name);
        outer.disconnect();
    }
}
