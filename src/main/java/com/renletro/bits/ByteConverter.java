/*
 * Converts between ints and byte arrays: it reads up to four bytes as an int in either byte order,
 * and it writes an int as four bytes, big-endian or reversed.
 */
package com.renletro.bits;

public class ByteConverter {

    public static int readIntFromBytes(boolean isReservedMode, int startIndex, int length, byte... data) {
        byte[] intBuf = new byte[4];
        int intValue = 0;
        // An out-of-range start resets to 0, and the length is clipped to the bytes that remain,
        // so an empty array yields 0.
        if (startIndex < 0 || startIndex >= data.length) startIndex = 0;
        if (startIndex + length >= data.length) length = data.length - startIndex;
        if (length > 4) length = 4;
        // Missing bytes are zero-filled; the mode decides in which order the source bytes are taken.
        for (int i = 3; i >= 0; i--) {
            // With the mode set, bytes read big-endian, so {0x12,0x34} with length 2 gives 0x1234;
            // otherwise they read little-endian, giving 0x3412.
            intBuf[3 - i] = isReservedMode ? (length > i ? data[startIndex + (length - 1 - i)] : 0) : (length > i ? data[startIndex + i] : 0);
        }
        for (int i = 0; i < intBuf.length; i++) {
            // Packs intBuf with its most significant byte first.
            intValue = (intValue << 8) | (intBuf[i] & 0xFF);
        }
        return intValue;
    }

    public static byte[] toBytes(int intValue) {
        byte[] result = new byte[4];
        // Shift distances wrap modulo 32, so -8, -16, -24, -32 shift by 24, 16, 8, 0.
        for (int i = 0, offset = -8; i < result.length; i++, offset -= 8) {
            // result[0] holds the high byte.
            result[i] = (byte)(intValue >>> offset);
        }
        return result;
    }


    public static byte[] toBytesWithOrder(int intValue, boolean bigEndian) {
        byte[] result = new byte[4];
        // Shift distances wrap modulo 32, so -8, -16, -24, -32 shift by 24, 16, 8, 0.
        for (int i = 0, offset = -8; i < result.length; i++, offset -= 8) {
            if (bigEndian) {
                result[i] = (byte)(intValue >>> offset);
            } else {
                // Little-endian fills from the end, so the low byte lands at index 0.
                result[3 - i] = (byte)(intValue >>> offset);
            }
        }
        return result;
    }

}
