/*
 * Drives a Bluetooth LE card reader. init sets up the adapter and BluetoothLeClass, registers the
 * callback objects and can start a timed scan, and connect opens a link by address.
 * handleServicesDiscovered then picks the reader's service, turns on notifications, and starts a
 * SerialWriter and a read-loop thread. Incoming hex chunks pass through handleReceivedData, which
 * rebuilds length-prefixed frames in the shared data/dataLen buffer and routes them to card
 * events, magnetic-stripe parsing, pin-pad events or listeners. Commands go out through
 * writeCipherCode, and getDataWithCipherCode waits on lastResponse with retries; the static
 * accessors let the helper callback classes reach private state.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.symevan.AppContext;
import com.symevan.ResponseCodes;
import com.symevan.ServiceDiscoverListenerImpl;
import com.symevan.DisconnectListenerImpl;
import com.symevan.DataAvailableListenerImpl;
import com.symevan.LeScanCallbackImpl;
import com.symevan.StopScanTask;
import com.symevan.DelayedStopScanTask;
import com.symevan.ReadLoopTask;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleHandler extends EMVHandler {

	private final static String TAG = "BleHandler";

	/**
	 * Primary reader service; when it is present, UUID_READ and UUID_WRITE are looked up inside it
	 * and the two fallback services are ignored.
	 */
	private final static String UUID_SERVICE = "11112233-4455-6677-8899-aabbccddeeff";
	
	/**
	 * Fallback services, used only when both are found: UUID_SERVICE_1 is searched for
	 * UUID_READ/UUID_WRITE and UUID_SERVICE_2 for UUID_READ_1/UUID_WRITE_1.
	 */
	private final static String UUID_SERVICE_1 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private final static String UUID_WRITE_1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private final static String UUID_READ_1 = "0000ffd1-0000-1000-8000-00805f9b34fb";
	private final static String UUID_SERVICE_2 = "0000ffd0-0000-1000-8000-00805f9b34fb";
	private final static String UUID_READ = "0000ffe2-0000-1000-8000-00805f9b34fb";
	private final static String UUID_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";

	/**
	 * Joined to itself to form the triple-DES key that parseMagData uses on MAGD-terminated
	 * frames.
	 */
	private final static String TRK_DEFAULT = "010031ff553faa78";

	private Context _context;
	private AppContext _app;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeClass mBLE;

	private BluetoothGattCharacteristic readCharacteristic = null;
	private BluetoothGattCharacteristic writeCharacteristic = null;

	private SerialWriter writer = null;
	private List blelisteners = new ArrayList();

	/**
	 * Extra attempts in getDataWithCipherCode beyond the first, so the default of 1 gives two
	 * tries.
	 */
	private int retryCount = 1;
	/**
	 * Seconds that getDataWithCipherCode polls for a reply on each attempt.
	 */
	private int timeout = 3;
	/**
	 * Latest frame given to onParseData, or null; getDataWithCipherCode clears it before each
	 * write and then polls it.
	 */
	private String lastResponse = null;

	private boolean connected = false;

	/**
	 * Hex characters of the frame being rebuilt by handleReceivedData; emptied after each
	 * complete, oversize or removal frame and on disconnect.
	 */
	private StringBuffer data = new StringBuffer();
	/**
	 * Expected frame length in hex characters, read from the header; -1 (any value <= 0) means the
	 * header has not been read yet.
	 */
	private int dataLen = -1;

	private String _pan = "";
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _exp = "";
	private String _magT = "3f4d414754";// MAGT
	private String _magE = "3f4d414745";// MAGE
	private String _magP = "3f4d414750";// MAGP
	private String _magD = "3f4d414744";// MAGD
	private String _magERR = "3f4d4147455252";// MAGERR
	private boolean _debug = false;
	private String _magAllData = "";
	private String mac = "";
	private boolean autoScan = true;

	private SharedPreferences _sp = null;
	private boolean _loadFlag = false;

	/**
	 * Set by cancelConnect, onStop and onDestroy, cleared once a connection or service discovery
	 * succeeds; other classes read it through isManual.
	 */
	private boolean _isManual = false;
	/**
	 * A frame equal to this, any 6-character frame that starts and ends with 23, or one ending in
	 * _enEnd goes only to onPinPad, not to the listeners.
	 */
	private String _clear = "23fe23";
	private String _enEnd = "3f50494e4b";

	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new ServiceDiscoverListenerImpl(
			this);

	private BluetoothLeClass.OnDisconnectListener mDisconnect = new DisconnectListenerImpl(
			this);

	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DataAvailableListenerImpl(
			this);

	public BleHandler(Context context) {
		super(context);
		_context = context;
		_sp = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		_app = new AppContext(_context, this);
	}

	// Scan period in milliseconds.
	private static final long SCAN_PERIOD = 1000 * 10;
	/**
	 * Uses the looper of the thread that creates this handler; the scan-stop tasks are posted to
	 * it.
	 */
	private Handler mHandler = new Handler();;
	private boolean mScanning;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new LeScanCallbackImpl(this);

	public static String getTag() {
		return TAG;
	}

	private void notifyCardDetected(CardDetected status) {
		Iterator iterator = blelisteners.iterator();

		while (iterator.hasNext()) {
			BleListener blelistener = (BleListener) iterator.next();
			blelistener.onCardDetected(status);
		}
	}

	/**
	 * Clears every track field first, so a frame with no known trailer leaves them empty. Then it
	 * branches on the trailer: MAGP and MAGD frames are converted to ASCII and split into tracks,
	 * while MAGE and MAGT frames only lose their trailer and keep the raw hex. A matched trailer
	 * ends with a SWIPED event, but an exception is only logged and skips that event.
	 */
	private void parseMagData(String data) {
		if (data == null) {
			return;
		}

		try {
			_track1 = "";
			_track2 = "";
			_track3 = "";
			_pan = "";
			_exp = "";
			if (data.endsWith(_magP)) {

				// Converts the whole hex string, trailer included, unlike the MAGD branch, which
				// cuts the trailer off first.
				String m = StringUtils.covertHexToASCII(data);

				// Track 1 runs from 'B' to the first '?', and the PAN lies between that 'B' and
				// the first '^'; for example "B1234^NAME^...?" gives PAN "1234".
				int i = m.indexOf("B");

				if (i >= 0) {
					int k = m.indexOf("?");
					int n = m.indexOf("^");
					_track1 = m.substring(i, k);
					_pan = m.substring(i + 1, n);

				}

				// Track 2 is taken from the first ';' only when that ';' does not start ';99'. It
				// ends at the next '?', and if no 'B' gave a PAN, the PAN is the text up to the
				// first '='.
				i = m.indexOf(";");
				int j = m.indexOf(";99");
				if (i >= 0 && i != j) {
					int k = m.indexOf("?", i);
					_track2 = m.substring(i + 1, k);
					if (_pan.equals("")) {
						k = m.indexOf("=");
						_pan = m.substring(i + 1, k);
					}
				}

				// Track 3 starts after the ';' of ';99', so it keeps the '99'; in this branch it
				// stops one character before the last '?'.
				if (j >= 0) {
					int k = m.lastIndexOf("?");
					_track3 = m.substring(j + 1, k - 1);
				}
				notifyCardDetected(CardDetected.SWIPED);

			} else if (data.endsWith(_magD)) {
				// Cuts at the first trailer before decrypting, so only the text in front of it
				// reaches decodeTripleDES.
				data = data.substring(0, data.indexOf(_magD));

				String clear = MessageDigestUtils.decodeTripleDES(data,
						TRK_DEFAULT + TRK_DEFAULT);
				String m = StringUtils.covertHexToASCII(clear);

				// Unlike the MAGP branch, keeps the whole decrypted ASCII for getMagAllData.
				_magAllData = m;

				int i = m.indexOf("B");
				if (i >= 0) {
					int k = m.indexOf("?");
					int n = m.indexOf("^");
					_track1 = m.substring(i, k);
					_pan = m.substring(i + 1, n);
				}

				i = m.indexOf(";");
				int j = m.indexOf(";99");
				if (i >= 0 && i != j) {
					int k = m.indexOf("?", i);
					_track2 = m.substring(i + 1, k);
					if (_pan.equals("")) {
						k = m.indexOf("=");
						_pan = m.substring(i + 1, k);
					}
				}

				// Here track 3 runs right up to the last '?', not one character short of it.
				if (j >= 0) {
					int k = m.lastIndexOf("?");
					_track3 = m.substring(j + 1, k);
				}

				notifyCardDetected(CardDetected.SWIPED);

			} else if (data.endsWith(_magE)) {
				// MAGE and MAGT frames are not split into tracks; the track fields stay empty from
				// the reset above.
				data = data.substring(0, data.indexOf(_magE));
				_magAllData = data;
				notifyCardDetected(CardDetected.SWIPED);

			} else if (data.endsWith(_magT)) {
				data = data.substring(0, data.indexOf(_magT));
				_magAllData = data;
				notifyCardDetected(CardDetected.SWIPED);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * With true, posts StopScanTask at once and DelayedStopScanTask after SCAN_PERIOD (10 000 ms),
	 * then starts the LE scan. With false, stops the scan and tells every listener that discovery
	 * has finished.
	 */
	private void scanLeDevices(boolean enable) {
		if (enable) {
			mHandler.post(new StopScanTask(this));
			mHandler.postDelayed(new DelayedStopScanTask(this), SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

			Iterator iterator = blelisteners.iterator();

			while (iterator.hasNext()) {
				BleListener blelistener = (BleListener) iterator.next();
				blelistener.onFinishedDiscovery();
			}
		}
	}

	/**
	 * Clearing the buffer stops a half-received frame from being joined to data from the next
	 * connection.
	 */
	public static void handleDisconnect(BleHandler bleHandler) {
		bleHandler.connected = false;
		bleHandler.data.setLength(0);
		bleHandler.dataLen = -1;
		Iterator iterator = bleHandler.blelisteners.iterator();
		while (iterator.hasNext()) {
			BleListener listener = (BleListener) iterator.next();
			listener.onDisconnect();
		}
	}

	/**
	 * Sets the connected state to true whatever the connected argument holds.
	 */
	public static void notifyConnected(BleHandler bleHandler, boolean connected) {
		bleHandler.setConnected(true);
	}

	/**
	 * With false, only records the state and notifies no one; with true, also clears _isManual and
	 * calls onConnected on each listener.
	 */
	private void setConnected(boolean connected) {
		this.connected = connected;

		if (!connected) {
			return;
		}

		_isManual = false;

		Iterator iterator = blelisteners.iterator();
		while (iterator.hasNext()) {
			BleListener blelistener = (BleListener) iterator.next();
			blelistener.onConnected();
		}
	}

	public void addBleListener(BleListener blelistener) {
		blelisteners.add(blelistener);
	}

	/**
	 * Needs init to have created mBLE. Stops a running scan (listeners get onFinishedDiscovery)
	 * and marks the disconnect as manual before dropping the link.
	 */
	public void cancelConnect() {

		if (mScanning == true) {
			scanLeDevices(false);
		}
		_isManual = true;
		mBLE.disconnect();
	}

	/**
	 * Exceptions from stopping the writer or closing BluetoothLeClass are swallowed, so both
	 * references are still cleared; connect and reConnect need init again afterwards.
	 */
	public synchronized void close() {

		try {
			if (writer != null) {
				writer.stop();
			}
		} catch (Exception e) {
		}

		writer = null;

		try {
			if (mBLE != null) {
				mBLE.close();
			}
		} catch (Exception e) {
		}

		mBLE = null;
	}

	public synchronized void connect(BluetoothDevice bluetoothDevice) {
		connect(bluetoothDevice.getAddress());
	}

	/**
	 * Stops a running scan directly, without the onFinishedDiscovery callback that
	 * scanLeDevices(false) sends, and keeps the address for reConnect.
	 */
	public synchronized void connect(String mac) {
		if (mac == null) {
			Log.e(TAG, "mac address is null...");
			return;
		}

		if (mScanning == true) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}

		this.mac = mac;

		mBLE.connect(mac);
	}

	@Override
	public String getDataWithCipherCode(String cipherCode) {
		// retryCount extra tries plus the first; for example, retryCount 1 and timeout 3 allow two
		// writes, each followed by up to 3000 ms of polling in 20 ms steps.
		int count = retryCount + 1;

		while (count > 0) {

			// Checked on each attempt, so a disconnect during retries returns null at once.
			if (!isConnected()) {
				return null;
			}

			try {
				Thread.sleep(50L);
			} catch (InterruptedException e1) {
			}

			int i = 0;
			// Cleared before writing so that only a reply arriving after this command ends the
			// wait.
			lastResponse = null;

			writeCipherCode(cipherCode);

			while ((lastResponse == null) && (i < timeout * 1000)) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException e) {
				}

				i += 20;
			}

			// No reply in time, or one of the three error codes, uses up an attempt; when none are
			// left, the last value (null or the error code) is returned.
			if (lastResponse == null) {
				count--;
				continue;
			}

			if ((lastResponse.equalsIgnoreCase(ResponseCodes.ERROR_CODE_1))
					|| (lastResponse
							.equalsIgnoreCase(ResponseCodes.ERROR_CODE_2))
					|| (lastResponse
							.equalsIgnoreCase(ResponseCodes.ERROR_CODE_3))) {
				count--;
				continue;
			}
			return lastResponse;
		}

		return lastResponse;
	}

	/**
	 * Returns _exp if it is set, else the four characters after the first '=' in track 2, e.g.
	 * "1234=2512101" gives "2512"; null when track 2 is empty or has no '='.
	 */
	public String getMagExpDate() {
		if (!_exp.equals("")) {
			return _exp;
		}
		int i;
		if (!_track2.equals("")) {
			if ((_track2 != null) && (_track2.contains("="))) {
				i = _track2.indexOf("=");
				return _track2.substring(i + 1, i + 5);
			}
			return null;
		}
		return null;
	}

	public String getMagPan() {
		return _pan;
	}

	public String getMagAllData() {
		return _magAllData;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public String getTrack1Data() {
		return _track1;
	}

	public String getTrack2Data() {
		return _track2;
	}

	public String getTrack3Data() {
		return _track3;
	}

	/**
	 * Must run before scanning or connecting, since it creates mBluetoothAdapter and mBLE. Returns
	 * UNSUPPORTED without BLE or an adapter, INITFAIL when BluetoothLeClass fails to start, and
	 * SUCCESS otherwise.
	 */
	public BleInitStatus init() {

		// 是否支持BLE
		if (!_context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.d(TAG, "BLE is not supported...");
			return BleInitStatus.UNSUPPORTED;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to BluetoothAdapter through BluetoothManager
		BluetoothManager bluetoothManager = (BluetoothManager) _context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 是否支持蓝牙
		if (mBluetoothAdapter == null) {
			Log.d(TAG, "Bluetooth not supported...");
			return BleInitStatus.UNSUPPORTED;
		}

		// 是否启动蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			// enable() only asks for Bluetooth to be turned on; init carries on without waiting
			// for it.
			mBluetoothAdapter.enable();
		}

		// bluetooth low energy
		mBLE = new BluetoothLeClass(_context);
		if (!mBLE.initialize()) {
			Log.e(TAG, "Unable to initialize Bluetooth...");
			return BleInitStatus.INITFAIL;
		}

		// Callbacks are registered before the optional scan starts, so discovery and data events
		// have a target.
		mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
		mBLE.setOnDataAvailableListener(mOnDataAvailable);
		mBLE.setOnDisconnectListener(mDisconnect);

		if (autoScan == true) {
			scanLeDevices(true);
		}

		_loadFlag = _sp.getBoolean("hasLoad", false);

		return BleInitStatus.SUCCESS;
	}

	public boolean isAutoScan() {
		return autoScan;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isDebug() {
		return _debug;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	@Override
	public void onDestroy() {
		_isManual = true;
		close();
	}

	@Override
	public void onParseData(String data) {
		// Set before routing, so getDataWithCipherCode also sees pin-pad frames and the null sent
		// for an oversize frame.
		lastResponse = data;

		if ((data != null) && (((data.startsWith("23")) && (data.endsWith("23"))
				&& (data.length() == 6))
				|| (data.equals(_clear)) || (data.endsWith(_enEnd)))) {
			onPinPad(new PinPadEvent(data));

			return;
		}

		Iterator iterator = blelisteners.iterator();
		while (iterator.hasNext()) {
			BleListener blelistener = (BleListener) iterator.next();
			blelistener.onParseData(data);
		}
	}

	public void onPinPad(PinPadEvent pinPadEvent) {
		Iterator iterator = blelisteners.iterator();

		while (true) {
			if (!iterator.hasNext()) {
				return;
			}
			BleListener blelistener = (BleListener) iterator.next();

			blelistener.onPinPad(pinPadEvent);
		}
	}

	/**
	 * Closes BluetoothLeClass but, unlike close, keeps the writer and the mBLE reference.
	 */
	public void onStop() {
		_isManual = true;
		mBLE.close();
	}

	/**
	 * Does nothing until connect has stored an address.
	 */
	public synchronized void reConnect() {
		if (mac.equals("")) {
			return;
		}

		Log.d(TAG, "call reConnect");

		mBLE.connect(mac);
	}

	public void removeBleListener(BleListener blelistener) {
		blelisteners.remove(blelistener);
	}

	public void scanDevice() {
		scanLeDevices(true);
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	@Override
	public void setDebug(boolean debug) {
		_debug = debug;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Always clears the scanning flag; the scanning argument is not read.
	 */
	public static void clearScanning(BleHandler bleHandler, boolean scanning) {
		bleHandler.mScanning = false;
	}

	public static BluetoothLeClass getBluetoothLe(BleHandler bleHandler) {
		return bleHandler.mBLE;
	}

	/**
	 * Needs UUID_SERVICE or both fallback services. Without them, or when no read and write
	 * characteristic is found, it records the disconnected state. On success it creates the
	 * SerialWriter, starts a ReadLoopTask thread and stops any scan; this method never sets the
	 * connected flag to true.
	 */
	public static void handleServicesDiscovered(BleHandler bleHandler, List gattServices, BluetoothGatt gatt) {
		bleHandler._isManual = false;

		if (gattServices == null || gattServices.size() <= 0) {
			Log.e(TAG, "gattServices is null...");
			bleHandler.setConnected(false);
			return;
		}

		BluetoothGattService service = null;
		BluetoothGattService service1 = null;
		BluetoothGattService service2 = null;

		Iterator iterator = gattServices.iterator();
		while (iterator.hasNext()) {
			BluetoothGattService gattService = (BluetoothGattService) iterator.next();
			String uuid = gattService.getUuid().toString();
			Log.d(TAG, "service UUID:" + uuid);
			if (uuid.equalsIgnoreCase(UUID_SERVICE_1)) {
				service1 = gattService;
			}
			if (uuid.equalsIgnoreCase(UUID_SERVICE_2)) {
				service2 = gattService;
			}
			if (uuid.equalsIgnoreCase(UUID_SERVICE)) {
				service = gattService;
			}
		}

		// 需要主服务，或同时存在两个备用服务
		if (service == null && (service1 == null || service2 == null)) {
			Log.d(TAG, "do not find available service...");
			bleHandler.setConnected(false);
			return;
		}

		if (service != null) {
			bleHandler.findCharacteristics(gatt, service, UUID_READ, UUID_WRITE);
		} else {
			// Both searches write to the same two fields, so a match in service2 replaces one
			// found in service1.
			bleHandler.findCharacteristics(gatt, service1, UUID_READ, UUID_WRITE);
			bleHandler.findCharacteristics(gatt, service2, UUID_READ_1, UUID_WRITE_1);
		}

		if (bleHandler.readCharacteristic != null
				&& bleHandler.writeCharacteristic != null) {
			bleHandler.writer = new SerialWriter(bleHandler.mBLE,
					bleHandler.writeCharacteristic);
			new Thread(new ReadLoopTask(bleHandler)).start();
			if (bleHandler.mScanning) {
				bleHandler.scanLeDevices(false);
			}
			return;
		}

		Log.d(TAG, "do not find available readCharacteristic or writeCharacteristic");
		bleHandler.setConnected(false);
	}

	/**
	 * Matches characteristic UUIDs case-sensitively, while services are compared ignoring case.
	 * For the read characteristic it turns on notifications and writes ENABLE_NOTIFICATION_VALUE
	 * to its first descriptor, so that characteristic needs at least one descriptor.
	 */
	private void findCharacteristics(BluetoothGatt gatt, BluetoothGattService service,
			String readUuid, String writeUuid) {
		Iterator iterator = service.getCharacteristics().iterator();
		while (iterator.hasNext()) {
			BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) iterator.next();
			String uuid = characteristic.getUuid().toString();
			Log.d(TAG, "chars UUID:" + uuid);
			if (uuid.equals(readUuid)) {
				readCharacteristic = characteristic;
				Log.e(TAG, "find available readCharacteristic...");

				// 开启读特征的通知
				gatt.setCharacteristicNotification(readCharacteristic, true);
				BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptors().get(0);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				continue;
			}
			if (uuid.equals(writeUuid)) {
				writeCharacteristic = characteristic;
				Log.e(TAG, "find available writeCharacteristic...");
			}
		}
	}

	/**
	 * Rebuilds frames sent as hex chunks. A frame opens with 25, and the next byte gives its
	 * length in bytes; if that byte is ff, the third byte is added and the header grows to three
	 * bytes. For example, "2503363f" gives dataLen 3*2 = 6 and is complete at 8 characters (6 = 8
	 * - 2), while "25ff05..." gives (255+5)*2 = 520 and is complete at 524.
	 */
	public static void handleReceivedData(BleHandler bleHandler, String s) {
		// A chunk ending in the first removal pattern, or equal to the second, skips framing: it
		// sends REMOVED, drops the buffer and cancels a running inherited operation.
		if (!s.endsWith("2503ff3f2503373f") && !s.equals("2503373f2503ff3f")) {
			// A chunk is kept only if it starts a new frame (begins with 25 while the buffer is
			// empty) or continues a buffer that began with 25; anything else is logged and
			// dropped.
			if (((!s.startsWith("25")) || (bleHandler.data.length() != 0))
					&& ((bleHandler.data.length() <= 0) || (!bleHandler.data
					.toString().startsWith("25")))) {
				Log.e(TAG, "无效数据:" + s);
			} else {
				bleHandler.data.append(s);

				// The header is read once four hex characters are buffered; for an ff length, the
				// extension byte at characters 4 to 6 must already be buffered at that point.
				if ((bleHandler.dataLen <= 0) && (bleHandler.data.length() >= 4)) {
					bleHandler.dataLen = Integer.parseInt(bleHandler.data
							.substring(2, 4), 16);

					if (bleHandler.dataLen == 255) {
						bleHandler.dataLen += Integer.parseInt(
								bleHandler.data.substring(4, 6), 16);
					}

					// 字节数转换为十六进制字符数
					bleHandler.dataLen *= 2;
				}

				// A short frame is complete. The payload after the 4-character header goes to
				// stripe parsing and then onParseData, except insertion, removal and MAGERR
				// frames, which only raise card events.
				if ((bleHandler.dataLen > 0) && (bleHandler.dataLen < 510)
						&& (bleHandler.dataLen == bleHandler.data.length() - 2)) {
					if (bleHandler.data.toString().equals("2503363f")) {
						// 检测到卡插入
						try {
							// Blocks the thread that delivers data for 500 ms before reporting the
							// insertion.
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CardDetected status = CardDetected.INSERTED;
						bleHandler.notifyCardDetected(status);
					} else if (bleHandler.data.toString().equals("2503373f")) {
						// 检测到卡拔出
						CardDetected status = CardDetected.REMOVED;
						bleHandler.notifyCardDetected(status);
					} else if (!bleHandler.data.toString().endsWith(
							bleHandler._magERR)) {
						bleHandler.parseMagData(bleHandler.data
								.substring(4));
						bleHandler.onParseData(bleHandler.data.substring(4));
					} else {
						CardDetected status = CardDetected.MAGERR;
						bleHandler.notifyCardDetected(status);
					}

					bleHandler.data.setLength(0);
					bleHandler.dataLen = -1;
				} else if ((bleHandler.dataLen > 0)
						&& (bleHandler.dataLen >= 510)
						&& (bleHandler.dataLen == bleHandler.data.length() - 4)) {

					// A long frame is complete; its payload starts after the 6-character header.
					bleHandler.parseMagData(bleHandler.data.substring(6));
					bleHandler.onParseData(bleHandler.data.substring(6));
					bleHandler.data.setLength(0);
					bleHandler.dataLen = -1;
				} else if ((bleHandler.dataLen > 0)
						&& (bleHandler.dataLen < 510)
						&& (bleHandler.data.length() - 2 > bleHandler.dataLen)) {
					// More data than the header announced: the frame is dropped and listeners
					// receive null.
					bleHandler.onParseData(null);
					bleHandler.data.setLength(0);
					bleHandler.dataLen = -1;
				} else if ((bleHandler.dataLen > 0)
						&& (bleHandler.dataLen >= 510)
						&& (bleHandler.data.length() - 4 > bleHandler.dataLen)) {
					bleHandler.onParseData(null);
					bleHandler.data.setLength(0);
					bleHandler.dataLen = -1;
				}
			}
		} else {
			bleHandler
					.notifyCardDetected(CardDetected.REMOVED);

			bleHandler.data.setLength(0);
			bleHandler.dataLen = -1;

			if (bleHandler.isRunning()) {
				bleHandler.cancel();
			}

		}

	}

	public static BluetoothAdapter getBluetoothAdapter(BleHandler bleHandler) {
		return bleHandler.mBluetoothAdapter;
	}

	public static BluetoothAdapter.LeScanCallback getLeScanCallback(BleHandler bleHandler) {
		return bleHandler.mLeScanCallback;
	}

	public static List getListeners(BleHandler bleHandler) {
		return bleHandler.blelisteners;
	}

	public static boolean isScanning(BleHandler bleHandler) {
		return bleHandler.mScanning;
	}

	public static boolean isManual(BleHandler bleHandler) {
		return bleHandler._isManual;
	}

	public static boolean hasLoaded(BleHandler bleHandler) {
		return bleHandler._loadFlag;
	}

	/**
	 * Saves hasLoad = true synchronously with commit; the in-memory _loadFlag keeps its value
	 * until the next init.
	 */
	public static void saveLoadFlag(BleHandler bleHandler) {
		SharedPreferences.Editor editor = bleHandler._sp.edit();
		editor.putBoolean("hasLoad", true);
		editor.commit();
	}

	public static AppContext getApp(BleHandler bleHandler) {
		return bleHandler._app;
	}

	/**
	 * Frames a command before sending: removes spaces, XORs every byte into one check byte, writes
	 * it as two hex digits and puts 02 in front. For example, "01 02" gives 0x01^0x02 = 3, so
	 * "02010203" is sent. Expects an even number of hex digits and does nothing while disconnected
	 * or before a writer exists.
	 */
	@Override
	public void writeCipherCode(String cipherCode) {
		if (!isConnected()) {
			return;
		}

		if (null == writer) {
			return;
		}

		String code = cipherCode.replaceAll(" ", "");
		int length = code.length();

		int i = 0;
		for (int k = 0; k < length; k += 2) {
			if (k == 0)
				i = Integer.parseInt(code.substring(k, k + 2), 16);
			else {
				i ^= Integer.parseInt(code.substring(k, k + 2), 16);
			}

		}

		String checkLRC = Integer.toHexString(i);
		// toHexString gives one digit for values below 16, including 0, so a leading zero keeps
		// the check byte two characters wide.
		if (checkLRC.length() != 1) {
			code = "02" + code + checkLRC;
		} else {

			code = "02" + code + "0" + checkLRC;
		}

		writer.send(code);
	}
}
