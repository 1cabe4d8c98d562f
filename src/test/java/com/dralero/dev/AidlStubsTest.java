/*
 * Drives the terminal's simulated card, scanner, display and EMV services through their AIDL stub
 * interfaces, each obtained by wrapping a service in RemoteBinder and calling asInterface. Each
 * test takes a terminal from setUp, makes stub calls, and checks the answers and, where available,
 * the service's own recorded state. Cards are TestCard objects inserted into a slot with binary
 * files or records; commands are ISO 7816 APDUs, and the answers end in standard status words.
 */
package com.dralero.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.barcode.IBarCode$Stub;
import com.dralero.dev.error.BarCodeException;
import com.dralero.dev.error.ICCardException;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IEmvServer$Stub;
import com.dralero.dev.emv.IICCardAppMsgReport$Stub;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.emv.IICCardFinancialAppCmd$Stub;
import com.dralero.dev.emv.IICCardFinancialKernelCmd;
import com.dralero.dev.emv.IICCardFinancialKernelCmd$Stub;
import com.dralero.dev.emv.IICCardKernelMsgReport$Stub;
import com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback$Stub;
import com.dralero.dev.externalpinpad.IPinPadInputPinCallback$Stub;
import com.dralero.dev.iccard.IICCard;
import com.dralero.dev.iccard.IICCard$Stub;
import com.dralero.dev.idcard.IDCardInfo;
import com.dralero.dev.idcard.IOnIDCardReadListener$Stub;
import com.dralero.dev.magcard.IOnSwipedListener$Stub;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.oled.IOled;
import com.dralero.dev.oled.IOled$Stub;
import com.dralero.dev.psamcard.IPSAMCard;
import com.dralero.dev.psamcard.IPSAMCard$Stub;
import com.dralero.iccardinterface.util.ICCardUtil;
import com.dralero.terminal.BarCodeService;
import com.dralero.terminal.CardSlot;
import com.dralero.terminal.RemoteBinder;
import com.dralero.terminal.TestCard;

import device.DraleroTerminal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terminal's services reached through the AIDL stubs, as from another process. */
@RunWith(RobolectricTestRunner.class)
public class AidlStubsTest {
    private static final byte[] ATR = hex("3B029000");
    private DraleroTerminal terminal;

    /**
     * Spaces are dropped before parsing, so expected answers can be written as data and then
     * status word, as in 064010 9000.
     */
    private static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    @Before
    public void setUp() {
        // A new terminal for each test keeps inserted cards, powered state and recorded calls from
        // leaking between tests.
        terminal = DraleroTerminal.install();
    }

    @Test
    public void icCardThroughICCardUtilAndIICCard() throws Exception {
        ICCardUtil util = new ICCardUtil();
        // With no card, open returns an empty array rather than throwing, while sendApdu throws an
        // ICCardException whose reason joins the prefix and NO_CARD.
        assertEquals(0, util.open().length);
        assertEquals("IC卡错误：" + CardSlot.NO_CARD, assertThrows(ICCardException.class, () -> util.sendApdu(hex("00B0000001"))).getErrorReason());

        terminal.iccard.slot.insert(new TestCard(ATR).binary(0x6F07, hex("0849064010325476")));
        IICCard card = IICCard$Stub.asInterface(new RemoteBinder(terminal.iccard));
        // The state is 1 after insertion and 2 after open, so open is what powers the card; the
        // stub and ICCardUtil see the same slot.
        assertEquals(1, card.state());
        assertArrayEquals(ATR, util.open());
        assertEquals(2, card.state());
        assertArrayEquals(hex("9000"), card.sendApdu(hex("00A40000026F07")).getData());
        // READ BINARY with P1P2 0002 and length 03 returns bytes 2 to 4 of file 6F07, which are 06
        // 40 10, followed by 9000; the file was selected above through the other interface.
        assertArrayEquals(hex("064010 9000"), util.sendApdu(hex("00B0000203")));
        // Selecting a file the card lacks returns 6A82 as data, not as an exception.
        assertArrayEquals(hex("6A82"), util.sendApdu(hex("00A40000023F01")));
        util.close();
        // After close, sendApdu reports NOT_POWERED in its result instead of throwing.
        assertEquals(CardSlot.NOT_POWERED, card.sendApdu(hex("00B0000001")).getResult());
    }

