/*
 * Runs a CPU card through the master-controller client. Power on, APDU exchange and power off all
 * go through one private exchange method. It packs the device name, card type, slot and an
 * optional body into a Parcel, then reads a status and data back. Card type and slot are sent as 0
 * unless their setters are called before the first command.
 */
package com.renletro.am;

import android.os.Parcel;

import com.renletro.as.CardOptions;
import com.renletro.as.CardResponse;
import com.renletro.exception.ServiceException;
import com.renletro.masterclient.MasterControllerClient;
import com.renletro.util.CodecUtil;

/** A CPU (APDU) card in a slot of a master-controller card device. */
public class CpuCardHandle extends CardHandle {

    private int cardType;
    private int slot;

    public CpuCardHandle() {
        this("USERCARD");
    }

    public CpuCardHandle(String deviceName) {
        super(deviceName);
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /** Powers the card on; {@code response} gets its ATR. */
    public void powerOn(CardResponse response, CardOptions options) throws ServiceException {
        // The options argument is not used; the reply data of the power-on command is stored in
        // the response as it comes.
        response.setData(exchange(CMD_POWER_ON, null));
    }

    public void exchangeApdu(byte[] apdu, CardResponse response) throws ServiceException {
        response.setData(exchange(CMD_APDU, apdu));
    }

    public void powerOff() throws ServiceException {
        exchange(CMD_POWER_OFF, null);
    }

    /** One card command: device, card type, slot and data out; status (0 = done) and data back. */
    private byte[] exchange(int cmd, byte[] body) throws ServiceException {
        // Both parcels are recycled in the finally block, even when transact2 or the status check
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeByteArray(CodecUtil.toBytes(deviceName));
            data.writeInt(cardType);
            data.writeInt(slot);
            data.writeByteArray(body);
            MasterControllerClient.getInstance().transact2(cmd, data, reply);
            // The reply is read in a fixed order: the status int first, then the data array.
            int status = reply.readInt();
            // A nonzero status, for example 3, becomes a ServiceException that names the command
            // code and the status, and no data is returned.
            if (status != 0)
                throw new ServiceException("card command " + cmd + " failed: " + status);
            return reply.createByteArray();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
