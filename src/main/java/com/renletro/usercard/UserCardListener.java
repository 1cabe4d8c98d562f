package com.renletro.usercard;

import android.os.Bundle;
import android.os.Parcel;

import com.renletro.callback.ResultCallback;

/**
 * Listener of a master-controller card device. An event names the device, a result and extras; a listener takes
 * only the events of the device it was bound to. A card presented goes to {@link #onSwipeCard} (the extras hold
 * the ATR under {@link #KEY_WATR}), and every result, card or error, to {@link #onSearchResult}.
 */
public abstract class UserCardListener implements ResultCallback {
    public static final int RESULT_CARD_INSERTED = 1;
    public static final int RESULT_CARD_SWIPED = 2;
    public static final int RESULT_ERR_TIMEOUT = -1;
    public static final int RESULT_ERR_NO_CARD = -2;
    public static final int RESULT_ERR_OTHER = -3;
    public static final int RESULT_ERR_COMMUNICATE = -4;
    public static final String KEY_WATR = "watr";

    private boolean bound;
    private UserCardManager manager;
    private String deviceName;

    public abstract void onSwipeCard(int result, Bundle extras);

    public abstract void onSearchResult(int result, Bundle extras);

    @Override
    public void onResult(Parcel event) {
        String device = event.readString();
        if (deviceName == null || !deviceName.equals(device))
            return;
        int result = event.readInt();
        Bundle extras = event.readBundle(getClass().getClassLoader());
        if (result == RESULT_CARD_INSERTED || result == RESULT_CARD_SWIPED)
            onSwipeCard(result, extras);
        onSearchResult(result, extras);
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public UserCardManager getManager() {
        return manager;
    }

    public void setManager(UserCardManager manager) {
        this.manager = manager;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
