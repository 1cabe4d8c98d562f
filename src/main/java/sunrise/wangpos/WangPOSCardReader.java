package sunrise.wangpos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.os.ServiceManager;

import com.renletro.client.WeiposSdk;
import com.renletro.sam.PsamBinder;
import com.renletro.sam.PsamResponse;
import com.renletro.sam.PsamService;

import sunrise.liandipos.LianDiPosCardReader;

/**
 * SIM cards on a WangPOS terminal: the card in its card slot (the WUI service's {@code service_psam}, slot 0), or one
 * handed over as an NFC tag ({@link #registerSimCard}). The SIM scripts are the Landi adapter's; only the card
 * link differs. The longer constructors take the decode-server settings the SDK's ID readers take; this
 * adapter reads no ID cards, so it keeps none of them.
 */
public class WangPOSCardReader extends LianDiPosCardReader {
    private static final byte[] SELECT_MF = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00};
    private final Context context;
    private final Handler handler;
    private PsamService slot;
    private IsoDep tagCard;
    private IRegisterICCardLister lister;

    public WangPOSCardReader(Context context) {
        this(new Handler(Looper.getMainLooper()), context);
    }

    public WangPOSCardReader(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public WangPOSCardReader(Handler handler, Context context, String address, int port, String gw, String gwPass, String key) {
        this(handler, context);
    }

    public WangPOSCardReader(Handler handler, Context context, String gw, String gwPass, String key) {
        this(handler, context);
    }

    /** A WangPOS terminal: its WUI service is there (and now connected). */
    public boolean isPos() {
        if (ServiceManager.getService("WeiposService") == null)
            return false;
        WeiposSdk.getInstance().init(context, null);
        return ((WeiposSdk) WeiposSdk.getInstance()).getWposService() != null;
    }

    @Override
    public boolean cardPowerOn() {
        try {
            if (tagCard != null) {
                if (!tagCard.isConnected())
                    tagCard.connect();
                return true;
            }
            slot = PsamBinder.asInterface(((WeiposSdk) WeiposSdk.getInstance()).getWposService().getService("service_psam"));
            slot.setSlot((byte) 0);
            return slot.transmit(SELECT_MF) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void cardPowerOff() {
        try {
            if (tagCard != null)
                tagCard.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] transmitCard(byte[] apdu) {
        try {
            if (tagCard != null)
                return tagCard.transceive(apdu);
            PsamResponse r = slot.transmit(apdu);
            if (r == null)
                return null;
            byte[] out = new byte[r.data.length + 2];
            System.arraycopy(r.data, 0, out, 0, r.data.length);
            out[out.length - 2] = (byte) (r.sw >> 8);
            out[out.length - 1] = (byte) r.sw;
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Uses the SIM card presented as this NFC tag instead of the slot. */
    public void registerSimCard(Tag tag) {
        tagCard = IsoDep.get(tag);
    }

    @Override
    public void setRegisterICCardLister(IRegisterICCardLister lister) {
        super.setRegisterICCardLister(lister);
        this.lister = lister;
    }

    /** Tells the listener (and {@code callback}, with no tag) when a card is there; false when there is none. */
    public boolean startCheckCard(final NfcAdapter.ReaderCallback callback) {
        if (!cardPowerOn())
            return false;
        handler.post(() -> {
            if (lister != null)
                lister.ready();
            if (callback != null)
                callback.onTagDiscovered(null);
        });
        return true;
    }

    public void stopCheckCard() {
        cardPowerOff();
        tagCard = null;
    }
}
