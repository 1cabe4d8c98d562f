package com.pos.sdk.emvcore;

/** Stand-in for the EMV kernel's terminal parameters: capabilities (9F33), additional capabilities (9F40), merchant name. */
public class PosEmvParam {
    public byte[] Capability = {(byte) 0xE0, (byte) 0xE1, (byte) 0xC8};
    public byte[] ExCapability = {0x60, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01};
    public byte[] MerchName = new byte[40];

    @Override
    public String toString() {
        return "PosEmvParam{Capability=" + PosEmvCoreManager.hex(Capability) + ", ExCapability=" + PosEmvCoreManager.hex(ExCapability)
                + ", MerchName=" + new String(MerchName).trim() + "}";
    }
}