    @Test
    public void psamAnswersFromItsFiles() throws Exception {
        terminal.psam.slot.insert(new TestCard(ATR).records(0x11, hex("0102"), hex("0304")));
        IPSAMCard psam = IPSAMCard$Stub.asInterface(new RemoteBinder(terminal.psam));
        // setETU returns 0, and the value is stored on the service, where it is checked through
        // the etu field.
        assertEquals(0, psam.setETU((byte) 0x5D));
        assertEquals(0x5D, terminal.psam.etu);
        assertArrayEquals(ATR, psam.reset().getData());
        // READ RECORD with P2 8C is SFI 0x11 shifted left by three plus 4, the record-number mode:
        // record 2 is 0304, while record 3, never added, gives 6A83.
        assertArrayEquals(hex("0304 9000"), psam.sendApdu(hex("00B2028C00")).getData());
        assertArrayEquals(hex("6A83"), psam.sendApdu(hex("00B2038C00")).getData());
    }

    @Test
    public void barcodeScanIsAnsweredTimedOutOrCancelled() throws Exception {
        BarCodeService service = new BarCodeService(100);
        IBarCode scanner = IBarCode$Stub.asInterface(new RemoteBinder(service));
        // The first scan returns the presented code; the second, with nothing presented, ends in
        // EXP_BARCODE_FAILED, so a presented code serves only one scan.
        service.present("ROOM-8208");
        assertEquals("ROOM-8208", new String(scanner.scanBarCode().getData()));
        assertEquals(BarCodeException.EXP_BARCODE_FAILED, scanner.scanBarCode().getResult());
        // With 10000 the scan keeps waiting; cancelScan from another thread after 50 ms ends it
        // with EXP_BARCODE_CANCELED, so the scan must be called after that thread starts.
        IBarCode slow = IBarCode$Stub.asInterface(new RemoteBinder(new BarCodeService(10000)));
        new Thread(() -> {
            try {
                Thread.sleep(50);
                slow.cancelScan();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        assertEquals(BarCodeException.EXP_BARCODE_CANCELED, slow.scanBarCode().getResult());
    }

    @Test
    public void oledShowsAndClears() throws Exception {
        IOled oled = IOled$Stub.asInterface(new RemoteBinder(terminal.oled));
        // Text is sent as GBK bytes; the second line is passed as null and reads back as an empty
        // string.
        oled.show("合计".getBytes("GBK"), null);
        assertArrayEquals(new String[] { "合计", "" }, terminal.oled.screen());
        oled.clear();
        assertArrayEquals(new String[] { "", "" }, terminal.oled.screen());
    }

    @Test
    public void emvTablesAndKernelData() throws Exception {
        IEmvServer emv = IEmvServer$Stub.asInterface(new RemoteBinder(terminal.emv));
        IICCardFinancialAppCmd app = IICCardFinancialAppCmd$Stub.asInterface(emv.getICCardFinancialAppCmd());
        IICCardFinancialKernelCmd kernel = IICCardFinancialKernelCmd$Stub.asInterface(emv.getICCardFinancialKernelCmd());
        // checkCard without a card returns NO_CARD, and the call is recorded as text, which is
        // checked at the end.
        assertEquals(CardSlot.NO_CARD, app.checkCard((byte) 1, (byte) 30, new IICCardAppMsgReport$Stub() {}));
        app.updateAIDParams((byte) 1, hex("9F0607A0000000031010"));
        app.updateAIDParams((byte) 1, hex("9F0608A000000333010101"));
        // After mode 2 with the first AID, reading that AID gives result 1 instead of its entry,
        // while the second AID, asked for by a shorter prefix, still returns its whole 9F06 TLV.
        app.updateAIDParams((byte) 2, hex("A0000000031010"));
        assertEquals(1, app.aidParamRead(hex("A0000000031010")).getResult());
        assertArrayEquals(hex("9F0608A000000333010101"), app.aidParamRead(hex("A000000333")).getData());
        kernel.standardDebitAndCreditStartProcInf(hex("9F0206000000001000 5F2A020156"), new IICCardKernelMsgReport$Stub() {});
        // Tags come back in the order requested, 5F2A before 9F02, and 9F03, which was never set,
        // is left out.
        assertArrayEquals(hex("5F2A020156 9F0206000000001000"), kernel.readKernelData(hex("5F2A 9F02 9F03")).getData());
        assertEquals("checkCard(1, 30, callback)", terminal.emv.received.get(0));
    }

    @Test
    public void callbacksHearWhatTheTerminalTells() throws Exception {
        // Each callback appends a line here, so the final list checks both which methods ran and
        // in what order.
        List<String> heard = new ArrayList<>();
        IOnSwipedListener$Stub swiped = new IOnSwipedListener$Stub() {
            public void onSwipeSuccess(MagCardTrackData data) {
                heard.add("swiped " + (data == null ? null : data.getTrack(2)));
            }

            public void onSwipeCanceled() {
                heard.add("canceled");
            }

            public void onSwipeFailed(int code, String message) {
                heard.add("failed " + code + " " + message);
            }
        };
        IOnSwipedListener$Stub.asInterface(new RemoteBinder(swiped)).onSwipeSuccess(new MagCardTrackData(null, "6222=2512", null));
        // A null track object is passed through and reported as swiped null.
        IOnSwipedListener$Stub.asInterface(new RemoteBinder(swiped)).onSwipeSuccess(null);
        IOnSwipedListener$Stub.asInterface(new RemoteBinder(swiped)).onSwipeFailed(130, "刷卡失败");
        IOnIDCardReadListener$Stub id = new IOnIDCardReadListener$Stub() {
            public void onFindIDCard(IDCardInfo info) {
                heard.add("id " + info.getName() + " " + info.getIdNumber());
            }

            public void onTimeout() {
                heard.add("timeout");
            }

            public void onError(int code) {
                heard.add("error " + code);
            }
        };
        IOnIDCardReadListener$Stub.asInterface(new RemoteBinder(id)).onFindIDCard(new IDCardInfo("张三", "110101199003074518"));
        IPinPadInputPinCallback$Stub pin = new IPinPadInputPinCallback$Stub() {
            public void onReadingPinError(byte code, String message) {
                heard.add("pin error " + code + " " + message);
            }

            public void onReadPinCancel() {
            }

            public void onReadPinSuccess(byte[] pinBlock) {
            }

            public void onReadPinTimeout() {
                heard.add("pin timeout");
            }
        };
        IPinPadInputPinCallback$Stub.asInterface(new RemoteBinder(pin)).onReadingPinError((byte) -3, "错误");
        IPinPadInputPinCallback$Stub.asInterface(new RemoteBinder(pin)).onReadPinTimeout();
        IPinPadEncryptDataCallback$Stub encrypt = new IPinPadEncryptDataCallback$Stub() {
            public void onError(int code, String message) {
            }

            public void onSuccess(byte[] data) {
                heard.add("encrypted " + HexFormat.of().formatHex(data));
            }
        };
        IPinPadEncryptDataCallback$Stub.asInterface(new RemoteBinder(encrypt)).onSuccess(hex("0a0b"));
        assertEquals(Arrays.asList("swiped 6222=2512", "swiped null", "failed 130 刷卡失败", "id 张三 110101199003074518",
                "pin error -3 错误", "pin timeout", "encrypted 0a0b"), heard);
        // asInterface of a null binder returns null, as AIDL stubs do.
        assertNull(IOnSwipedListener$Stub.asInterface(null));
    }
}
