package com.renletro.protocol;

import com.renletro.json.JsonObject;
import com.renletro.json.JsonParser;
import com.renletro.message.ApduCommand;
import com.renletro.message.DataMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The management-centre protocol on a stream: each message is a 4-byte big-endian length and a UTF-8 JSON object
 * {CMD, FLAG, CODE, STATUS, BODY}; a message with a BODY is a {@link DataMessage}.
 */
public class ProtocolChannel {
    private final DataInputStream in;
    private final DataOutputStream out;
    private final Socket socket;

    private ProtocolChannel(Socket socket, DataInputStream in, DataOutputStream out) {
        this.socket = socket;
        this.in = in;
        this.out = out;
    }

    /** A channel on the socket; {@code in} / {@code out}, when given, are used instead of the socket's streams. */
    public static ProtocolChannel create(Socket socket, InputStream in, OutputStream out) throws IOException {
        return new ProtocolChannel(socket, new DataInputStream(in != null ? in : socket.getInputStream()),
                new DataOutputStream(out != null ? out : socket.getOutputStream()));
    }

    public static ProtocolChannel wrap(DataInputStream in, DataOutputStream out) {
        return new ProtocolChannel(null, in, out);
    }

    public void write(ApduCommand msg) throws IOException {
        JsonObject json = new JsonObject().put("CMD", msg.command() & 0xFF).put("FLAG", msg.flag() & 0xFF)
                .put("CODE", msg.code()).put("STATUS", msg.status());
        if (msg instanceof DataMessage)
            json.put("BODY", ((DataMessage) msg).body());
        byte[] b = json.toJsonString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }

    public ApduCommand read() throws IOException, ProtocolException {
        int n = in.readInt();
        if (n < 2 || n > 1 << 20)
            throw new ProtocolException("bad message length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        JsonObject json;
        try {
            json = JsonParser.parseObject(new String(b, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(e.getMessage());
        }
        Object body = json.get("BODY");
        ApduCommand msg = body instanceof JsonObject ? new DataMessage((JsonObject) body) : new ApduCommand();
        return msg.command((byte) json.getIntValue("CMD")).flag((byte) json.getIntValue("FLAG"))
                .code(json.getIntValue("CODE")).status(json.getIntValue("STATUS"));
    }

    /** Closes the channel; {@code keepSocket} leaves the socket open. */
    public void close(boolean keepSocket) {
        try {
            out.flush();
            if (!keepSocket && socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
    }
}
