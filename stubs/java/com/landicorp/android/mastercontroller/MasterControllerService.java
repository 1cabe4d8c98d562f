package com.landicorp.android.mastercontroller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import device.IsoCard;

/**
 * Stand-in for the Landi terminal's master-controller system service ({@code masterCtlService} in the service
 * manager). Clients connect with their listener Binder (asking for permissions or not), send commands and
 * transactions under their package name, listen on a card device, and open it to power the card and exchange
 * APDUs. Its one card device is {@code USERCARD}; the test or example inserts the card ({@link #insertCard}).
 * Listening clients are told of a card: device name, result 1 (inserted), extras with the ATR under "watr".
 */
public class MasterControllerService extends Binder {
    public static final String NAME = "masterCtlService";
    public static final String DEVICE = "USERCARD";

    private final String devicePassword;
    private final Set<String> grantable;
    private final Map<String, IBinder> clients = new HashMap<>();
    private final Map<String, String> listening = new HashMap<>();
    private IsoCard card;
    private boolean powered;
    /** The client whose listener is being called: calls it makes meanwhile carry no package name. */
    private String callingBack;

    public MasterControllerService(String devicePassword, String... grantablePermissions) {
        this.devicePassword = devicePassword;
        this.grantable = new HashSet<>(Arrays.asList(grantablePermissions));
    }

    public boolean isConnected(String packageName) {
        return clients.containsKey(packageName);
    }

    public void insertCard(IsoCard card) throws RemoteException {
        this.card = card;
        powered = false;
        for (Map.Entry<String, String> e : new HashMap<>(listening).entrySet())
            if (DEVICE.equals(e.getValue()))
                tellCard(e.getKey());
    }

    public void removeCard() {
        card = null;
        powered = false;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 2:
            case 7: {
                IBinder listener = data.readStrongBinder();
                String pkg = data.readString();
                boolean permitted = true;
                for (int i = code == 7 ? data.readInt() : 0; i > 0; i--)
                    permitted &= grantable.contains(data.readString());
                if (!permitted) {
                    reply.writeInt(1);
                    return true;
                }
                clients.put(pkg, listener);
                reply.writeInt(0);
                reply.writeInt(code == 7 ? 1 : 0);
                return true;
            }
            case 3: {
                String pkg = data.readString();
                clients.remove(pkg);
                listening.remove(pkg);
                return true;
            }
            case 5: {
                String pkg = data.readString();
                if (data.readInt() == -1)
                    listening.remove(pkg);
                return true;
            }
            case 4: {
                String pkg = callingBack != null ? callingBack : data.readString();
                command(pkg, data.readInt(), data, reply);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void command(String pkg, int cmd, Parcel data, Parcel reply) throws RemoteException {
        String device = new String(data.createByteArray(), StandardCharsets.UTF_8);
        switch (cmd) {
            case 769:
                listening.put(pkg, device);
                if (DEVICE.equals(device) && card != null)
                    tellCard(pkg);
                return;
            case 770:
                listening.remove(pkg);
                return;
            case 771:
                answer(reply, DEVICE.equals(device) && devicePassword.equals(data.readString()) ? 0 : 1, null);
                return;
        }
        data.readInt();
        data.readInt();
        byte[] body = data.createByteArray();
        if (!DEVICE.equals(device) || card == null) {
            answer(reply, 2, null);
        } else if (cmd == 772) {
            card.reset();
            powered = true;
            answer(reply, 0, card.getAtr());
        } else if (cmd == 773) {
            answer(reply, powered ? 0 : 3, powered ? card.process(body) : null);
        } else if (cmd == 774) {
            powered = false;
            answer(reply, 0, null);
        } else {
            answer(reply, -1, null);
        }
    }

    private static void answer(Parcel reply, int status, byte[] data) {
        if (reply == null)
            return;
        reply.writeInt(status);
        reply.writeByteArray(data);
    }

    private void tellCard(String pkg) throws RemoteException {
        IBinder listener = clients.get(pkg);
        if (listener == null)
            return;
        Bundle extras = new Bundle();
        extras.putByteArray("watr", card.getAtr());
        Parcel event = Parcel.obtain();
        event.writeString(DEVICE);
        event.writeInt(1);
        event.writeBundle(extras);
        callingBack = pkg;
        try {
            listener.transact(1, event, null, IBinder.FLAG_ONEWAY);
        } finally {
            callingBack = null;
            event.recycle();
        }
    }
}
