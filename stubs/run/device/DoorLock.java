package device;

import cn.zelkova.lockprotocol.BleLockConnector;
import cn.zelkova.lockprotocol.LockComm;
import cn.zelkova.lockprotocol.LockCommOpen;
import cn.zelkova.lockprotocol.LockCommSyncTime;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for a Zelkova smart door lock within Bluetooth range (the device behind {@link BleLockConnector}): it
 * holds the 16-byte key the lock service issued for it and its own clock. An open (0x01) or set-clock (0x05) frame
 * whose remote password is that key is carried out and answered with result 0; another key is refused with 2, a
 * frame that does not add up with 1.
 */
public class DoorLock implements BleLockConnector.Lock {

  public static final byte DONE = 0, BAD_FRAME = 1, REFUSED = 2;

  private final String mac;
  private final byte[] key;
  private int opened;
  private LocalDateTime clock;

  public DoorLock(String mac, String base64Key) {
    this.mac = mac;
    this.key = Base64.getDecoder().decode(base64Key);
  }

  /** puts this lock in range of the phone */
  public DoorLock attach() {
    BleLockConnector.attach(mac, this);
    return this;
  }

  public int timesOpened() {
    return opened;
  }

  /** the time last set by a set-clock command, or null */
  public LocalDateTime clock() {
    return clock;
  }

  @Override
  public byte[] exchange(byte[] frame) {
    byte command = frame.length > 1 ? frame[1] : 0;
    byte[] payload = frame.length > 3 ? Arrays.copyOfRange(frame, 3, Math.min(frame.length - 1, 3 + (frame[2] & 0xff))) : new byte[0];
    byte code;
    if (!Arrays.equals(frame, LockComm.frame(command, payload))) {
      code = BAD_FRAME;
    } else if (command == LockCommOpen.COMMAND && payload.length > 16) {
      code = check(Arrays.copyOfRange(payload, 16, payload.length));
      if (code == DONE) {
        opened++;
        System.out.println("[lock] " + mac + " opened");
      }
    } else if (command == LockCommSyncTime.COMMAND && payload.length > 6) {
      code = check(Arrays.copyOfRange(payload, 6, payload.length));
      if (code == DONE) {
        clock = LocalDateTime.of(2000 + (payload[0] & 0xff), payload[1], payload[2], payload[3], payload[4], payload[5]);
        System.out.println("[lock] " + mac + " clock set to " + clock);
      }
    } else {
      code = BAD_FRAME;
    }
    if (code == REFUSED) {
      System.out.println("[lock] " + mac + " refused a wrong key");
    }
    return LockComm.frame((byte) (command | 0x80), new byte[] {code});
  }

  private byte check(byte[] remotePassword) {
    return Arrays.equals(remotePassword, key) ? DONE : REFUSED;
  }
}
