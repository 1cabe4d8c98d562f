/*
 * Connects to the "service_photograph" remote service and registers a PhotoSaveCallback with it.
 * Each photo result reaches the app's PhotographCallback on the main thread. The callback reads
 * the saved file and posts a message. handleMessage here splits msg.obj by type into image bytes
 * or an error text and passes them on with the result code from arg1. Lookup failures go to the
 * context's notifyError.
 */
package com.renletro.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.exception.SdkException;
import com.renletro.ipc.ServiceLookup;
import com.renletro.photo.PhotographBinder;
import com.renletro.sdk.PhotographCallback;
import com.renletro.sdk.PhotographService;

final class PhotographClient implements Handler.Callback, PhotographService {

    Handler handler = null;
    private PhotographCallback photoListener;
    private com.renletro.photo.PhotographService photoService;
    private PhotoSaveCallback callback = new PhotoSaveCallback(this);
    private WeiposSdk context = (WeiposSdk) WeiposSdk.getInstance();

    protected PhotographClient() throws SdkException {
        if (context.ensureConnected())
            connect();
    }

    private void connect() throws SdkException {
        ServiceLookup provider = context.getWposService();
        try {
            IBinder binder = provider
                    .getService("service_photograph");
            if (binder != null) {
                photoService = PhotographBinder
                        .asInterface(binder);
                handler = null;
                // Created before setCallback, so the handler is ready when the service is given
                // the callback; PhotoSaveCallback drops results while this is null.
                handler = new Handler(Looper.getMainLooper(),
                        this);
                photoService.setCallback(this.callback);
            } else {
                context.notifyError(String.format(
                        "不支持 %s能力！",
                        "Photograph"));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            context.notifyError(e.getMessage());
        }
    }

    @Override
    public void setListener(PhotographCallback listener) {
        this.photoListener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (this.photoListener != null) {
            byte[] image = null;
            String errMsg = null;

            // At most one of image and errMsg is set, and both stay null when obj is neither type;
            // the listener gets the unset one as null.
            if (msg.obj instanceof byte[]) {
                image = (byte[]) msg.obj;
            } else if (msg.obj instanceof String) {
                errMsg = (String) msg.obj;
            }

            photoListener.onResult(msg.arg1, image, errMsg);
        }

        return false;
    }
}
