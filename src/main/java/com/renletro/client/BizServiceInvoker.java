/*
 * Binds to the "service_biz_invoke" remote service and passes its answers to the app's
 * BizResultListener on the main thread. The constructor connects only when the SDK context reports
 * a connection. connect registers a callback object under the app's package name. handleMessage
 * unpacks posted messages by their what code into onResponse or onResult. A missing binder or any
 * exception during connect goes to the context's notifyError instead of being thrown.
 */
package com.renletro.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.renletro.bizinvoke.BizService;
import com.renletro.bizinvoke.BizServiceStub;
import com.renletro.ipc.ServiceLookup;
import com.renletro.sdk.BizCallback;
import com.renletro.sdk.BizResultListener;

/**
 * 业务服务调用
 */
final class BizServiceInvoker implements Handler.Callback, BizCallback {

    /**
     * Built with this instance so remote replies can reach handler and listener; connect hands it
     * to register.
     */
    private BizInvokeCallback callback = new BizInvokeCallback(this);

    Handler handler = null;

    private BizResultListener listener;
    private WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();
    private BizService bizService;

    protected BizServiceInvoker() {
        if (context.ensureConnected())
            connect();
    }

    private void connect() {
        if (context.isConnected()) {
            ServiceLookup provider = context.getWposService();
            try {
                IBinder binder = provider.getService("service_biz_invoke");
                if (binder != null) {
                    bizService = BizServiceStub.asInterface(binder);
                    // Created before register, so the handler already exists when the callback is
                    // registered. It is bound to the main looper, so listener calls run on the UI
                    // thread.
                    handler = new Handler(Looper.getMainLooper(), this);
                    bizService.register(context.getPackageName(), callback);
                } else {
                    context.notifyError(String.format(
                            "不支持 %s能力！",
                            "BizServiceInvoker"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                context.notifyError(e.getMessage());
            }
        }
    }

    @Override
    public void setListener(BizResultListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Messages without a payload are ignored, since both codes need an Object array.
        if(msg == null || msg.obj == null)
            return false;

        switch (msg.what) {
            // Code 0 carries an Object array of transaction id, error text and response bytes, in
            // that order. Code 1 carries a Boolean result and a message text. Any other code is
            // ignored. With no listener set, the result is dropped.
            case 0:

                Object[] results = (Object[]) msg.obj;
                String transId = (String) results[0];
                String errInfo = (String) results[1];
                byte[] respData = (byte[]) results[2];

                if (listener != null)
                    listener.onResponse(transId, errInfo, respData);
                break;
            case 1:

                Object[] results0 = (Object[]) msg.obj;
                boolean retCode = (Boolean) results0[0];
                String msgInfo = (String) results0[1];

                if (listener != null)
                    listener.onResult(retCode, msgInfo);
                break;
        }
        return false;
    }
}
