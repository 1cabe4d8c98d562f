package cn.zelkova.lockprotocol;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Zelkova lock protocol's BleLockConnector (vendor BLE lock SDK, not served by any registry): sends
 * a command frame to the lock with the given MAC and reads its answer. The radio link is the {@link Lock} attached
 * for that MAC (a test's lock, or a device stand-in), reached over the phone's Bluetooth; with Bluetooth off or no lock
 * attached the lock is out of reach and send throws, as a connection time-out does.
 */
public class BleLockConnector {

    /** A lock within radio range: answers one frame with one frame. */
    public interface Lock {
        byte[] exchange(byte[] frame) throws IOException;
    }

    private static final Map<String, Lock> IN_RANGE = new ConcurrentHashMap<>();

    private final String mac;
    private boolean connected;

    private BleLockConnector(String mac) {
        this.mac = mac;
    }

    /** Puts a lock in range under mac (null takes it away). */
    public static void attach(String mac, Lock lock) {
        if (lock == null) {
            IN_RANGE.remove(normalise(mac));
        } else {
            IN_RANGE.put(normalise(mac), lock);
        }
    }

    public static BleLockConnector create(Context context, String mac) {
        if (mac == null || mac.trim().isEmpty()) {
            throw new IllegalArgumentException("no lock address");
        }
        return new BleLockConnector(normalise(mac));
    }

    private static String normalise(String mac) {
        return mac.trim().toUpperCase(java.util.Locale.ROOT);
    }

    public LockCommResponse send(LockComm command) throws IOException {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Lock lock = IN_RANGE.get(mac);
        if (lock == null || bluetooth == null || !bluetooth.isEnabled()) {
            connected = false;
            throw new IOException("connect to lock " + mac + " timed out");
        }
        connected = true;
        return command.parseResponse(lock.exchange(command.toFrame()));
    }

    public void disconnect() {
        connected = false;
    }
}
