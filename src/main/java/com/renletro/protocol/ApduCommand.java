package com.renletro.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A frame of the ID-card reader protocol, spoken by the readers (Bluetooth, USB, any link) and the decode servers:
 * head (2 bytes, 55 AA), length (2 bytes, little-endian, = data length + 2), command, parameter (in an answer: the
 * status, 0 = done), data, and a check byte (XOR of command, parameter and data unless one is set).
 * The callers' several names for one field are all here: cmd/command, param/status, head/reserved, check/checksum/lrc.
 */
public class ApduCommand {
    private byte[] head = {0x55, (byte) 0xAA};
    private byte command;
    private byte param;
    private byte[] data = new byte[0];
    private Byte check;

    public ApduCommand setCommand(byte command) {
        this.command = command;
        return this;
    }

    public ApduCommand setCmd(byte command) {
        return setCommand(command);
    }

    public ApduCommand setParam(byte param) {
        this.param = param;
        return this;
    }

    public ApduCommand setStatus(byte status) {
        return setParam(status);
    }

    public ApduCommand setHead(byte[] head) {
        this.head = head;
        return this;
    }

    public ApduCommand setReserved(byte[] head) {
        return setHead(head);
    }

    public ApduCommand setChecksum(byte check) {
        this.check = check;
        return this;
    }

    public ApduCommand setLrc(byte check) {
        return setChecksum(check);
    }

    public ApduCommand setCheck(byte check) {
        return setChecksum(check);
    }

    public ApduCommand setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        return this;
    }

    public byte getCommand() {
        return command;
    }

    public byte getCmd() {
        return command;
    }

    public byte getStatus() {
        return param;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] toBytes() {
        byte[] b = new byte[data.length + 7];
        b[0] = head[0];
        b[1] = head[1];
        b[2] = (byte) (data.length + 2);
        b[3] = (byte) ((data.length + 2) >> 8);
        b[4] = command;
        b[5] = param;
        System.arraycopy(data, 0, b, 6, data.length);
        byte x = (byte) (command ^ param);
        for (byte d : data)
            x ^= d;
        b[b.length - 1] = check != null ? check : x;
        return b;
    }

    /** Reads one frame from the stream. */
    public static ApduCommand read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[2];
        in.readFully(head);
        int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        if (len < 2)
            throw new IOException("bad frame length " + len);
        ApduCommand c = new ApduCommand().setHead(head).setCommand(in.readByte()).setParam(in.readByte());
        byte[] data = new byte[len - 2];
        in.readFully(data);
        return c.setData(data).setChecksum(in.readByte());
    }
}
