/*
 * Drives a USB card-reader device for the EMV layer: it finds the device with vendor 0x0801 and
 * product 0x0005, claims its first interface, and talks to it over a pair of interrupt endpoints.
 * connect() must run first; it sets the connected flag, opens the device and starts a UsbReader
 * thread. That thread calls onParseData, which either reports card insert or remove events or
 * stores the reply that getDataWithCipherCode is polling for. Commands go out through
 * writeCipherCode, which frames and checksums them, and then sendHexCommand, which splits them
 * into 8-byte transfers. USB attach and detach broadcasts are registered in the constructor, and
 * registered listeners are told of each state change.
 */
package com.symevan.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.ResponseCodes;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.UsbDeviceReceiver;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbHandler extends EMVHandler {
    private static String        logTag           = "UsbHandler";

    private Context              context;
    private UsbDeviceReceiver    receiver;
    private UsbManager           usbManager;
    private UsbDevice            device;
    private UsbReader            reader;
    private UsbInterface         uintf;
    private UsbEndpoint          epIn;
    private UsbEndpoint          epOut;
    private UsbDeviceConnection  connection;

    /**
     * Raw list of SwipeListener objects; each notification loop casts it and walks it in insertion
     * order, and nothing synchronizes it.
     */
    private List                 listeners        = new ArrayList();

    /**
     * Extra attempts after the first in getDataWithCipherCode, so the default gives three attempts
     * in all.
     */
    private int                  retryCount       = 2;
    /**
     * Milliseconds, used both as the bulk write timeout and as the longest wait for a reply in
     * each attempt.
     */
    private int                  timeout          = 3000;
    /**
     * 0 while no interface is claimed; openUsbDevice sets it to 1 only once both endpoints are
     * found, and close() puts it back to 0.
     */
    private int                  ifaceState       = 0;

    /**
     * Serves as the connected flag behind isConnected() and isPowerOn(); fireConnected sets it and
     * fireDisconnected clears it.
     */
    private boolean              swiped           = false;
    /**
     * Filled from the reader thread in onParseData and polled in getDataWithCipherCode; null means
     * no reply has arrived yet.
     */
    private String               lastResponse     = null;
    private boolean              autoConn         = false;

    public UsbHandler(Context context) {
        super(context);
        this.context = context;
        this.initReceiver();
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 接收USB设备发送过来的数据
     */
    @Override
    public void onParseData(String data) {
        // Card insert and remove notices are told apart by prefix and never touch lastResponse, so
        // they cannot be mistaken for a command reply. Any other data, null included, is stored as
        // the reply.
        if (data != null && (data.startsWith(ResponseCodes.IC_INSERTED) || data.startsWith(ResponseCodes.IC_REMOVED))) { // IC卡插入或移开的数据
            SwipeEvent event = null;

            if (data.startsWith(ResponseCodes.IC_INSERTED)) {
                event = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, data);
            } else {
                event = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, data);
            }
            // 等待200毫秒
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            for (SwipeListener listener : (List<SwipeListener>) listeners) {
                listener.onICDetected(event);
            }
        } else {
            lastResponse = data;
            for (SwipeListener listener : (List<SwipeListener>) listeners) {
                listener.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
            }
        }
    }

    public void initReceiver() {
        // Called from the constructor, so every instance listens for attach and detach broadcasts
        // until unregisterReceiver runs.
        this.receiver = new UsbDeviceReceiver(this, (byte) 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        this.context.registerReceiver(this.receiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        // Any exception, such as unregistering a receiver that is no longer registered, is logged
        // and swallowed, so repeated calls do not throw.
        try {
            this.context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is dropped before the USB resources are released, and the parent is torn
        // down last.
        this.unregisterReceiver();
        this.close();
        super.onDestroy();
    }

    @Override
    public boolean isConnected() {
        return this.swiped;
    }

    @Override
    public boolean isPowerOn() {
        return this.isConnected();
    }

    public boolean isAutoConn() {
        return autoConn;
    }

    public void setAutoConn(boolean autoConn) {
        this.autoConn = autoConn;
    }

    @Override
    public void addSwipeListener(SwipeListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeSwipeListener(SwipeListener listener) {
        this.listeners.remove(listener);
    }

    public synchronized void close() {
        // The interface is released only if it was claimed and the connection is still open,
        // because the connection is closed further down.
        if (ifaceState > 0 && connection != null) {
            connection.releaseInterface(uintf);
            ifaceState = 0;
        }
        if (device != null) {
            // Clearing device lets the next connect() scan for the device again instead of
            // returning USB_HAS_CONNECTED.
            device = null;
        }
        if (reader != null) {
            reader.stop();
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * 初始化 USB设备
     */
    public synchronized int connect() {
        /*
         * 已经连接上
         */
        if (this.device != null) {
            // A non-null device means an earlier connect() found the device and was not closed
            // afterwards.
            Log.d(logTag, "usb device has been connected");
            return USBConstants.USB_HAS_CONNECTED;
        }
        /*
         * USB未连接设备
         */
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if (this.usbManager == null) {
            Log.d(logTag, "get usb service failure");
            return USBConstants.USB_GET_SERVICE_FAIL;
        }

        HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
        UsbDevice tmpDdevice = null;
        UsbDevice findDdevice = null;
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        if (deviceList.size() <= 0) {
            Log.d(logTag, "do not find any usb device");
            return USBConstants.USB_NO_USB_DEVICE;
        }

        // Every device is checked; if several match, the last one in the iteration wins, and the
        // others are only logged.
        while (deviceIterator.hasNext()) {
            tmpDdevice = deviceIterator.next();
            if (tmpDdevice.getVendorId() == 0x0801 && tmpDdevice.getProductId() == 0x0005) {
                findDdevice = tmpDdevice;
                Log.d(logTag, "find vendor=0x0801, productId=0x0005");
            } else {
                Log.d(logTag, String.format("VendorId:%d,ProductId:%d", tmpDdevice.getVendorId(), tmpDdevice.getProductId()));
            }
        }
        if (findDdevice == null) {
            Log.d(logTag, "not find vendor=0x0801, productId=0x0005");
            return USBConstants.USB_NOT_FIND_DEVICE;
        }
        this.device = findDdevice;
        // This must come before openUsbDevice, because that method refuses to open unless
        // isConnected(), that is swiped, is already true.
        this.fireConnected();
        if (ifaceState <= 0) {
            int ret = openUsbDevice();
            // Any specific error code from openUsbDevice, such as a missing permission, becomes
            // USB_STATUS_ERR here after close() has released whatever was opened.
            if (ret != USBConstants.USB_STATUS_OK) {
                this.close();
                return USBConstants.USB_STATUS_ERR;
            }
            return ret;
        }
        return USBConstants.USB_STATUS_OK;
    }

    private int openUsbDevice() {
        int intfCnt = 0;
        int epCnt = 0;

        if (!this.isConnected()) {
            Log.d(logTag, "pls insert usb device");
            return USBConstants.USB_DEVICE_DISCONN;
        }

        Log.d(logTag, "open usb device...");
        try {
            // Returns early without asking for permission; the permission has to be granted
            // elsewhere before connect() can succeed.
            if (!this.usbManager.hasPermission(device)) {
                Log.d(logTag, "usb no permission");
                return USBConstants.USB_NO_PERMISSION;
            }
            connection = this.usbManager.openDevice(device);
            if (connection == null) {
                Log.d(logTag, "usbManager.openDevice error");
                return USBConstants.USB_DEVICE_OPENERR;
            }
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }

        intfCnt = this.device.getInterfaceCount();
        Log.d(logTag, "usbManager.openDevice ,Interface Count=" + intfCnt);
        uintf = this.device.getInterface(0);
        if (uintf == null) {
            Log.d(logTag, "getInterface(0) error");
            return USBConstants.USB_OPEN_INTERERR;
        }
        // The second argument forces a kernel driver off the interface so this connection can use
        // it.
        connection.claimInterface(uintf, true);

        epCnt = uintf.getEndpointCount();
        // Among several endpoints of the same type and direction, the last one in the loop is
        // kept.
        if (intfCnt > 0) {
            for (int i = 0; i < epCnt; i++) {
                UsbEndpoint ep = uintf.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                    Log.d(logTag, "get EndPoint epOut");
                }
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    epIn = ep;
                    Log.d(logTag, "get EndPoint epIn");
                }
            }
        } else {
            Log.d(logTag, "getEndpointCount() < 1");
            return USBConstants.USB_NO_ENDPOINT;
        }
        // Both directions are required: epOut for writeCipherCode and epIn for the reader thread.
        if (epIn == null || epOut == null) {
            Log.d(logTag, "epIn or epOut is null");
            return USBConstants.USB_POINT_NULL;
        } else {
            ifaceState = 1;
        }

        this.onStarted();
        // The reader shares this connection; close() stops it before closing the connection.
        reader = new UsbReader(this, epIn, connection);
        reader.start();
        return USBConstants.USB_STATUS_OK;
    }

    private void sendHexCommand(String cmd) {
        StringBuffer buffer = new StringBuffer(cmd);
        // Pads with "00" to a multiple of 16 hex characters, that is 8 bytes. For example, 10
        // characters give 16 - 10 = 6, so three "00" are added, making 16 characters, one 8-byte
        // transfer.
        if (buffer.length() % 16 != 0) {
            int itemplen = 16 - buffer.length() % 16;
            for (int j = 0; j < (itemplen / 2); j++) {
                buffer.append("00");
            }
        }
        byte[] cmdBuffer = StringUtils.convertHexToBytes(buffer.toString());
        byte[] temp = new byte[8];
        int itemCount = cmdBuffer.length / 8;
        int cnt = 0;
        int k = 0;

        for (int i = 0; i < itemCount; i++) {
            k = i * 8;
            System.arraycopy(cmdBuffer, k, temp, 0, temp.length);
            // A failed chunk is only logged; the remaining chunks are still sent.
            cnt = connection.bulkTransfer(epOut, temp, temp.length, timeout);
            if (cnt < 0) {
                Log.d(logTag, "cmd send error,cnt =" + cnt + ",i=" + i);
            }
        }
    }

    @Override
    public void writeCipherCode(String cipherCode) {
        // Returns silently when not connected or not opened, so the caller only notices through a
        // missing reply.
        if (!this.isConnected()) {
            return;
        }
        if (epOut == null || connection == null) {
            return;
        }
        cipherCode = cipherCode.replaceAll(" ", "");
        int cipherLen = cipherCode.length();
        int xor = 0;
        int temp = 0;

        // The checksum is the XOR of all bytes. For example, "1020" gives 0x10 ^ 0x20 = 0x30, and
        // the frame sent is "02102030".
        for (int i = 0; i < cipherLen; i += 2) {
            if (i == 0) {
                xor = Integer.parseInt(cipherCode.substring(i, i + 2), 16);
            } else {
                temp = Integer.parseInt(cipherCode.substring(i, i + 2), 16);
                xor = xor ^ temp;
            }
        }

        String command = null;
        // toHexString drops the leading zero, so a one-digit checksum is padded to two. An empty
        // code gives xor 0 and the frame "0200".
        if (Integer.toHexString(xor).length() != 1) {
            command = "02" + cipherCode + Integer.toHexString(xor);
            this.sendHexCommand(command);
        } else {
            command = "02" + cipherCode + "0" + Integer.toHexString(xor);
            this.sendHexCommand(command);
        }
    }

    private void fireConnected() {
        // Repeated calls do nothing while the flag is already set, so listeners hear of a
        // connection only once until fireDisconnected clears it.
        if (this.swiped) {
            return;
        }
        this.swiped = true;
        SwipeEvent event = null;
        for (SwipeListener listener : (List<SwipeListener>) listeners) {
            event = new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!");
            listener.onConnected(event);
        }
    }

    public void onStarted() {
        SwipeEvent event = null;
        for (SwipeListener listener : (List<SwipeListener>) listeners) {
            event = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, "Device is started!");
            listener.onStarted(event);
        }
    }

    public void onStopped() {
        SwipeEvent event = null;
        for (SwipeListener listener : (List<SwipeListener>) listeners) {
            event = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, "Device is stopped!");
            listener.onStopped(event);
        }
    }

    /**
     * Static helpers here and below give outside code access to private state; this one clears the
     * flag, notifies listeners and then releases the USB resources.
     */
    public static void fireDisconnected(UsbHandler usbHandler) {
        usbHandler.swiped = false;
        SwipeEvent event = null;
        for (SwipeListener listener : (List<SwipeListener>) usbHandler.listeners) {
            event = new SwipeEvent(usbHandler, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!");
            listener.onDisconnected(event);
        }
        usbHandler.close();
    }

    /**
     * 发送命令并等待响应，失败时重试
     */
    @Override
    public String getDataWithCipherCode(String command) {
        int sleepd = 0;
        // With the default retryCount of 2, this makes three attempts, each waiting up to timeout
        // ms in 100 ms steps.
        int max = retryCount + 1;
        while (max > 0) {
            sleepd = 0;
            if (!this.isConnected()) {
                Log.d(logTag, "device is not conntect!");
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }
            // Cleared before sending so that only a reply to this command ends the wait.
            this.lastResponse = null;
            this.writeCipherCode(command);
            while (lastResponse == null && sleepd < timeout) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                sleepd += 100;
            }
            if (lastResponse != null) {
                // A FAILED, ERROR or INVALID reply counts as a failed attempt and triggers a
                // retry. If every attempt fails, the last reply, either such a code or null, is
                // returned.
                if (!lastResponse.equalsIgnoreCase(ResponseCodes.FAILED) && !lastResponse.equalsIgnoreCase(ResponseCodes.ERROR) && !lastResponse.equalsIgnoreCase(ResponseCodes.INVALID)) {
                    return lastResponse;
                }
            }
            max--;
        }
        return lastResponse;
    }

    public static String getLogTag() {
        return logTag;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public static boolean getConnected(UsbHandler usbHandler) {
        return usbHandler.swiped;
    }

    public static void dispatchConnected(UsbHandler usbHandler) {
        usbHandler.fireConnected();
    }

    public static int getInterfaceState(UsbHandler usbHandler) {
        return usbHandler.ifaceState;
    }

}
