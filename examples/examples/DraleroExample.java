/*
 * Runs a point-of-sale terminal SDK end to end from one main method. It covers text, raw-byte and
 * bitmap printing, raster and barcode images, a MAC request, error-code mapping, and the IC card,
 * PSAM, scanner, display, EMV and callback interfaces. DraleroTerminal.install() runs first, and
 * its printer, slots, scanner, display and EMV objects are then read directly to show what each
 * SDK call did. Asynchronous print jobs report through listener(), whose latch await() polls while
 * idling the Robolectric main looper. Binder interfaces come from wrapping a terminal object or a
 * local stub in RemoteBinder and passing it to the matching Stub.asInterface.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.barcode.IBarCode$Stub;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IEmvServer$Stub;
import com.dralero.dev.emv.IICCardAppMsgReport$Stub;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.emv.IICCardFinancialAppCmd$Stub;
import com.dralero.dev.emv.IICCardFinancialKernelCmd;
import com.dralero.dev.emv.IICCardFinancialKernelCmd$Stub;
import com.dralero.dev.emv.IICCardKernelMsgReport$Stub;
import com.dralero.dev.emv.IICCardLoadToKernelRequstCmd$Stub;
import com.dralero.dev.error.BarCodeException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.MagCardException;
import com.dralero.dev.externalpinpad.IPinPadInputPinCallback$Stub;
import com.dralero.dev.iccard.IICCard;
import com.dralero.dev.iccard.IICCard$Stub;
import com.dralero.dev.idcard.IDCardInfo;
import com.dralero.dev.idcard.IOnIDCardReadListener$Stub;
import com.dralero.dev.magcard.IOnSwipedListener$Stub;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.oled.IOled$Stub;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.printer.PrinterDataAdvBuilder;
import com.dralero.dev.printer.PrinterDataBuilder;
import com.dralero.dev.printer.PrinterDataParams;
import com.dralero.dev.printer.PrinterDataParams.Align;
import com.dralero.dev.printer.PrinterManager;
import com.dralero.dev.psamcard.IPSAMCard;
import com.dralero.dev.psamcard.IPSAMCard$Stub;
import com.dralero.iccardinterface.util.ICCardUtil;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.util.BitMapHandle;
import com.dralero.terminal.PrinterService;
import com.dralero.terminal.RemoteBinder;
import com.dralero.terminal.TestCard;
import com.dralero.zxing.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;

import device.DraleroTerminal;

import java.nio.charset.Charset;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** The com.dralero POS terminal SDK's jobs against the stand-in terminal services. */
public class DraleroExample {
    /**
     * Every text turned into bytes here, and every BinderRet decoded by text(), goes through this
     * charset. In GBK each Chinese character takes two bytes, so "谢谢惠顾\n" becomes 9 bytes.
     */
    static final Charset GBK = Charset.forName("GBK");

