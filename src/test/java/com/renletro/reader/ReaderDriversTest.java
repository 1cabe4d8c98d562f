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
import java.util.List;

import javax.crypto.Cipher;

import device.IdCard;
import device.IdReader;
import reader.DecodeServer;
import reader.ReaderDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderDriversTest {
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    private final List<IdentityCardZ> cards = new ArrayList<>();
    private final CardCallback callback = new CardCallback() {
        public void idInfoText(byte[] text) {
        }

        public void idImage(byte[] photo) {
        }

        public void idInfo(IdentityCardZ card) {
            cards.add(card);
        }
    };

    private static ManagerInfo settings(int decodePort) {
        return new ManagerInfo().accessAccount("tyrz-default").accessPassword("").authorise(true).key(KEY)
                .setServer(new ReaderServerInfo().host("127.0.0.1").port(decodePort));
    }

    /**
     * The Bluetooth engine: the decoded card, encrypted with the app key as the decode server sends it, is
     * parsed as a resident card (the blanked card-type test sent it to the foreign-resident branch).
     */
    @Test
    public void bluetoothDriverParsesTheDecodedCard() {
        ReaderDriver driver = new ReaderDriver("SN", callback, null, null, settings(1));
        byte[] sealed = CryptoHelper.crypt(Cipher.ENCRYPT_MODE, IdCard.sample().decoded(), HexUtil.hexToBytes(KEY));
        driver.parseIdCard(new ApduCommand().setCommand((byte) 0xF4).setData(sealed));
        IdentityCardZ c = cards.get(0);
        assertEquals("", c.idType);
        assertEquals("张三 汉族 北京市东城区景山前街4号 1024", c.name + " " + c.ethnicity + " " + c.address + " " + c.avatar.length);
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
        link.close();
    }
}
