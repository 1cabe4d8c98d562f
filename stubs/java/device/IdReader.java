package device;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for an ID-card reader (Bluetooth, USB or any link) with an RF field for ID cards and a contact slot
 * for SIM cards. It speaks the reader frame protocol: 55 AA, length (little-endian, data + 2), command,
 * parameter / status, data, XOR check. Commands: 28 serial number (10 ASCII characters), 26 version, F4 battery
 * (volts, float little-endian), 11 / 13 / 12 slot card on / off / APDU, 90 open the ID card (its serial), 91 end
 * it, A0-A7 a card command from the decode server. Status 0 done, 1 no card, 2 slot card not powered, FF unknown.
 */
public class IdReader {
    public final String serial;
    public final float volts;
    private IdCard idCard;
    private IsoCard slotCard;
    private boolean slotPowered;

    public IdReader(String serial, float volts) {
        this.serial = serial;
        this.volts = volts;
    }

    /** An ID card enters (or, with null, leaves) the field. */
    public synchronized IdReader put(IdCard card) {
        idCard = card;
        return this;
    }

    /** A SIM card goes into (or, with null, out of) the slot. */
    public synchronized IdReader insert(IsoCard card) {
        slotCard = card;
        slotPowered = false;
        return this;
    }

    public synchronized byte[] answer(int cmd, byte[] data) {
        switch (cmd) {
            case 0x28:
                return frame(cmd, 0, serial.getBytes(StandardCharsets.US_ASCII));
            case 0x26:
                return frame(cmd, 0, "SR-ID-READER 2.3".getBytes(StandardCharsets.US_ASCII));
            case 0xF4:
                return frame(cmd, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(volts).array());
            case 0x11:
                if (slotCard == null)
                    return frame(cmd, 1, null);
                slotCard.reset();
                slotPowered = true;
                return frame(cmd, 0, slotCard.getAtr());
            case 0x13:
                slotPowered = false;
                return frame(cmd, 0, null);
            case 0x12:
                return slotCard == null ? frame(cmd, 1, null)
                        : slotPowered ? frame(cmd, 0, slotCard.process(data)) : frame(cmd, 2, null);
            case 0x90:
                return idCard == null ? frame(cmd, 1, null) : frame(cmd, 0, idCard.process(new byte[]{0, 0x36, 0, 0, 8}));
            case 0x91:
                return frame(cmd, 0, null);
            default:
                if (cmd >= 0xA0 && cmd <= 0xA7)
                    return idCard == null ? frame(cmd, 1, null) : frame(cmd, 0, idCard.process(data));
                return frame(cmd, 0xFF, null);
        }
    }

    static byte[] frame(int cmd, int status, byte[] data) {
        byte[] d = data == null ? new byte[0] : data;
        byte[] f = new byte[d.length + 7];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) (d.length + 2);
        f[3] = (byte) ((d.length + 2) >> 8);
        f[4] = (byte) cmd;
        f[5] = (byte) status;
        System.arraycopy(d, 0, f, 6, d.length);
        byte x = (byte) (cmd ^ status);
        for (byte b : d)
            x ^= b;
        f[f.length - 1] = x;
        return f;
    }

    /**
     * Answers the frames read from {@code in} on {@code out} until {@code in} ends. Answers go out 20 ms after the
     * command, as a device takes its time (the phone is reading by then). Pipes whose other end moved to a new
     * thread are read and written again.
     */
    public void serve(InputStream in, OutputStream out) {
        DataInputStream din = new DataInputStream(in);
        try {
            while (true) {
                byte[] head = new byte[4];
                readFully(din, head);
                int len = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
                byte[] rest = new byte[len + 1];
                readFully(din, rest);
                byte[] answer = answer(rest[0] & 0xFF, Arrays.copyOfRange(rest, 2, len));
                Thread.sleep(20);
                for (int tries = 0; ; tries++) {
                    try {
                        out.write(answer);
                        out.flush();
                        break;
                    } catch (IOException e) {
                        if (tries > 100 || !"Read end dead".equals(e.getMessage()))
                            throw e;
                        Thread.sleep(20);
                    }
                }
            }
        } catch (EOFException | InterruptedException | InterruptedIOException e) {
            // the link is gone
        } catch (IOException e) {
            System.out.println("[id reader] link closed: " + e.getMessage());
        }
    }

    private static void readFully(DataInputStream in, byte[] b) throws IOException {
        for (int off = 0; off < b.length; ) {
            try {
                int n = in.read(b, off, b.length - off);
                if (n < 0)
                    throw new EOFException();
                off += n;
            } catch (IOException e) {
                if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage()))
                    throw e;
                sleep(); // the writing thread has ended; a new one will write
            }
        }
    }

    private static void sleep() throws InterruptedIOException {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /** Serves each connection to a port on 127.0.0.1 (a reader on a network link); returns the port. */
    public int listen() throws IOException {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    serve(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    return;
                }
            }
        }, "id-reader");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Serves {@link #serve} on a daemon thread. */
    public void start(final InputStream in, final OutputStream out) {
        Thread t = new Thread(() -> serve(in, out), "id-reader");
        t.setDaemon(true);
        t.start();
    }
}