    public static void main(String[] args) throws Exception {
        // Installed before the printer manager is fetched; the returned object's printer, iccard,
        // psam, barcode, oled and emv fields are what the later sections read back.
        DraleroTerminal terminal = DraleroTerminal.install();
        PrinterManager printer = PrinterManager.getManager(RuntimeEnvironment.getApplication());

        // The same builder is printed twice, once by printSync and once by print with a listener,
        // and each run is followed by show() so the two outputs can be compared.
        section("Text receipt: PrinterDataBuilder -> PrinterManager.printSync / print");
        PrinterDataBuilder receipt = new PrinterDataBuilder();
        PrinterDataParams title = new PrinterDataParams();
        title.setAlign(Align.center);
        title.setBold(true);
        title.setDoubleHeight(true);
        receipt.addLn("欢迎入住 Welsatix 酒店", title);
        receipt.addLn("房号 8208 大床房 2晚");
        receipt.addLn("合计 ￥596.00", true, Align.right);
        printer.printSync(receipt);
        show("printSync", terminal.printer.takeLines());
        // A latch of one is enough because listener() counts down on success, failure and error
        // alike. A new latch is made for every asynchronous job, since a CountDownLatch cannot be
        // reset.
        CountDownLatch done = new CountDownLatch(1);
        printer.print(receipt, listener("print", done));
        await(done);
        show("print", terminal.printer.takeLines());

        section("Raw bytes: PrinterManager.print(byte[]) / printSync(byte[])");
        // concat puts the 6 command bytes before the 9 GBK text bytes, giving one 15-byte job.
        byte[] raw = concat(new byte[] { 0x1B, 0x61, 0x01, 0x1B, 0x2D, 0x01 }, "谢谢惠顾\n".getBytes(GBK));
        done = new CountDownLatch(1);
        printer.print(raw, listener("print(byte[])", done));
        await(done);
        // No listener here; the asynchronous and the synchronous byte jobs are listed together by
        // the single show() below.
        printer.printSync(concat(new byte[] { 0x1B, 0x61, 0x00, 0x1B, 0x21, 0x00 }, "Thank you\n".getBytes(GBK)));
        show("printer", terminal.printer.takeLines());

        section("Bitmap: printBMPSync / printBMPFastSync / printBMP");
        // This 200-pixel QR bitmap is reused by the raster and QR sections further down.
        Bitmap qr = QRCodeEncoder.getQRCodeBmp("https://hotel.example/order/8208", 200);
        printer.printBMPSync(qr, PrinterManager.PRINT_BMP_MODE_AUTO_CENTER);
        printer.printBMPFastSync(qr, Align.center);
        done = new CountDownLatch(1);
        printer.printBMP(qr, listener("printBMP", done));
        await(done);
        show("printer", terminal.printer.takeLines());

        section("Printer state: getState, out of paper, setWaitingTimeout");
        System.out.println("state with paper: " + printer.getState());
        // Only the paper flag changes between the two getState calls, so any difference in the
        // printed states comes from paper alone.
        terminal.printer.setPaper(false);
        System.out.println("state without paper: " + printer.getState());
        // Printing with the paper flag off is expected to end in the catch branch, which prints
        // the exception's simple class name and its reason.
        try {
            printer.printSync("no paper\n".getBytes(GBK));
        } catch (DeviceBaseException e) {
            System.out.println("printSync without paper: " + e.getClass().getSimpleName() + " " + e.getErrorReason());
        }
        // The timeout is set before the helper thread starts. The thread puts paper back after 300
        // ms, inside the 3000 set here, while the main thread is already in the printSync below.
        printer.setWaitingTimeout(3000);
        new Thread(() -> {
            sleep(300);
            terminal.printer.setPaper(true);
        }).start();
        printer.printSync("paper loaded while waiting\n".getBytes(GBK));
        show("printSync waiting for paper", terminal.printer.takeLines());
        // Set back to 0 once the wait has been shown, so the jobs after this section do not run
        // with the 3000 value.
        printer.setWaitingTimeout(0);

        section("Receipt image: PrinterDataAdvBuilder");
        PrinterDataAdvBuilder adv = new PrinterDataAdvBuilder();
        adv.addText("Welsatix 酒店", 36F);
        PrinterDataParams line = new PrinterDataParams();
        line.setAlign(Align.right);
        line.setUnderLine(true);
        adv.addText("合计 ￥596.00", line);
        adv.addBitmap(QRCodeEncoder.getQRCodeBmp("8208", 120), Align.center);
        // build() renders the queued text and bitmap into one Bitmap; its size and dark-pixel
        // count are printed before it is sent with printBMPFastSync.
        Bitmap image = adv.build();
        System.out.println("image " + image.getWidth() + "x" + image.getHeight() + ", dark pixels " + darkPixels(image));
        printer.printBMPFastSync(image, Align.left);
        show("printBMPFastSync", terminal.printer.takeLines());

        section("Bitmap -> printer raster: BitMapHandle, BitMapHandler");
        // Each call returns a list of byte-array pieces. describe() prints how many pieces there
        // are, their total length and the first four bytes, so the default, centred, large and
        // offset conversions of the same QR can be compared.
        describe("createPrintBmp(default)", BitMapHandle.createPrintBmp(qr, PrinterManager.PRINT_BMP_MODE_DEFAULT));
        describe("createPrintBmp(centre)", BitMapHandle.createPrintBmp(qr, PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER));
        describe("createLargePrintBmp", BitMapHandle.createLargePrintBmp(qr, false));
        describe("createPrintBmp1(offset 64, 100x100)", BitMapHandle.createPrintBmp1(qr, 64, 100, 100));
        describe("BitMapHandler (as printBMPFast runs it, centred)", PrinterService.rowRaster(qr, 1));

        section("QR / barcode image: QRCodeEncoder");
        System.out.println("QR 200: " + qr.getWidth() + "x" + qr.getHeight() + ", dark pixels " + darkPixels(qr));
        // The first code's last digit is a valid EAN-13 check digit. The weighted sum of the first
        // twelve digits (weights 1,3,1,3,…) is 128, and (10 − 8) mod 10 = 2. The next line changes
        // that digit to 0.
        Bitmap ean = QRCodeEncoder.getCodeBmp("6901234567892", 300, 80, BarcodeFormat.EAN_13);
        System.out.println("EAN-13: " + ean.getWidth() + "x" + ean.getHeight() + ", bars in a row " + bars(ean));
        // getCodeBmp's result is joined straight into the string, so whatever it returns for the
        // bad check digit, including null, is printed as is.
        System.out.println("EAN-13 with a wrong check digit: " + QRCodeEncoder.getCodeBmp("6901234567890", 300, 80, BarcodeFormat.EAN_13));

        section("MAC request: GetMacCmd");
        GetMacCmd mac = new GetMacCmd();
        mac.setMode(GetMacCmd.MODE_DEFINE);
        // Key slot 3, with a 4-byte random and the data formatted with DATA_FORMAT_80; getCmd() is
        // printed before and after a Parcel round trip so the two hex strings can be compared.
        mac.setwKeyID((byte) 3);
        mac.setType(GetMacCmd.TYPE_X919);
        mac.setRandom(new byte[] { 0x11, 0x22, 0x33, 0x44 });
        mac.setData("ROOM8208".getBytes(GBK), GetMacCmd.DATA_FORMAT_80);
        System.out.println("getCmd: " + hex(mac.getCmd()));
        Parcel parcel = Parcel.obtain();
        mac.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data; it must go back to 0 before
        // createFromParcel, or reading would start past what was written.
        parcel.setDataPosition(0);
        System.out.println("after a parcel: " + hex(((GetMacCmd) GetMacCmd.CREATOR.createFromParcel(parcel)).getCmd()));
        // The parcel goes back to the pool here and is not touched again.
        parcel.recycle();

        section("Error code -> exception and text: DeviceErrorHandler");
        // The first code comes from a MagCardException and the second from a BarCodeException, so
        // the loop mixes SDK-made codes with plain literals.
        int code = new MagCardException(MagCardException.EXP_MAGCARD_SWIP_FAILED).getErrorCode();
        // %08X prints negative ints in two's complement, so -2 appears as FFFFFFFE and -5 as
        // FFFFFFFB. exceptionToCode is printed next to each so the code can be compared with the
        // one rebuilt from the exception.
        for (int c : new int[] { code, new BarCodeException((short) 7).getErrorCode(), -2, -5, 0x80070002 }) {
            try {
                DeviceErrorHandler.throwException(c);
                // Reached only when throwException returns for a code instead of throwing.
                System.out.println(c + ": no error");
            } catch (DeviceBaseException e) {
                System.out.println(String.format("%08X", c) + " -> " + e.getClass().getSimpleName() + " \"" + e.getErrorReason()
                        + "\", back to " + String.format("%08X", DeviceErrorHandler.exceptionToCode(e)));
            }
        }
        System.out.println("getErrorReson(-3): " + DeviceErrorHandler.getErrorReson(-3));

        section("Device driver: DeviceFactory");
        // The context is set before any device getter is called.
        DeviceFactory.setCtx(RuntimeEnvironment.getApplication());
        // Only the PIN pad lookup is wrapped in a try; the OLED lookup below is not.
        try {
            System.out.println("PIN pad: " + DeviceFactory.getPINPadDev());
        } catch (Exception e) {
            System.out.println("PIN pad: " + e.getClass().getSimpleName() + " (no driver on this device)");
        }
        System.out.println("OLED driver: " + DeviceFactory.getOledDev());

        section("IC card: ICCardUtil and IICCard");
        // The card answers reset with the given ATR bytes and holds a 10-byte binary file under id
        // 2FE2, which the SELECT and READ BINARY below address.
        TestCard sim = new TestCard(new byte[] { 0x3B, 0x16, (byte) 0x96, 0x41, 0x73, 0x74, 0x72, 0x69, 0x64 })
                .binary(0x2FE2, new byte[] { (byte) 0x98, 0x68, 0x00, 0x21, 0x43, 0x65, (byte) 0x87, 0x09, 0x21, (byte) 0xF3 });
        ICCardUtil util = new ICCardUtil();
        // Called before the card is inserted, so the empty-slot answer can be compared with the
        // ATR printed next.
        System.out.println("open() without a card: " + hex(util.open()));
        terminal.iccard.slot.insert(sim);
        System.out.println("open(): ATR " + hex(util.open()));
        // ISO 7816-4 layout: CLA 00, INS A4, P1 P2 00 00, Lc 2, then the file id 2F E2.
        System.out.println("SELECT 2FE2: " + hex(util.sendApdu(new byte[] { 0, (byte) 0xA4, 0, 0, 2, 0x2F, (byte) 0xE2 })));
        // P1 P2 give offset 0 and Le asks for 10 bytes, the full length of the file loaded into
        // the card above.
        System.out.println("READ BINARY: " + hex(util.sendApdu(new byte[] { 0, (byte) 0xB0, 0, 0, 10 })));
        // Closed before the same slot is used again through IICCard.
        util.close();
        IICCard card = IICCard$Stub.asInterface(new RemoteBinder(terminal.iccard));
        // String concatenation evaluates left to right, so state() is read once before reset() and
        // once after it, and halt() runs last.
        System.out.println("IICCard across processes: state " + card.state() + ", reset " + ret(card.reset()) + ", state " + card.state()
                + ", GET CHALLENGE " + ret(card.sendApdu(new byte[] { 0, (byte) 0x84, 0, 0, 8 })) + ", halt " + card.halt());

        section("PSAM: IPSAMCard");
        // The PSAM card holds a six-byte file under id 0016; the READ BINARY below asks for
        // exactly 6 bytes.
        terminal.psam.slot.insert(new TestCard(new byte[] { 0x3B, 0x6C, 0, 0 }).binary(0x0016, new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 }));
        IPSAMCard psam = IPSAMCard$Stub.asInterface(new RemoteBinder(terminal.psam));
        // setETU and setCLK run while the string is built, before the slot's etu and clk fields
        // are read, so those fields show the values just sent.
        System.out.println("setETU " + psam.setETU((byte) 0x20) + ", setCLK " + psam.setCLK((byte) 1) + " -> slot has ETU "
                + terminal.psam.etu + ", CLK " + terminal.psam.clk);
        System.out.println("reset: " + ret(psam.reset()));
        System.out.println("SELECT 0016: " + ret(psam.sendApdu(new byte[] { 0, (byte) 0xA4, 0, 0, 2, 0x00, 0x16 })));
        System.out.println("READ BINARY (terminal number): " + ret(psam.sendApdu(new byte[] { 0, (byte) 0xB0, 0, 0, 6 })));
        // A four-byte APDU with no Lc or Le, using an instruction the test card was given no
        // handler for.
        System.out.println("unknown INS: " + ret(psam.sendApdu(new byte[] { (byte) 0x80, (byte) 0xF8, 0, 0 })));

