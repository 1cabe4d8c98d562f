package com.renletro.reader;

import com.renletro.bluetooth.Reader;
import com.renletro.emv2.HexUtil;
import com.renletro.protocol.ApduCommand;
import com.renletro.settings.ReaderSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A session with a decode server, which holds the security module that reads the ID card through the reader.
 * It opens with the reader's credentials and the card's answer to "open" (command 90); the server then sends card
 * commands (authentication A4-A6, reads A0-A3 and A7), each passed to the card and answered with the card's reply,
 * until it sends the decoded card (F2, or F3/F4 encrypted with the app key). An answer whose status is not 0 is the
 * server's refusal; the status is its code (1-8, 21-23, 99).
 */
public class SamChannel {
    public static final byte OPEN_ID = (byte) 0x90;

    /** The card the server talks to: its answer to one server command, or null when it gave none. */
    public interface Card {
        byte[] answer(byte command, byte[] data);
    }

    private final ReaderEventListener listener;
    private ReaderServerInfo server;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public SamChannel(ReaderEventListener listener) {
        this.listener = listener;
    }

    public void setServer(ReaderServerInfo server) {
        close();
        this.server = server;
    }

    public ReaderServerInfo getServer() {
        return server;
    }

    public String getServerName() {
        return server == null ? "" : server.host() + ":" + server.port();
    }

    /** Runs one decode; returns the decoded card (status 0) or the server's refusal. */
    public ApduCommand relay(ManagerInfo info, byte[] openAnswer, Card card) throws IOException {
        ApduCommand m = transmit(new ApduCommand().setCommand(OPEN_ID).setParam((byte) 0x10).setData(hello(info, openAnswer)));
        while (m.getStatus() == 0 && (m.getCommand() & 0xF0) == 0xA0) {
            byte[] answer = card.answer(m.getCommand(), m.getData());
            if (answer == null)
                throw new IOException("the card did not answer command " + (m.getCommand() & 0xFF));
            m = transmit(new ApduCommand().setCommand(m.getCommand()).setData(answer));
        }
        return m;
    }

    private static byte[] hello(ManagerInfo info, byte[] openAnswer) {
        try {
            JSONObject h = new JSONObject().put("APP_KEY", info.key()).put("APP_ID", info.appid())
                    .put("DEVICE_SN", info.deviceSn()).put("ACCESS_ACCOUNT", info.accessAccount())
                    .put("TOKEN", info.token()).put("AUTH_CODE", info.getAuthCode())
                    .put("CONNECT_METHOD", info.connectMethod()).put("SERIAL", GuidUtils.getInstance().getCurrentId())
                    .put("SETTINGS", HexUtil.bytesToHex(ReaderSettings.toBytes(), 0, Integer.MAX_VALUE))
                    .put("OPEN", HexUtil.bytesToHex(openAnswer, 0, openAnswer.length));
            if (Reader.getKey() != null)
                h.put("READER_KEY", HexUtil.bytesToHex(Reader.getKey(), 0, Reader.getKey().length));
            return h.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    ApduCommand transmit(ApduCommand frame) throws IOException {
        if (socket == null) {
            state(5);
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(7000);
            socket.connect(new InetSocketAddress(server.host(), server.port()), 4000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            state(6);
        }
        out.write(frame.toBytes());
        out.flush();
        return ApduCommand.read(in);
    }

    private void state(int s) {
        if (listener != null)
            listener.stateChanged(s);
    }

    public void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
        if (socket != null)
            state(4);
        socket = null;
    }
}
