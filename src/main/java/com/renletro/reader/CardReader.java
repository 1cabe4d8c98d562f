package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A reader on any byte-stream link (serial port, socket, pipe): the streams are given, {@link #open()} checks
 * that a reader answers on them.
 */
public class CardReader extends FrameLink {
    private final InputStream linkIn;
    private final OutputStream linkOut;

    public CardReader(InputStream in, OutputStream out) {
        this.linkIn = in;
        this.linkOut = out;
    }

    public void setStateAdapter(ReaderEventListener listener) {
        this.listener = listener;
    }

    public int state() {
        return getState();
    }

    /** @return 0 when a reader answers its serial-number request, -1 otherwise */
    public int open() {
        return open(null);
    }

    /** The same, and the reader's serial number must be {@code sn} (when given): else -12. */
    public int open(String sn) {
        in = linkIn;
        out = linkOut;
        setState(2);
        try {
            ApduCommand id = transmit(new ApduCommand().setCommand((byte) 0x28));
            if (sn != null && !sn.equals(new String(id.getData()))) {
                closeWith(0);
                return -12;
            }
            setState(3);
            return 0;
        } catch (IOException e) {
            DebugLog2.warn("CardReader", "open: " + e);
            closeWith(0);
            return -1;
        }
    }

    private void closeWith(int state) {
        in = null;
        out = null;
        setState(state);
    }

    @Override
    public void close() {
        closeWith(0);
    }

    /** Ends the ID card's session in the reader's field. */
    public void closeId() {
        if (getState() == 3)
            try {
                transmit(new ApduCommand().setCommand((byte) 0x91));
            } catch (IOException e) {
                DebugLog2.warn("CardReader", "close ID: " + e);
            }
    }

    public ApduCommand transCmd(ApduCommand c) throws IOException {
        return transmit(c);
    }

    public ApduCommand transmitAPDU(ApduCommand c) throws IOException {
        return transmit(c);
    }

    /** Powers on the card in the reader's contact slot; the answer carries its ATR. */
    public ApduCommand cardPowerOn() throws IOException {
        return transmit(new ApduCommand().setCommand((byte) 0x11));
    }
}
