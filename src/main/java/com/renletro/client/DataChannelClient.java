/*
 * Connects to the "service_biz" remote service and forwards its callbacks to app code on the main
 * thread. After a successful register, the connected flag turns later connect calls into no-ops. A
 * missing binder or a RemoteException leaves the flag false, so a later call tries again, and the
 * failure goes to the context's notifyError. Codes 0 and 1 carry a per-request DataCallback with a
 * result text; code 2 carries an error text for the shared listener.
 */
package com.renletro.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.exception.SdkException;
import com.renletro.ipc.BizManager;
import com.renletro.ipc.BizManagerStub;
import com.renletro.ipc.ServiceLookup;
import com.renletro.sdk.DataCallback;
import com.renletro.sdk.DataChannelCallback;
import com.renletro.sdk.DataResultListener;

/**
 * 数据通道服务
 */
final class DataChannelClient implements Handler.Callback, DataChannelCallback {

    Handler handler = null;
    DataResultListener listener;
    private WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();
    private BizManager dataService;
    /**
     * Set only after register succeeds; it keeps connect from registering a second adapter.
     */
    private boolean connected = false;

    protected DataChannelClient() throws SdkException {
        if (context.ensureConnected())
            connect();
    }

    /**
     * Package-private, so it can be called again after the constructor. It does nothing while the
     * SDK context is not connected or once this client is connected.
     */
    void connect() throws SdkException {
        if (context.isConnected()) {
            if (!connected) {
                ServiceLookup provider = context.getWposService();

                try {
                    IBinder binder = provider.getService("service_biz");
                    if (binder != null) {
                        dataService = BizManagerStub.asInterface(binder);
                        dataService.register(context.getPackageName(), new DataChannelCallbackAdapter(this));
                        connected = true;
                        handler = null;
                        // Created only after register and the flag are done; until then handler
                        // stays null.
                        handler = new Handler(Looper.getMainLooper(), this);
                    } else {
                        context.notifyError(String.format(
                                "不支持 %s能力！",
                                "DataChannel"));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    context.notifyError(e.getMessage());
                }
            }
        }
    }

    @Override
    public void setListener(DataResultListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Codes 0 and 1 expect an Object array of the request's DataCallback and its result
            // text. Code 0 calls onAuth and code 1 calls onInfo. A null array is only logged, and
            // a null callback drops the result.
            case 0:
                Object[] arr = (Object[]) msg.obj;
                if (arr != null) {
                    DataCallback cb = (DataCallback) arr[0];
                    String result = (String) arr[1];
                    if (cb != null)
                        cb.onAuth(result);
                } else {
                    Log.e("Weipos", "缺少回调类和结果！");
                }
                // Clears the payload so the message no longer holds the callback and result after
                // dispatch.
                msg.obj = null;
                break;

            case 1:
                arr = (Object[]) msg.obj;
                if (arr != null) {
                    DataCallback cb = (DataCallback) arr[0];
                    String result = (String) arr[1];
                    if (cb != null)
                        cb.onInfo(result);
                } else {
                    Log.e("Weipos", "缺少回调类和结果！");
                }
                break;
            case 2:
                // Code 2 carries a bare error text, which goes to the shared listener rather than
                // to a per-request callback.
                String msgStr = (String) msg.obj;
                if (listener != null)
                    listener.onError(msgStr);
                break;
        }
        return false;
    }
}
