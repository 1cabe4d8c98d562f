package cn.zelkova.lockprotocol;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Zelkova lock protocol's command base (vendor BLE lock SDK, not served by any registry). A frame is
 * HEAD, command, payload length, payload, and an XOR checksum of all bytes before it. The lock answers with a frame of
 * the same form whose command has bit 7 set and whose payload starts with the result code (0 = done).
 */
public abstract class LockComm {

    public static final byte HEAD = 0x5A;

    private final byte command;
    private final byte[] payload;

    protected LockComm(byte command, byte[] payload) {
        if (payload.length > 255) {
            throw new IllegalArgumentException("payload too long");
        }
        this.command = command;
        this.payload = payload;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] toFrame() {
        return frame(command, payload);
    }

    /** A frame of command and payload (the lock's answers are built the same way). */
    public static byte[] frame(byte command, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD);
        out.write(command);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        byte[] body = out.toByteArray();
        out.write(checksum(body, body.length));
        return out.toByteArray();
    }

    static byte checksum(byte[] bytes, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= bytes[i];
        }
        return sum;
    }

    /** The result code of the lock's answer to this command. */
    byte resultCodeOf(byte[] answer) {
        if (answer == null || answer.length < 5 || answer[0] != HEAD
                || answer[1] != (byte) (command | 0x80) || (answer[2] & 0xff) != answer.length - 4
                || answer[answer.length - 1] != checksum(answer, answer.length - 1)) {
            throw new IllegalStateException("malformed answer from the lock");
        }
        return answer[3];
    }

    abstract LockCommResponse parseResponse(byte[] answer);

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
