/*
 * Connects to the "service_biz_provider" remote service and passes its results to the app's
 * ProviderCallback on the main thread. dispatch packs what, obj and arg1 into a message for
 * handler. handleMessage then sends code 0, a list plus an int, to onProvide and code 1, an error
 * text, to onError. While handler is null, dispatch only logs.
 */
package com.renletro.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.bizprovider.BizProviderServiceStub;
import com.renletro.bizprovider.IBizProviderService;
import com.renletro.exception.SdkException;
import com.renletro.ipc.ServiceLookup;
import com.renletro.sdk.ProviderCallback;
import com.renletro.sdk.ProviderListener;

import java.util.List;

final class ServiceManagerClient implements Handler.Callback, ProviderListener {

    private ProviderCallbackAdapter callback = new ProviderCallbackAdapter(this);
    private Handler handler = null;
    private WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();
    private IBizProviderService providerService;
    private ProviderCallback listener;

    ServiceManagerClient() throws SdkException {
        if (context.ensureConnected())
            connect();
    }

    /**
     * 连接系统服务
     */
    private void connect() {
        ServiceLookup lookup = context.getWposService();

        IBinder binder;
        try {
            binder = lookup.getService("service_biz_provider");
            if (binder != null) {
                providerService = BizProviderServiceStub.asInterface(binder);
                // The register call and handler creation are skipped if asInterface yields null,
                // leaving the client without a handler.
                if (providerService != null) {
                    String pkName = context.getPackageName();
                    providerService.register(pkName, this.callback);
                    handler = null;
                    // Created only after register succeeds. If register throws, handler stays null
                    // and every later dispatch is logged and dropped.
                    handler = new Handler(Looper.getMainLooper(), this);
                }
            } else {
                context.notifyError(String.format(
                        "不支持 %s能力！",
                        "ServiceManager"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            context.notifyError(e.getMessage());
        }
    }

    /**
     * May be called from any thread. sendMessage queues the message on the main looper, so
     * handleMessage and the listener run there.
     */
    final void dispatch(int what, Object obj, int arg1) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        } else {
            Log.e("ServiceManager", "缺少Handler！");
        }
    }

    @Override
    public void setListener(ProviderCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (this.listener != null) {
            switch (msg.what) {
                case 0:
                    // For code 0, arg1 is passed to onProvide alongside the list.
                    List services = (List) msg.obj;
                    this.listener.onProvide(services, msg.arg1);
                    break;

                case 1:
                    String msgStr = (String) msg.obj;
                    this.listener.onError(msgStr);
                    break;
            }
            // Drops the payload reference once delivered. Messages that arrive with no listener
            // set are logged and lost, not kept for later.
            msg.obj = null;
        } else
            Log.e("ServiceManager", "缺少回调对象！");
        return false;
    }
}
