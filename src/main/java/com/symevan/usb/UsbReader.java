/*
 * Polls the device's IN endpoint on its own thread in 8-byte interrupt reads. It gathers hex
 * chunks until a read returns nothing, checks the joined frame, and passes the payload to
 * UsbHandler.onParseData. start() launches the thread, and stop() ends the loop and drops any
 * partial data.
 */
package com.symevan.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UsbReader implements Runnable {

	private UsbEndpoint epIn;
	private UsbDeviceConnection connection;
	private static String TAG = "UsbReader";

	private boolean running = false;
	private UsbHandler handler;

	private StringBuffer tmp = new StringBuffer();
	/**
	 * Hex chunks of the frame currently being read, two characters per byte; it is cleared after
	 * each frame and by stop().
	 */
	private List data = Collections.synchronizedList(new LinkedList());

	public UsbReader(UsbHandler handler,UsbEndpoint epIn,
			UsbDeviceConnection connection) {
		this.epIn = epIn;
		this.connection = connection;
		this.handler = handler;
	}

	/**
	 * 检查有效连接
	 */
	private boolean checkConnection() {
		return handler != null && epIn != null && connection != null;
	}

	/*
	 * 检查结果
	 */
	private boolean checkResult(String msg) {
		if (msg == null)
			return false;
		if (!msg.startsWith("25"))
			return false;
		// Splits the hex string into two-character byte tokens. Because reads come in 8-byte
		// chunks, there are at least 8 tokens. A frame is rejected when its third byte is ff or 32
		// and its fourth byte is 3f.
		String[] strArray = msg.replaceAll("..", "$0 ").split(" ");
		if (strArray[2].equalsIgnoreCase("ff")
				|| strArray[2].equalsIgnoreCase("32")) {
			if (strArray[3].equalsIgnoreCase("3f"))
				return false;
		}

		return true;
	}

	/**
	 * 是否是运行
	 */
	public boolean isRunning() {
		return this.running;
	}

	/*
	 * 开始运行
	 */
	@Override
	public void run() {
		byte[] cmdBuffer = new byte[8];

		int cnt = 0;
		int len = cmdBuffer.length;
		while (running) {
			if (this.checkConnection() != true)
				break;
			try {
				cnt = 0;
				// A 30 ms timeout ends a frame once the device stops sending. The whole 8-byte
				// buffer is converted whatever count was read.
				while ((cnt = connection.bulkTransfer(epIn, cmdBuffer, len, 30)) > 0) {
					data.add(StringUtils.convertBytesToHex(cmdBuffer));
					Thread.sleep(5);
				}
				if (data != null && !data.isEmpty() && data.size() > 0) {
					tmp.setLength(0);
					for (int i = 0; i < data.size(); i++) {
						tmp.append((String) data.get(i));
					}
					String str = tmp.toString().trim();
					Log.e(TAG, "str:" + str);
					if (checkResult(str)) {
						// The second byte gives the length. For example, "2505AABBCCDD..." has
						// length 5, so substring(4, 12) passes on "AABBCCDD", the four bytes after
						// the length byte.
						int cmd_szie = Integer.parseInt(str.substring(2, 4), 16);
						if (cmd_szie >= 1 && (cmd_szie + 1) * 2 <= str.length()) {
							str = str.substring(4, (cmd_szie + 1) * 2);
							handler.onParseData(str);
						} else {
							Log.d(TAG, "reader buffer:" + str);
						}
					} else {
						Log.d(TAG, "reader buffer:" + str);
					}
					data.clear();
				}
			} catch (Exception e) {
				Log.d(TAG, "reader error:" + e.toString());
				// On any error the flag is cleared, so the loop exits after the following sleep
				// and the thread ends.
				this.stop();
			}
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 开始读数据
	 */
	public void start() {
		this.running = true;
		// Each call starts a new thread on the same Runnable.
		new Thread(this).start();
	}

	/**
	 * 停止读数据
	 */
	public void stop() {
		this.running = false;
		if (this.data != null) {
			data.clear();
		}
	}

}
