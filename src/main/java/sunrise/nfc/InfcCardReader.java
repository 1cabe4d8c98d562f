package sunrise.nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.renletro.icardreader.model.IdentityCardZ;

/** Reading an ID card with the phone's NFC. */
public interface InfcCardReader {
    boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback);

    void DisableSystemNFCMessage();

    /** Connects to the tag; true when it is an NFC-B card (an ID card is one). */
    boolean isNFC(Tag tag);

    void readIDCard();

    IdentityCardZ readCardSync();

    IdentityCardZ readCardSyncWithoutDecrypt();

    void readCardWithIntentWithoutDecrypt();

    String getServerAddress();

    int getServerPort();

    void setIdentity(String identity);

    void setTheServer(String host, int port, String host2, int port2);
}
