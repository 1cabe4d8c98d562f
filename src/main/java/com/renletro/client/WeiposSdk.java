/*
 * Singleton that connects an app to the device's UI service and reports progress to one
 * SdkListener. init first looks the service up directly through the hidden ServiceManager and
 * connects at once if it is found. Otherwise it binds by intent, retrying with growing delays, and
 * a WaitThread polls the bound binder before handleConnected finishes. The volatile state field
 * ties these paths together: 0 idle, 1 bind requested, 2 connected. Binder death or unbinding
 * resets it through disconnect, and ensureConnected reruns init on demand.
 */
package com.renletro.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.exception.SdkException;
import com.renletro.ipc.ServiceLookup;
import com.renletro.ipc.WeiposServiceStub;
import com.renletro.sdk.BankCardReader;
import com.renletro.sdk.ExtendedService;
import com.renletro.sdk.SdkListener;
import com.renletro.sdk.SdkService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeiposSdk implements Handler.Callback, SdkService {

    private static String productNameKey = "ro.product.name";
    private static String posVersion = "WPOS-3";

    private final static int ERROR = 0;
    private static Method getServiceMethod;
    private Handler handler = null;

    ServiceLookup wposService;
    SdkListener callback;
    Context context;
    /**
     * Read across threads without locking; every write shown happens under this object's lock.
     */
    volatile int state = 0;

    private String packageName;
    /**
     * True when the direct ServiceManager lookup failed; only then may bindUiService bind by
     * intent.
     */
    private boolean serviceMissing = false;
    private static WeiposSdk instance;
    private int retryCount = 0;

    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            bindUiService();
        }
    };

    private ServiceConnection serviceConnection = new ConnectionListener(this);

    /**
     * Linked to the service binder in handleConnected, so a dying service process resets the
     * connection through disconnect.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            disconnect();
        }
    };

    private WeiposSdk() {
        // Bound to the main looper, so listener callbacks sent through this handler run on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    void handleConnected(final IBinder binder) {
        synchronized (this) {
            Log.d("Weipos_SDK", "connectedWeiposService:" + state);
            // Ignores a repeated connection, for example from WaitThread after the direct path has
            // already connected.
            if (state == 2) {
                return;
            }
            try {
                // A failed link is only printed; the connection still proceeds, but without death
                // notification.
                binder.linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wposService = WeiposServiceStub.asInterface(binder);
            synchronized (this) {
                // asInterface returns null only for a null binder, which leaves state idle.
                state = wposService != null ? 2 : 0;
            }
            // Message 1 becomes onConnected on the main thread through handleMessage.
            handler.sendEmptyMessage(1);
        }
    }

    void waitForService(final IBinder binder) {
        // The poll sleeps between checks, so it runs off the main thread, where onServiceConnected
        // is delivered.
        new WaitThread(this, binder).start();
    }

    private IBinder getServiceBinder(final String serviceName) {
        Class<?> clazz = null;
        try {
            // Reads a system service from the hidden ServiceManager class by reflection; any
            // reflective failure is printed and yields null, which init treats as the service
            // being absent.
            clazz = Class.forName("android.os.ServiceManager");
            Method m = clazz.getMethod("getService", new Class<?>[]{String.class});
            return (IBinder) m.invoke(null, serviceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final SdkService getInstance() {
        if (instance == null) {
            instance = new WeiposSdk();
        }
        return instance;
    }

    private void bindUiService() {
        // Intent binding is used only after the direct lookup failed and only when idle, so a
        // pending or finished connection is not bound twice.
        if (serviceMissing) {
            try {
                if (state == 0) {
                    Intent intent = new Intent("cn.weipass.action.bizservice");
                    intent.setPackage("cn.weipass.service");
                    boolean willBind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    Log.d("Weipos_SDK", "willBind:" + willBind);
                    // A successful bindService marks state 1 until onServiceConnected arrives; a
                    // refused bind schedules another try.
                    if (willBind) {
                        synchronized (this) {
                            state = 1;
                        }
                    } else {
                        scheduleRetry();
                    }
                }
            } catch (Throwable e) {
                // Any throwable is passed to the listener with its message.
                e.printStackTrace();
                notifyError(e.getMessage());
            }
        }
    }

    private void scheduleRetry() {
        // The delay grows linearly: the first retry waits 30000 ms and the fifth waits 150000 ms
        // (5 × 30000). A sixth refusal reports the fixed error instead.
        if (retryCount < 5) {
            retryCount++;
            handler.postDelayed(retryRunnable, retryCount * 30000);
        } else {
            notifyError("连接旺UI服务失败，请重启设备后重试，如果还不行则请联系技术支持！");
        }
    }

    final void disconnect() {

        // Reached through binder death or unbinding. The listener hears onDisconnected on the
        // calling thread rather than through the handler, and state 0 lets the next init start
        // over.
        wposService = null;
        if (callback != null) {
            callback.onDisconnected();
        }
        synchronized (this) {
            state = 0;
        }
    }

    @Override
    public ExtendedService getService() throws SdkException {
        return (ExtendedService) getModule(ExtendedService.class);
    }

    public Object getModule(Class clazz) {
        // Passes the class to the shared ServiceRegistry instance; getService and getDeviceInfo
        // cast the result to the type they asked for.
        return ServiceRegistry.getInstance().resolve(clazz);
    }

    @Override
    public void init(Context context, SdkListener callback) {
        Log.d("Weipos_SDK", "init:" + context);
        // The listener is stored before the null check so the context error can still reach it.
        this.callback = callback;
        if (context == null) {
            this.notifyError("Context 不能为空，请传入正确的参数！");
            return;
        }
        this.context = context.getApplicationContext();

        Log.d("Weipos_SDK", "current state:" + this.state);
        // Returns early while connecting or connected, so a repeated init only updates the
        // listener and context.
        if (state == 2) {
            Log.w("Weipos_SDK", "旺UI服务已经启动！");
            return;
        } else if (state == 1) {
            Log.w("Weipos_SDK", "正在连接旺UI服务，请等待！");
            return;
        }
        this.packageName = this.context.getPackageName();

        // Direct lookup comes first: a hit connects synchronously, and a miss falls back to intent
        // binding.
        IBinder binder = getServiceBinder("WeiposService");
        Log.d("Weipos_SDK", "find WUI service:" + binder);
        this.serviceMissing = (binder == null);
        if (binder != null) {

            handleConnected(binder);
        } else {

            bindUiService();
        }

    }

    void notifyError(String errorMsg) {
        // Errors go through the handler, so the listener sees them on the main thread whichever
        // thread reports them.
        this.handler.sendMessage(this.handler.obtainMessage(ERROR, errorMsg));
    }

    @Override
    public BankCardReader getDeviceInfo() throws SdkException {
        return (BankCardReader) getModule(BankCardReader.class);
    }

    void logMissingService(String service) {
        Log.e("Weipos_SDK", String.format("can not found %s Service!", service));
    }

    @Override
    public String getVersion() throws SdkException {
        // Returns null when no service proxy is held; a remote failure is rethrown as SdkException
        // with the same message.
        if (wposService != null) {
            try {
                return wposService.getVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new SdkException(e.getMessage());
            }
        }
        return null;
    }

    public ServiceLookup getWposService() {
        return wposService;
    }

    public boolean isConnected() {
        return wposService != null
                && wposService.asBinder() != null
                && wposService.asBinder().isBinderAlive()
                && wposService.asBinder().pingBinder();
    }

    /**
     * @return false means not connected
     */
    public boolean ensureConnected() {
        if (!isConnected()) {
            // While a bind is pending, it reports false without starting another attempt.
            if (state == 1) {
                Log.d("Weipos_SDK", "SDK CONNECTTING");
                return false;
            }
            synchronized (this) {
                state = 0;
            }
            // Reruns init with the stored context and listener. Only the direct lookup can connect
            // before init returns, so an intent bind still yields false here, along with an error
            // message.
            init(context, callback);
            boolean connected = isConnected();
            if (!connected) {
                Log.e("Weipos_SDK", "can not found wui service!");
                notifyError("旺UI服务未完成初始化，请稍后重试！");
            }
            return connected;
        }
        return true;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are dropped when no listener is set; returning false lets the Handler also run
        // its own default handling.
        if (callback != null) {
            switch (msg.what) {
                case ERROR:
                    callback.onError((String) msg.obj);
                    break;
                case 1:
                    callback.onConnected();
                    break;
            }
        }
        return false;
    }

}
