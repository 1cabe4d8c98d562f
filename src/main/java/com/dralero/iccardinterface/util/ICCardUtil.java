package com.dralero.iccardinterface.util;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.ICCardException;
import com.dralero.dev.iccard.IICCard;
import com.dralero.dev.iccard.IICCard$Stub;

/** The contact IC card in the terminal's slot, through the terminal's IC card service. */
public class ICCardUtil {
    /** the IC card service's name in the ServiceManager, named like the printer's "dralero_device_printer" */
    public static final String SERVICE = "dralero_device_iccard";

    private final IICCard mCard;

    /** @throws IllegalStateException on a device without the IC card service (not a Dralero terminal) */
    public ICCardUtil() {
        IBinder binder = ServiceManager.getService(SERVICE);
        if (binder == null) {
            throw new IllegalStateException("no IC card service " + SERVICE);
        }
        mCard = IICCard$Stub.asInterface(binder);
    }

    /**
     * Powers the card on.
     *
     * @return its ATR, empty when there is no card
     */
    public byte[] open() throws RemoteException {
        BinderRet ret = mCard.reset();
        return ret != null && ret.getResult() == 0 ? ret.getData() : new byte[0];
    }

    /** Powers the card off. */
    public void close() {
        try {
            mCard.halt();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** @return the card's response, ending with SW1 SW2 */
    public byte[] sendApdu(byte[] apdu) throws Exception {
        BinderRet ret = mCard.sendApdu(apdu);
        if (ret == null || ret.getResult() != 0) {
            throw new ICCardException((short) (ret == null ? -1 : ret.getResult()));
        }
        return ret.getData();
    }
}
