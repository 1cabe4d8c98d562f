/*
 * Connects to the "service_sonar" remote service and registers a SonarCallbackAdapter built with
 * this instance. Each payload posted to handler is passed to the app's SonarCallback on the main
 * thread. A missing binder or a RemoteException goes to the context's notifyError.
 */
package com.renletro.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.exception.SdkException;
import com.renletro.ipc.ServiceLookup;
import com.renletro.sdk.SonarCallback;
import com.renletro.sdk.SonarService;
import com.renletro.sonar.SonarBinder;

final class SonarClient implements Handler.Callback, SonarService {

    private com.renletro.sonar.SonarService sonarService;
    private SonarCallback sonarListener;
    private SonarCallbackAdapter callback = new SonarCallbackAdapter(this);
    private WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();

    Handler handler = null;

    protected SonarClient() throws SdkException {
        if (context.ensureConnected())
            connect();
    }

    private void connect() {
        ServiceLookup provider = context.getWposService();

        try {
            IBinder binder = provider
                    .getService("service_sonar");
            if (binder != null) {
                sonarService = SonarBinder.asInterface(binder);
                handler = null;
                // Created before setCallback, so the handler already exists when the adapter is
                // registered.
                handler = new Handler(Looper.getMainLooper(), this);
                sonarService.setCallback(callback);
            } else {
                context.notifyError(String.format(
                        "不支持 %s能力！",
                        "Sonar"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            context.notifyError(e.getMessage());
        }
    }

    @Override
    public void setListener(SonarCallback listener) {
        this.sonarListener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (this.sonarListener != null) {
            // Every message is treated as a byte array whatever its code, and a null obj reaches
            // onData as null. Without a listener, the data is dropped.
            byte[] data = (byte[]) msg.obj;
            this.sonarListener.onData(data);
        }

        return false;
    }
}
