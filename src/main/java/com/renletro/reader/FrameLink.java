package com.renletro.reader;

import com.renletro.protocol.ApduCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A link to an ID-card reader over a pair of byte streams: one frame out, one frame back. */
class FrameLink {
    InputStream in;
    OutputStream out;
    ReaderEventListener listener;
    private int state;

    public void setState(int state) {
        this.state = state;
        if (listener != null)
            listener.stateChanged(state);
    }

    public int getState() {
        return state;
    }

    /** Sends the frame and returns the reader's answer. */
    public synchronized ApduCommand transmit(ApduCommand frame) throws IOException {
        if (in == null || out == null)
            throw new IOException("reader not connected");
        out.write(frame.toBytes());
        out.flush();
        return ApduCommand.read(in);
    }

    /** Sends raw bytes and returns the reader's answer as raw bytes; nothing to send, nothing back. */
    public byte[] send_cmd_to_reader(byte[] raw) {
        if (raw == null || raw.length == 0 || out == null)
            return null;
        try {
            synchronized (this) {
                out.write(raw);
                out.flush();
                return ApduCommand.read(in).toBytes();
            }
        } catch (IOException e) {
            DebugLog2.warn("FrameLink", "raw command: " + e);
            return null;
        }
    }

    public void close() {
        try {
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
        setState(0);
    }
}
