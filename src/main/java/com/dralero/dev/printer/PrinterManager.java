/*
 * Wraps a remote printer service for an app: onServiceStart turns the received binder into an
 * IPrinter, and every print or state call goes through that IPrinter. Asynchronous calls hand the
 * caller's listener to the service wrapped in PrinterStateProxy, which posts each callback to the
 * main thread. Synchronous calls hold syncObject, reset errorId, pass the shared mListener and
 * wait. mListener's callbacks store a result code in errorId and wake the waiter, which then
 * throws PrinterException if the code is not 0. Builder output is sent through printSync in slices
 * of whole packs up to MAX_PRINT_PACK bytes.
 */
package com.dralero.dev.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.printer.PrinterDataParams.Align;
import com.dralero.dev.util.ByteArrayUtil;

import java.util.List;

@DeviceName(bName = "dralero_device_printer", sName = "DevicePrinterService")
public class PrinterManager extends AbstractDeviceManager{
    /**
     * Single shared instance handed out by getManager; it stays null if the constructor threw.
     */
    private static PrinterManager mInstance;

    private IPrinter mService;

    /**
     * Byte limit for one slice that printSync(PrinterDataBuilder) sends; it never cuts a pack to
     * meet it.
     */
    public static final int MAX_PRINT_PACK = 1800; // 外部程序打印的单个数据包的最大长度

    private PrinterManager(Context context) throws Exception {
        super(context);
    }