        section("Barcode scanner: IBarCode");
        IBarCode scanner = IBarCode$Stub.asInterface(new RemoteBinder(terminal.barcode));
        // A code is presented before the first scan, so that scan returns it; text() decodes its
        // data as GBK.
        terminal.barcode.present("6901234567892");
        System.out.println("scanBarCode: " + text(scanner.scanBarCode()));
        // Nothing is presented for the second scan; this thread cancels it 200 ms later, so
        // scanBarCode on the main thread returns with a cancel result.
        new Thread(() -> {
            sleep(200);
            try {
                scanner.cancelScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }).start();
        BinderRet cancelled = scanner.scanBarCode();
        // The result int is cast to short to build a BarCodeException, whose reason text is
        // printed next to the raw code.
        System.out.println("scan cancelled: " + cancelled.getResult() + " " + new BarCodeException((short) cancelled.getResult()).getErrorReason());

        section("OLED customer display: IOled");
        // Two GBK-encoded lines are sent in one call; screen() is then read back and joined with "
        // | ".
        IOled$Stub.asInterface(new RemoteBinder(terminal.oled)).show("合计".getBytes(GBK), "￥596.00".getBytes(GBK));
        System.out.println("display: " + String.join(" | ", terminal.oled.screen()));

        section("EMV: IEmvServer and its command sets");
        IEmvServer emv = IEmvServer$Stub.asInterface(new RemoteBinder(terminal.emv));
        // The app and kernel command sets are separate binders handed out by the EMV service, each
        // wrapped with its own Stub.asInterface.
        IICCardFinancialAppCmd app = IICCardFinancialAppCmd$Stub.asInterface(emv.getICCardFinancialAppCmd());
        IICCardFinancialKernelCmd kernel = IICCardFinancialKernelCmd$Stub.asInterface(emv.getICCardFinancialKernelCmd());
        byte[] aid = { (byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1 };
        // The AID parameter is sent as one TLV: tag 9F06, length 8, then the 8 AID bytes, 11 bytes
        // in all.
        app.updateAIDParams((byte) 1, concat(new byte[] { (byte) 0x9F, 0x06, 8 }, aid));
        System.out.println("aidParamRead: " + ret(app.aidParamRead(aid)));
        // The report stub is an anonymous subclass that overrides nothing, so any report the
        // service sends is not printed.
        System.out.println("checkCard: " + app.checkCard((byte) 1, (byte) 30, new IICCardAppMsgReport$Stub() {}));
        IICCardLoadToKernelRequstCmd$Stub.asInterface(emv.getICCardLoadToKernelRequstCmd()).amountByUser(new byte[] { 0, 0, 0, 0, 0x59, 0x60 });
        // Two TLVs packed back to back: 9C with length 1 and value 00, then 5F2A with length 2 and
        // value 0156.
        kernel.standardDebitAndCreditStartProcInf(new byte[] { (byte) 0x9C, 1, 0, 0x5F, 0x2A, 2, 0x01, 0x56 }, new IICCardKernelMsgReport$Stub() {});
        // The request is a bare list of tags with no lengths: 9F02, 9C and 5F2A, 5 bytes.
        System.out.println("readKernelData 9F02 9C 5F2A: " + ret(kernel.readKernelData(new byte[] { (byte) 0x9F, 2, (byte) 0x9C, 0x5F, 0x2A })));
        app.saveTxnLog(new byte[] { 1, 2, 3 });
        app.saveTxnLog(new byte[] { 4, 5 });
        // Two logs of 3 and 2 bytes are saved first, so the batch collected here covers both.
        System.out.println("collectBatchSent: " + ret(app.collectBatchSent()));
        System.out.println("service received: " + terminal.emv.received);

        section("Callbacks: IOnSwipedListener, IOnIDCardReadListener, IPinPadInputPinCallback");
        // Each override only prints, so the output shows which callback arrived and with what
        // data.
        IOnSwipedListener$Stub swiped = new IOnSwipedListener$Stub() {
            public void onSwipeSuccess(MagCardTrackData data) {
                System.out.println("app heard onSwipeSuccess, track 2 " + data.getTrack(2));
            }

            public void onSwipeCanceled() {
                System.out.println("app heard onSwipeCanceled");
            }

            public void onSwipeFailed(int code, String message) {
                System.out.println("app heard onSwipeFailed " + code + " " + message);
            }
        };
        // Only track 2 is given; tracks 1 and 3 are passed as null. Wrapping the local stub in
        // RemoteBinder before asInterface makes the call go through the binder wrapper rather than
        // a direct method call.
        IOnSwipedListener$Stub.asInterface(new RemoteBinder(swiped)).onSwipeSuccess(new MagCardTrackData(null, "6222020200112233445=2512", null));
        IOnSwipedListener$Stub.asInterface(new RemoteBinder(swiped)).onSwipeFailed(MagCardException.EXP_MAGCARD_SWIP_FAILED, "刷卡失败");
        IOnIDCardReadListener$Stub id = new IOnIDCardReadListener$Stub() {
            public void onFindIDCard(IDCardInfo info) {
                System.out.println("app heard onFindIDCard " + info.getName() + " " + info.getIdNumber());
            }

            public void onTimeout() {
                System.out.println("app heard onTimeout");
            }

            public void onError(int code) {
                System.out.println("app heard onError " + code);
            }
        };
        IOnIDCardReadListener$Stub.asInterface(new RemoteBinder(id)).onFindIDCard(new IDCardInfo("张三", "110101199003074518"));
        IPinPadInputPinCallback$Stub pin = new IPinPadInputPinCallback$Stub() {
            public void onReadingPinError(byte code, String message) {
                System.out.println("app heard onReadingPinError " + code + " " + message);
            }

            public void onReadPinCancel() {
                System.out.println("app heard onReadPinCancel");
            }

            public void onReadPinSuccess(byte[] pinBlock) {
                System.out.println("app heard onReadPinSuccess " + hex(pinBlock));
            }

            public void onReadPinTimeout() {
                System.out.println("app heard onReadPinTimeout");
            }
        };
        IPinPadInputPinCallback$Stub.asInterface(new RemoteBinder(pin)).onReadPinSuccess(new byte[] { 0x12, 0x34, 0x56, 0x78 });
        IPinPadInputPinCallback$Stub.asInterface(new RemoteBinder(pin)).onReadingPinError((byte) 5, "密码错误");
    }

    /**
     * Builds a listener tagged with the job name. Each of the three callbacks prints and counts
     * the latch down once, so whichever comes first releases await().
     */
    static PrinterManager.OnPrinterStateChangedListener listener(String job, CountDownLatch done) {
        return new PrinterManager.OnPrinterStateChangedListener() {
            public void onPrinterFailed(int code) {
                System.out.println(job + ": onPrinterFailed " + code);
                done.countDown();
            }

            public void onPrinterSuccess() {
                System.out.println(job + ": onPrinterSuccess");
                done.countDown();
            }

            public void onError(RemoteException exception) {
                System.out.println(job + ": onError " + exception);
                done.countDown();
            }
        };
    }

    /** waits for a listener, running what the printer posted to the main thread */
    static void await(CountDownLatch done) throws InterruptedException {
        // There is no overall timeout: if no callback ever counts down, this loop keeps idling the
        // main looper forever.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void section(String title) {
        System.out.println("\n== " + title);
    }

    /**
     * Lists whatever takeLines() returned, one line each, under a heading with the job name.
     */
    static void show(String what, List<String> lines) {
        System.out.println(what + " printed:");
        for (String line : lines) {
            System.out.println("  | " + line);
        }
    }

    /**
     * Every piece must be a byte[] or the cast throws, and an empty list makes get(0) throw.
     * Arrays.copyOf pads a short first piece with zeros, so a 2-byte piece 1D 76 prints as
     * 1D760000.
     */
    static void describe(String what, List<?> pieces) {
        int bytes = 0;
        for (Object piece : pieces) {
            bytes += ((byte[]) piece).length;
        }
        byte[] first = (byte[]) pieces.get(0);
        System.out.println(what + ": " + pieces.size() + " pieces, " + bytes + " bytes, first starts " + hex(java.util.Arrays.copyOf(first, 4)));
    }

    static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only the red channel is tested: a pixel with red 127 counts as dark and one with
                // red 128 does not.
                dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    /** black bars crossed along the middle row */
    static int bars(Bitmap bitmap) {
        // Scans the row at height / 2 (row 40 for an 80-pixel image) and counts light-to-dark
        // edges. Because black starts false, a bar touching x = 0 is counted too; the row white,
        // black, black, white, black gives 2.
        int bars = 0;
        boolean black = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean now = Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2)) < 128;
            bars += now && !black ? 1 : 0;
            black = now;
        }
        return bars;
    }

    static byte[] concat(byte[] a, byte[] b) {
        // copyOf makes the result a.length + b.length long with a already in place; arraycopy then
        // fills the tail with b. For example, 6 + 9 = 15 bytes.
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static String hex(byte[] data) {
        // Two upper-case hex digits per byte with no separator; {0x1B, 0x61} gives "1B61".
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    static String ret(BinderRet ret) {
        // The result code, followed by a space and the hex data only when data is non-null; result
        // 0 with data 90 00 prints "0 9000".
        return ret.getResult() + (ret.getData() == null ? "" : " " + hex(ret.getData()));
    }

    static String text(BinderRet ret) {
        // Unlike ret(), this does not check for null data; new String throws NullPointerException
        // if getData() returns null.
        return ret.getResult() + " " + new String(ret.getData(), GBK);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see the interruption after
            // the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
