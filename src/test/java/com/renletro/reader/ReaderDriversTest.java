package com.renletro.reader;

import android.app.Application;

import com.renletro.codec.CryptoHelper;
import com.renletro.emv2.HexUtil;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.protocol.ApduCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import device.IdCard;
import device.IdReader;
import reader.DecodeServer;
import reader.ReaderDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderDriversTest {
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    private final List<IdentityCardZ> cards = new ArrayList<>();
    private final List<byte[]> parts = new ArrayList<>();
    private final CardCallback callback = new CardCallback() {
        public void idInfoText(byte[] text) {
            parts.add(text);
        }

        public void idImage(byte[] photo) {
            parts.add(photo);
        }

        public void idInfo(IdentityCardZ card) {
            cards.add(card);
        }
    };

    private static ManagerInfo settings(int decodePort) {
        return new ManagerInfo().accessAccount("tyrz-default").accessPassword("").authorise(true).key(KEY)
                .setServer(new ReaderServerInfo().host("127.0.0.1").port(decodePort));
    }

    /** the decoded card, encrypted with the app key, as the decode server sends it to a reader */
    private static ApduCommand cardMessage(byte[] decoded) {
        return new ApduCommand().setCommand((byte) 0xF4).setData(CryptoHelper.crypt(Cipher.ENCRYPT_MODE, decoded, HexUtil.hexToBytes(KEY)));
    }

    /**
     * The Bluetooth engine: the decoded card, encrypted with the app key as the decode server sends it, is
     * parsed as a resident card (the blanked card-type test sent it to the foreign-resident branch).
     */
    @Test
    public void bluetoothDriverParsesTheDecodedCard() {
        ReaderDriver driver = new ReaderDriver("SN", callback, null, null, settings(1));
        driver.parseIdCard(cardMessage(IdCard.sample().decoded()));
        IdentityCardZ c = cards.get(0);
        assertEquals("", c.idType);
        assertEquals("张三 汉族 北京市东城区景山前街4号 1024", c.name + " " + c.ethnicity + " " + c.address + " " + c.avatar.length);
    }

    /** A decoded card with fewer than 16 bytes after its photo: each driver passes the card on, without a dn. */
    @Test
    public void aShortTailAfterThePhotoIsNoDn() {
        byte[] decoded = IdCard.sample().decoded();
        ApduCommand m = cardMessage(Arrays.copyOf(decoded, decoded.length - 8));
        new ReaderDriver("SN", callback, null, null, settings(1)).parseIdCard(m);
        new OtgReaderDriver(RuntimeEnvironment.getApplication(), callback, null, null, settings(1)).handleCardData(m);
        new ReadIDCardDriver(callback, null, null, settings(1), new CardReader(null, null)).idReturned(m);
        assertEquals(3, cards.size());
        assertEquals("张三 1024 null", cards.get(2).name + " " + cards.get(2).avatar.length + " " + cards.get(2).dn);
    }

    /** A china_mobile account given a card record that is not JSON: the read fails, no part of a card is passed on. */
    @Test
    public void mobileRecordThatIsNotJson() {
        ManagerInfo info = settings(1).accessAccount("china_mobile");
        ApduCommand m = cardMessage(IdCard.sample().decoded());
        assertThrows(IllegalArgumentException.class, () -> new ReaderDriver("SN", callback, null, null, info).parseIdCard(m));
        assertThrows(IllegalArgumentException.class, () -> new OtgReaderDriver(RuntimeEnvironment.getApplication(),
                callback, null, null, info).handleCardData(m));
        assertThrows(IllegalArgumentException.class, () -> new ReadIDCardDriver(callback, null, null, info,
                new CardReader(null, null)).idReturned(m));
        assertEquals(0, parts.size() + cards.size());
    }

    /** A reader's answer to the firmware probe that is too short to hold the tag gives no key block. */
    @Test
    public void shortFirmwareAnswer() {
        ReaderDriver driver = new ReaderDriver("SN", callback, null, null, settings(1));
        driver.cachedResponse = new byte[5];
        assertNull(driver.readKeyBlock());
    }

    /** Bluetooth and network-link reads start at the decode server saved by the last good read (index 1). */
    @Test
    public void readsStartAtTheSavedServer() throws Exception {
        DecodeServer first = new DecodeServer("k"), saved = new DecodeServer("k");
        ManagerInfo info = settings(first.decodePort).setServer(new ReaderServerInfo().host("127.0.0.1").port(saved.decodePort));
        ReaderManagerService.iniManager(RuntimeEnvironment.getApplication()).saveServerIndex(1);
        ReaderDevices.bluetooth(new IdReader("S7E2A1003F", 4.05f).put(IdCard.sample()), "00:11:22:33:44:55");
        ReaderDriver bt = new ReaderDriver("SN", callback, null, null, info);
        int btRead = bt.connect("00:11:22:33:44:55") == 0 ? bt.connectWithTimeout(20000) : -1;
        ReaderManagerService.getManager().setServers(new ArrayList<>(info.theSetServer()));
        Socket link = new Socket("127.0.0.1", new IdReader("S7E2C3005B", 4.1f).put(IdCard.sample()).listen());
        ReadIDCardDriver driver = new ReadIDCardDriver(callback, null, a -> false, info,
                new CardReader(link.getInputStream(), link.getOutputStream()));
        int linkRead = driver.openReader() == 0 ? driver.readId(20000) : -1;
        link.close();
        ReaderManagerService.getManager().saveServerIndex(0);
        assertEquals("7 7", btRead + " " + linkRead);
        assertEquals("0 2", first.reads.size() + " " + saved.reads.size());
    }

    /** Two failed tries on the first of three decode servers: a USB read goes on to the second, not the third. */
    @Test
    public void usbReadGoesOnToTheNextServer() throws Exception {
        ManagerInfo info = settings(1).setServer(new ReaderServerInfo().host("127.0.0.1").port(2))
                .setServer(new ReaderServerInfo().host("127.0.0.1").port(3));
        List<Integer> tried = new ArrayList<>();
        OtgReaderDriver otg = new OtgReaderDriver(RuntimeEnvironment.getApplication(), callback, null, a -> a <= 3, info);
        otg.setServerListener(new IDecodeIDServerListener() {
            public void getThisServer(String host, int port) {
            }

            public void getThisServer(String host, int port, int attempt) {
                tried.add(port);
            }
        });
        assertEquals(-1, otg.readWithTimeout(20000));
        assertEquals("[1, 1, 2]", tried.toString());
    }

    /** A USB-OTG reader: its number (zero-padded, this loop never ended), then a read up to the app-key check. */
    @Test
    public void usbReader() throws Exception {
        DecodeServer server = new DecodeServer("k");
        ReaderDevices.usb();
        OtgReaderDriver otg = new OtgReaderDriver(RuntimeEnvironment.getApplication(), callback, null, a -> false, settings(server.decodePort));
        assertEquals(0, otg.activate());
        ReaderDevices.serveUsb(new IdReader("S7E2B2004A", 3.9f).put(IdCard.sample()), otg);
        assertEquals("S2018B200074", otg.readCardId());
        assertTrue(otg.isSupportedDevice());
        assertEquals(-1, otg.readWithTimeout(20000));
        assertEquals(7, otg.lastResult);
        assertEquals(2, server.reads.get(0).getInt("CONNECT_METHOD"));
    }

    /** A reader on a network link; without an ID card in its field the read reports -4. */
    @Test
    public void readerOnAnyLink() throws Exception {
        DecodeServer server = new DecodeServer("k");
        ReaderManagerService.getManager().setServers(new ArrayList<>(settings(server.decodePort).theSetServer()));
        IdReader reader = new IdReader("S7E2C3005B", 4.1f);
        Socket link = new Socket("127.0.0.1", reader.listen());
        ReadIDCardDriver driver = new ReadIDCardDriver(callback, null, a -> false, settings(server.decodePort),
                new CardReader(link.getInputStream(), link.getOutputStream()));
        assertEquals(-12, driver.openReader("S7E2C30000"));
        assertEquals(0, driver.openReader());
        assertEquals("S2018C300091", driver.getReaderName());
        assertEquals(-4, driver.readId(20000));
        reader.put(IdCard.sample());
        assertEquals(7, driver.readId(20000));
        assertEquals(-5, driver.readId(1));
        assertTrue("a read still running after its wait keeps the reader busy", ReaderManagerService.getManager().IsBusy());
        for (int i = 0; i < 400 && ReaderManagerService.getManager().IsBusy(); i++) {
            Thread.sleep(50);
        }
        link.close();
    }
}
