package com.renletro.message;

/** A message of the management-centre protocol: command, flag, and the answer's code and status (0 = done). */
public class ApduCommand {
    /** The code of a message the peer could not read. */
    public static final int CODE_ERROR = -2;
    byte command;
    byte flag;
    int code;
    int status;

    public ApduCommand command(byte command) {
        this.command = command;
        return this;
    }

    public ApduCommand flag(byte flag) {
        this.flag = flag;
        return this;
    }

    public byte command() {
        return command;
    }

    public byte flag() {
        return flag;
    }

    public int code() {
        return code;
    }

    public ApduCommand code(int code) {
        this.code = code;
        return this;
    }

    public int status() {
        return status;
    }

    public ApduCommand status(int status) {
        this.status = status;
        return this;
    }
}
