package cn.weipass.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renletro.bizprovider.BizProviderServiceStub;
import com.renletro.bizprovider.IBizProviderEventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WangPOS business-provider service: apps publish business services; subscribers get the list
 * (10 a page, with the total) when they subscribe, when they ask, and when it changes. As from a real service,
 * events come after the call returns (posted on the main looper).
 */
public class BizProviderService extends BizProviderServiceStub {
    private static final int PAGE = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, IBizProviderEventCallback> subscribers = new LinkedHashMap<>();
    private final Map<String, String> services = new LinkedHashMap<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void register(String packageName, IBizProviderEventCallback callback) {
        subscribers.put(packageName, callback);
        handler.post(() -> sendPage(packageName, 0));
    }

    @Override
    public void call(String packageName, int page) {
        handler.post(() -> sendPage(packageName, page));
    }

    @Override
    public void invoke(int version, String service, HashMap attributes, String packageName, String description) {
        if (service == null || service.isEmpty()) {
            handler.post(() -> sendError(packageName, "service name missing"));
            return;
        }
        services.put(service, packageName);
        for (String subscriber : new ArrayList<>(subscribers.keySet()))
            handler.post(() -> sendPage(subscriber, 0));
    }

    @Override
    public void unregister(String packageName) {
        subscribers.remove(packageName);
        services.values().removeIf(packageName::equals);
    }

    private void sendPage(String packageName, int page) {
        IBizProviderEventCallback callback = subscribers.get(packageName);
        if (callback == null)
            return;
        List<String> all = new ArrayList<>(services.keySet());
        try {
            if (page < 0 || (page > 0 && page * PAGE >= all.size()))
                callback.onEvent("no page " + page);
            else
                callback.onEvent(new ArrayList<>(all.subList(page * PAGE, Math.min(all.size(), (page + 1) * PAGE))),
                        all.size());
        } catch (RemoteException e) {
            subscribers.remove(packageName);
        }
    }

    private void sendError(String packageName, String error) {
        IBizProviderEventCallback callback = subscribers.get(packageName);
        try {
            if (callback != null)
                callback.onEvent(error);
        } catch (RemoteException e) {
            subscribers.remove(packageName);
        }
    }
}
