package com.dralero.terminal;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.printer.IPrinterStateChangedListener;
import com.dralero.mid.util.BitMapHandle;
import com.dralero.mid.util.BitMapHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the terminal's 384-dot thermal printer and its service (IPrinter). Jobs are printed one
 * after the other on the printer's own thread and the listener is then told how it went. What comes out
 * is kept as lines: each text line decoded from the job's ESC/POS commands and GBK text, with its
 * alignment and font, and each raster image (GS * or GS , … GS /) as its size and number of black dots.
 * Bitmaps are made into raster commands as the terminal does: printBMP with BitMapHandle, printBMPFast
 * with BitMapHandler. Without paper a job waits up to the waiting timeout for paper, then fails.
 */
public class PrinterService extends IPrinter.Stub {
    public static final int STATE_READY = 0;
    public static final int STATE_PRINTING = 1;
    public static final int STATE_NO_PAPER = 2;
    /** failure code of a job whose data ends inside a command */
    public static final int ERROR_BAD_DATA = 3;

    private final ExecutorService mHead = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "printer");
        thread.setDaemon(true);
        return thread;
    });
    private final List<String> mPaper = new ArrayList<>();
    private final ByteArrayOutputStream mText = new ByteArrayOutputStream();
    private boolean mPaperIn = true;
    private int mJobs;
    private int mTimeout;
    private int mAlign;
    private int mMode;
    private boolean mSmall;
    private int[] mImage;

    public synchronized int getPrintState() {
        return !mPaperIn ? STATE_NO_PAPER : mJobs > 0 ? STATE_PRINTING : STATE_READY;
    }

    public synchronized void setWaitingTimeout(int timeout) {
        mTimeout = timeout;
    }

    public synchronized void setPaper(boolean in) {
        mPaperIn = in;
        notifyAll();
    }

    /** Tears off the paper printed so far. */
    public synchronized List<String> takeLines() {
        List<String> lines = new ArrayList<>(mPaper);
        mPaper.clear();
        return lines;
    }

    public void print(byte[] data, IPrinterStateChangedListener listener) {
        job(listener, () -> feed(data));
    }

    public void printBMP(Bitmap bitmap, int mode, IPrinterStateChangedListener listener) {
        job(listener, () -> {
            for (Object piece : BitMapHandle.createPrintBmp(bitmap, mode)) {
                feed((byte[]) piece);
            }
        });
    }

    public void printBMPFast(Bitmap bitmap, int align, IPrinterStateChangedListener listener) {
        job(listener, () -> {
            for (byte[] piece : rowRaster(bitmap, align)) {
                feed(piece);
            }
        });
    }

    /** The row raster commands (GS , … GS /) of a bitmap, as BitMapHandler makes them for printBMPFast. */
    public static List<byte[]> rowRaster(Bitmap bitmap, int align) {
        BitMapHandler handler = new BitMapHandler();
        handler.setBitmapResouce(bitmap);
        handler.setAlign(align);
        handler.setNewInterface();
        handler.process();
        List<byte[]> pieces = new ArrayList<>();
        while (handler.hasNext()) {
            byte[] piece = handler.next();
            if (piece != null) {
                pieces.add(piece);
            }
        }
        return pieces;
    }

    private synchronized void job(IPrinterStateChangedListener listener, Runnable work) {
        mJobs++;
        mHead.execute(() -> {
            int error = waitForPaper() ? 0 : STATE_NO_PAPER;
            try {
                if (error == 0) {
                    work.run();
                }
            } catch (RuntimeException e) {
                error = ERROR_BAD_DATA;
            }
            synchronized (this) {
                mJobs--;
            }
            try {
                if (error == 0) {
                    listener.onPrinterSuccess();
                } else {
                    listener.onPrinterFailed(error);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    private synchronized boolean waitForPaper() {
        long end = System.currentTimeMillis() + mTimeout;
        try {
            for (long left = mTimeout; !mPaperIn && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mPaperIn;
    }

    private synchronized void feed(byte[] d) {
        int i = 0;
        while (i < d.length) {
            int b = d[i] & 0xFF;
            if (b == 0x1B) {
                // ESC a n (align), ESC ! n (print mode, bit 0 the font), ESC E n (bold), ESC - n (underline), ESC M n (font);
                // ESC SP n and ESC 3 n (spacing) only move dots
                int n = d[i + 2] & 0xFF;
                switch (d[i + 1]) {
                case 'a':
                    mAlign = n;
                    break;
                case '!':
                    mMode = n;
                    mSmall = (n & 0x01) != 0;
                    break;
                case 'E':
                    mMode = n != 0 ? mMode | 0x08 : mMode & ~0x08;
                    break;
                case '-':
                    mMode = n != 0 ? mMode | 0x80 : mMode & ~0x80;
                    break;
                case 'M':
                    mSmall = n == 1;
                    break;
                default:
                }
                i += 3;
            } else if (b == 0x1D && (d[i + 1] == '*' || d[i + 1] == ',')) {
                // GS * nL nH: nL*8 columns of nH bytes; GS , nL nH: nH*8 rows of nL bytes
                int nL = d[i + 2] & 0xFF;
                int nH = d[i + 3] & 0xFF;
                int end = i + 4 + nL * nH * 8;
                int dots = 0;
                for (int j = i + 4; j < end; j++) {
                    dots += Integer.bitCount(d[j] & 0xFF);
                }
                image(nL * 8, nH * 8, dots);
                i = end;
            } else if (b == 0x1D || b == 0x1F) {
                // GS L nL nH (left margin), GS / n (end of raster), US ) n (density)
                i += b == 0x1D && d[i + 1] == 'L' ? 4 : 3;
            } else if (b == '\n') {
                line();
                i++;
            } else {
                mText.write(b);
                i++;
            }
        }
        if (i > d.length) {
            throw new IllegalArgumentException("data ends inside a command");
        }
    }

    private void line() {
        StringBuilder style = new StringBuilder();
        String[] names = { "", " center", " right" };
        style.append(mAlign < names.length ? names[mAlign] : "");
        style.append((mMode & 0x08) != 0 ? " bold" : "").append((mMode & 0x80) != 0 ? " underline" : "");
        style.append((mMode & 0x20) != 0 ? " double-width" : "").append((mMode & 0x10) != 0 ? " double-height" : "");
        style.append(mSmall ? " small" : "");
        String text = new String(mText.toByteArray(), Charset.forName("GBK"));
        mText.reset();
        mPaper.add(style.length() == 0 ? text : "[" + style.substring(1) + "] " + text);
        mImage = null;
    }

    /** an image right under an image of the same width is its next piece */
    private void image(int width, int height, int dots) {
        if (mImage != null && mImage[0] == width) {
            mPaper.remove(mPaper.size() - 1);
            height += mImage[1];
            dots += mImage[2];
        }
        mImage = new int[] { width, height, dots };
        mPaper.add("[image " + width + "x" + height + ", " + dots + " dots]");
    }
}