    /**
     * Creates the manager on first use; if the constructor throws, the stack trace is printed and
     * null is returned.
     */
    public static PrinterManager getManager(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            try {
                mInstance = new PrinterManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    /**
     * 获取当前打印机的状态
     *
     * @return 打印机当前状态，远程调用失败时返回 -1
     */
    public int getState() {
        // Returns -1 on RemoteException, so -1 cannot be told apart from a state value the service
        // might report.
        try {
            return mService.getPrintState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onServiceStart(IBinder srvBinder) {
        // mService is set only here, so every method that uses it depends on this having run
        // first.
        mService = IPrinter.Stub.asInterface(srvBinder);
    }

    /**
     * 使用打印指令构造器的打印方法 使用方法：PrinterDataBuilder builder = new PrinterDataBuilder();
     * builder.addLn("测试"); PrinterManager.getManager(context).print(builder,
     * mListener);
     *
     * @param builder
     *            PrinterDataBuilder实例对象
     * @param listener
     *            打印状态监听器
     */
    public void print(PrinterDataBuilder builder, OnPrinterStateChangedListener listener) {
        // Runs the blocking printSync on a new thread. The listener is therefore called on that
        // worker thread, not on the main thread as with the proxied calls.
        new Thread() {
            public void run() {
                try {
                    printSync(builder);
                    if (listener != null) {
                        listener.onPrinterSuccess();
                    }
                } catch (DeviceBaseException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // errorId is the shared field that printSync left behind, -1 after a
                        // RemoteException or the service's failure code.
                        listener.onPrinterFailed(errorId);
                    }
                }
            };
        }.start();
    }

    @Deprecated
    public void print(byte[] data, OnPrinterStateChangedListener listener) {
        try {
            // Sends the whole array in one call with no pack slicing. Results reach the listener
            // on the main thread through PrinterStateProxy.
            mService.print(data, new PrinterStateProxy(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印图片（默认模式）
     *
     * @param bitmap
     *            图片位图对象
     * @param listener
     *            打印状态监听
     */
    public void printBMP(Bitmap bitmap, OnPrinterStateChangedListener listener) {
        printBMP(bitmap, PRINT_BMP_MODE_DEFAULT, listener);
    }

    /**
     * 打印图片
     *
     * @param bitmap
     *            位图图片
     * @param mode
     *            打印模式
     * @param listener
     *            打印状态监听
     */
    public void printBMP(Bitmap bitmap, int mode, OnPrinterStateChangedListener listener) {
        try {
            // Returns at once; a RemoteException is only printed, so the listener hears nothing in
            // that case.
            mService.printBMP(bitmap, mode, new PrinterStateProxy(listener));
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * Mode values passed unchanged to the service's printBMP and printBMPFast.
     */
    public static final int PRINT_BMP_MODE_DEFAULT = 0;
    public static final int PRINT_BMP_MODE_AUTO = 1;
    public static final int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
    public static final int PRINT_BMP_MODE_AUTO_CENTER = 3;


    /**
     * 打印图片小票
     *
     * @param bitmap
     *            图片位图对象
     * @param listener
     *            打印状态监听
     */
    public void printBMPFast(Bitmap bitmap, OnPrinterStateChangedListener listener) {
        printBMPFast(bitmap, Align.left, listener);
    }

    /**
     * 打印图片小票
     *
     * @param bitmap
     *            图片位图对象
     * @param align
     *            对齐方式
     * @param listener
     *            打印状态监听
     */
    public void printBMPFast(Bitmap bitmap, Align align, OnPrinterStateChangedListener listener) {
        int mode;
        // Maps center to PRINT_BMP_MODE_AUTO (1), right to PRINT_BMP_MODE_DEFAULT_CENTER (2) and
        // every other value to PRINT_BMP_MODE_DEFAULT (0); a null align throws
        // NullPointerException.
        switch(align) {
            case center:
                mode = PRINT_BMP_MODE_AUTO;
                break;

            case right:
                mode = PRINT_BMP_MODE_DEFAULT_CENTER;
                break;

            default:
                mode = PRINT_BMP_MODE_DEFAULT;
        }

        try {
            mService.printBMPFast(bitmap, mode, new PrinterStateProxy(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so PrinterStateProxy delivers callbacks on the main thread
     * whatever thread the service calls back on.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lock and monitor shared by the synchronous print methods and mListener's callbacks.
     */
    Object syncObject = new Object();

    /**
     * 同步打印图片小票
     *
     * @param bitmap
     *            图片位图对象
     */
    public void printBMPFastSync(Bitmap bitmap) throws DeviceBaseException {
        printBMPFastSync(bitmap, Align.left);
    }

    /**
     * 同步打印图片小票
     *
     * @param bitmap
     *            图片位图对象
     * @param align
     *            对齐方式
     */
    public void printBMPFastSync(Bitmap bitmap, Align align) throws DeviceBaseException {

        int mode;
        switch(align) {
            case center:
                mode = PRINT_BMP_MODE_AUTO;
                break;

            case right:
                mode = PRINT_BMP_MODE_DEFAULT_CENTER;
                break;

            default:
                mode = PRINT_BMP_MODE_DEFAULT;
        }

        try {
            synchronized (syncObject) {
                // Reset before the call, because a success callback leaves errorId untouched and 0
                // has to mean success.
                errorId = 0;

                // Because the lock is held until wait() releases it, a callback that arrives early
                // blocks on syncObject and cannot notify before the wait starts.
                mService.printBMPFast(bitmap, mode, mListener);

                try {
                    // An interrupt ends the wait, and the method goes on to the errorId check with
                    // whatever value it holds.
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {
            // A failed remote call is reported as PrinterException with code -1, the same code
            // onError sets.
            e.printStackTrace();
            errorId = -1;
            throw new PrinterException(errorId);
        }
    }

    /**
     * 同步打印图片（默认模式）
     *
     * @param bitmap
     *            图片位图对象
     * @throws PrinterException
     *             打印机异常
     */
    public void printBMPSync(Bitmap bitmap) throws DeviceBaseException {
        printBMPSync(bitmap, PRINT_BMP_MODE_DEFAULT);
    }

    /**
     * 同步打印图片
     *
     * @param bitmap
     *            图片位图对象
     * @param mode
     *            打印模式
     * @throws PrinterException
     *             打印机异常
     */
    public void printBMPSync(Bitmap bitmap, int mode) throws DeviceBaseException {
        try {
            synchronized (syncObject) {
                errorId = 0;

                // Same lock, wait and check sequence as printBMPFastSync, but calls the service's
                // printBMP with the given mode.
                mService.printBMP(bitmap, mode, mListener);
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            errorId = -1;
            throw new PrinterException(errorId);
        }
    }

    /**
     * 同步打印方式
     *
     * @param builder
     *            打印数据构造器
     * @throws PrinterException
     *             打印机异常
     */
    public void printSync(PrinterDataBuilder builder)
            throws DeviceBaseException {
        // Groups consecutive packs into slices of at most MAX_PRINT_PACK bytes and sends each
        // slice with the blocking printSync(byte[]), stopping at the first PrinterException. For
        // example, packs of 1000, 700 and 500 bytes give 1000 + 700 = 1700, and adding 500 would
        // reach 2200, so 1700 bytes from offset 0 are sent and a new slice starts with 500. The
        // final 500 bytes are sent after the loop.
        List packLens = builder.getPackLens();
        byte[] data = builder.build();
        int offset = 0;
        int len = 0;
        // 按包长累加，超过单包上限时先发送已累积的数据
        for (int i = 0; i < packLens.size(); i++) {
            if (len + (Integer) packLens.get(i) > MAX_PRINT_PACK) {
                printSync(ByteArrayUtil.subArray(data, offset, len));
                offset += len;
                // The pack that overflowed starts the next slice, so a pack is never split across
                // two slices.
                len = (Integer) packLens.get(i);
            } else {
                len += (Integer) packLens.get(i);
            }
        }
        // Sends what is left after the loop; an empty builder sends nothing.
        if (len > 0) {
            printSync(ByteArrayUtil.subArray(data, offset, len));
        }
    }

    @Deprecated
    public void printSync(byte[] data) throws DeviceBaseException {
        try {
            synchronized (syncObject) {
                errorId = 0;

                // Used by printSync(PrinterDataBuilder) for each slice, so the deprecation does
                // not stop its use here.
                mService.print(data, mListener);
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (errorId != 0) {
                    throw new PrinterException(errorId);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            errorId = -1;
            throw new PrinterException(errorId);
        }
    }

    /**
     * Adapts a caller's listener to the service callback type by posting each event to mHandler. A
     * null listener makes every callback a no-op.
     */
    private class PrinterStateProxy extends IPrinterStateChangedListener.Stub {
        OnPrinterStateChangedListener listener;

        public PrinterStateProxy(OnPrinterStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(RemoteException exception) throws RemoteException {
            final RemoteException busErr = exception;
            if (listener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onError(busErr);
                    }
                });
            }
        }

        @Override
        public void onPrinterFailed(final int i) throws RemoteException {
            if (listener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onPrinterFailed(i);
                    }
                });
            }
        }

        @Override
        public void onPrinterSuccess() throws RemoteException {
            if (listener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onPrinterSuccess();
                    }
                });
            }
        }
    }

    /**
     * Result of the latest synchronous call: 0 for success, -1 for a remote error, otherwise the
     * service's failure code cut to a short.
     */
    short errorId = 0;
    /**
     * Shared by every synchronous call; each callback takes syncObject's lock, updates errorId and
     * wakes the waiting thread.
     */
    private IPrinterStateChangedListener mListener = new IPrinterStateChangedListener.Stub() {

        @Override
        public void onError(RemoteException exception) throws RemoteException {
            synchronized (syncObject) {
                errorId = -1;
                syncObject.notifyAll();
            }
        }

        @Override
        public void onPrinterFailed(int i) throws RemoteException {
            synchronized (syncObject) {
                // The int code is narrowed to short, so values beyond the short range wrap; 70000
                // becomes 4464.
                errorId = (short) i;
                syncObject.notifyAll();
            }
        }

        @Override
        public void onPrinterSuccess() throws RemoteException {
            synchronized (syncObject) {
                // Leaves errorId at the 0 set before the call, so the waiter returns normally.
                syncObject.notifyAll();
            }
        }
    };

    /**
     * 设置打印阻塞超时时间
     *
     * @param t
     *            阻塞超时时间
     */
    public void setWaitingTimeout(int t) {
        try {
            // Forwards the value to the service unchanged; a RemoteException is only printed.
            mService.setWaitingTimeout(t);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for asynchronous printing. Through PrinterStateProxy they run on the main thread;
     * through print(PrinterDataBuilder, ...) they run on its worker thread.
     */
    public interface OnPrinterStateChangedListener {
        void onPrinterFailed(int code);

        void onPrinterSuccess();

        abstract void onError(RemoteException exception);

    }
}
