package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * One read of an ID card through a reader: the reader opens the card in its field (command 90), the decode server
 * reads it through the reader, and the decoded card goes to the driver. The result: 0 read, a server code (> 0),
 * -4 no card, -5 server timeout, -6 read error, -9 server unreachable. The driver's lock is notified at the end.
 */
abstract class SessionWorker extends Thread {
    private final FrameLink link;
    private final SamChannel channel;
    private final ManagerInfo info;
    private final Object lock;
    private final long start = System.currentTimeMillis();
    private volatile long elapsed = -1;
    private volatile int result = -7;

    SessionWorker(FrameLink link, SamChannel channel, ManagerInfo info, Object lock) {
        this.link = link;
        this.channel = channel;
        this.info = info;
        this.lock = lock;
    }

    /** Hands the decoded card (frame F2-F4) to the driver. */
    abstract void deliver(ApduCommand card);

    @Override
    public void run() {
        try {
            ApduCommand open = link.transmit(new ApduCommand().setCommand(SamChannel.OPEN_ID));
            if (open.getStatus() != 0) {
                result = -4;
                return;
            }
            ApduCommand m = channel.relay(info, open.getData(), (cmd, data) -> {
                try {
                    ApduCommand r = link.transmit(new ApduCommand().setCommand(cmd).setData(data));
                    return r.getStatus() == 0 ? r.getData() : null;
                } catch (IOException e) {
                    return null;
                }
            });
            if (m.getStatus() != 0) {
                result = m.getStatus() & 0xFF;
            } else {
                deliver(m);
                result = 0;
            }
        } catch (ConnectException e) {
            result = -9;
        } catch (SocketTimeoutException e) {
            result = -5;
        } catch (IOException | RuntimeException e) {
            DebugLog2.error("SessionWorker", String.valueOf(e));
            result = -6;
        } finally {
            elapsed = System.currentTimeMillis() - start;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public int getResult() {
        return result;
    }

    long elapsed() {
        return elapsed;
    }
}
