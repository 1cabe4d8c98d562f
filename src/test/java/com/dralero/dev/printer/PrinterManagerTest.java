/*
 * Drives PrinterManager against the terminal from DraleroTerminal.install(), whose printer records
 * each printed line as text with its active formats in brackets, so each test compares takeLines
 * with the expected lines. The tests cover formatted text, raw ESC/POS bytes, bitmaps, long jobs
 * split into packs, paper state and print-service failures, through both blocking calls and
 * listener callbacks. Native graphics mode lets Bitmap hold real pixels for the image test.
 */
package com.dralero.dev.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.error.PrinterException;
import com.dralero.dev.printer.PrinterDataParams.Align;
import com.dralero.terminal.PrinterService;

import device.DraleroTerminal;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterManagerTest {
    private DraleroTerminal terminal;
    private PrinterManager printer;

    @Before
    public void setUp() {
        // A terminal is installed for each test, so lines and paper state from one test never
        // reach the next.
        terminal = DraleroTerminal.install();
        printer = PrinterManager.getManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void printsTextReceiptWithItsFormats() throws Exception {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        PrinterDataParams title = new PrinterDataParams();
        title.setAlign(Align.center);
        title.setDoubleWidth(true);
        title.setUnderLine(true);
        builder.addLn("收据", title);
        // Text added without a line end joins the next addLn, and the printed line carries the
        // right alignment given with that call.
        builder.add("房费 ", true);
        builder.addLn("298.00", false, Align.right);
        PrinterDataParams small = new PrinterDataParams();
        small.setSmallSize(true);
        builder.addLn("谢谢", small);
        printer.printSync(builder);
        assertEquals(Arrays.asList("[center underline double-width] 收据", "[right] 房费 298.00", "[small] 谢谢"),
                terminal.printer.takeLines());
    }

    @Test
    public void smallTextStaysSmallUnderEveryPrintMode() throws Exception {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        PrinterDataParams small = new PrinterDataParams();
        small.setSmallSize(true);
        builder.addLn("小", small);
        // The same params object is changed after its first use, and the first line must still
        // print as small only, so each addLn has to keep the formats it had when called.
        small.setDoubleWidth(true);
        builder.addLn("宽", small);
        printer.printSync(builder);
        assertEquals(Arrays.asList("[small] 小", "[double-width small] 宽"), terminal.printer.takeLines());
    }

    @Test
    public void longReceiptGoesOutInPacksWithNothingLostOrRepeated() throws Exception {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            lines.add("第" + i + "行 ........................");
            builder.addLn(lines.get(i));
        }
        // More than twice MAX_PRINT_PACK bytes forces at least three packs, so a middle pack and
        // the last one are both checked for lost or repeated lines.
        assertTrue(builder.build().length > 2 * PrinterManager.MAX_PRINT_PACK);
        CountDownLatch done = new CountDownLatch(1);
        printer.print(builder, listener(done));
        // The listener counts down only on success, so a failure shows up as this wait timing out.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(lines, terminal.printer.takeLines());
    }

    @Test
    public void printsRawBytes() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // 1B 61 02 is the ESC/POS command for right justification, and the text after it is
        // encoded in GBK.
        printer.print(concat(new byte[] { 0x1B, 0x61, 0x02 }, "END\n".getBytes(Charset.forName("GBK"))), listener(done));
        // Idling the main looper between 10 ms waits lets a success posted to the main thread
        // reach the listener.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("[right] END"), terminal.printer.takeLines());
    }

    @Test
    public void printsBitmaps() throws Exception {
        Bitmap square = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        printer.printBMPSync(square);
        printer.printBMPFastSync(square, Align.right);
        // A 16 x 16 black square gives 256 dots; the fast path with right alignment widens the
        // image to 384 dots while keeping the same 256 black dots.
        assertEquals(Arrays.asList("[image 16x16, 256 dots]", "[image 384x16, 256 dots]"), terminal.printer.takeLines());
    }

    @Test
    public void reportsStateAndFailsWithoutPaper() throws Exception {
        assertEquals(PrinterService.STATE_READY, printer.getState());
        terminal.printer.setPaper(false);
        assertEquals(PrinterService.STATE_NO_PAPER, printer.getState());
        try {
            // The blocking call reports the no-paper state as the exception's error id, and
            // nothing is printed.
            printer.printSync("x\n".getBytes());
            fail();
        } catch (PrinterException e) {
            assertEquals(PrinterService.STATE_NO_PAPER, e.getErrorId());
        }
        assertEquals(0, terminal.printer.takeLines().size());
    }

    @Test
    public void printFailsWhenTheServiceErrsOrCannotBeReached() throws Exception {
        // The real service is kept so the finally block can put it back for later tests.
        IPrinter service = ReflectionHelpers.getField(printer, "mService");
        try {
            // First failure: the service accepts the job and reports onError from another thread.
            ReflectionHelpers.setField(printer, "mService", new PrinterService() {
                @Override
                public void print(byte[] data, IPrinterStateChangedListener listener) {
                    new Thread(() -> {
                        try {
                            listener.onError(new RemoteException("print head fault"));
                        } catch (RemoteException e) {
                            throw new AssertionError(e);
                        }
                    }).start();
                }
            });
            // Both failures reach the listener as onPrinterFailed with code -1.
            assertEquals(-1, failureCode());
            // A binder proxy whose every transaction throws DeadObjectException acts as a service
            // process that has died.
            ReflectionHelpers.setField(printer, "mService", IPrinter.Stub.asInterface(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    throw new DeadObjectException();
                }
            }));
            assertEquals(-1, failureCode());
        } finally {
            ReflectionHelpers.setField(printer, "mService", service);
        }
    }

    /** prints a line with print(builder, listener) and gives the code it failed with */
    private int failureCode() throws InterruptedException {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        builder.addLn("x");
        // Starts at 0, so a print that succeeds returns 0 rather than -1.
        final int[] code = { 0 };
        CountDownLatch done = new CountDownLatch(1);
        printer.print(builder, new PrinterManager.OnPrinterStateChangedListener() {
            public void onPrinterFailed(int failure) {
                code[0] = failure;
                done.countDown();
            }

            public void onPrinterSuccess() {
                done.countDown();
            }

            // onError does not count down, so a failure reported only here ends in the five-second
            // timeout.
            public void onError(RemoteException exception) {
            }
        });
        assertTrue("print never ended", done.await(5, TimeUnit.SECONDS));
        return code[0];
    }

    /**
     * Opens the latch on success only; failures and errors are ignored, so callers see them as a
     * timeout.
     */
    private static PrinterManager.OnPrinterStateChangedListener listener(CountDownLatch done) {
        return new PrinterManager.OnPrinterStateChangedListener() {
            public void onPrinterFailed(int code) {
            }

            public void onPrinterSuccess() {
                done.countDown();
            }

            public void onError(RemoteException exception) {
            }
        };
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
