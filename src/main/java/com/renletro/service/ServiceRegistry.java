package com.renletro.service;

import android.os.Parcel;

import com.renletro.am.CardHandle;
import com.renletro.am.CpuCardHandle;
import com.renletro.exception.ServiceException;
import com.renletro.masterclient.MasterControllerClient;
import com.renletro.util.CodecUtil;

/** Opens card devices at the Landi master controller. */
public class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /** A handle on the card device {@code cardName}, or null when the controller refuses the password or is unreachable. */
    public CardHandle lookup(String cardName, String password) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeByteArray(CodecUtil.toBytes(cardName));
            data.writeString(password);
            MasterControllerClient.getInstance().transact2(CardHandle.CMD_OPEN, data, reply);
            return reply.readInt() == 0 ? new CpuCardHandle(cardName) : null;
        } catch (ServiceException e) {
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
