/*
 * Pins down the request bytes GetMacCmd builds: a mode byte, a key ID byte and a type byte, then
 * the data padded by the chosen data format. The tests set fields in different combinations,
 * compare getCmd with hex strings, and check that a command rebuilt from a parcel gives the same
 * bytes.
 */
package com.dralero.dev.pinpad;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetMacCmdTest {

    private static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    @Test
    public void macRequestBytes() throws Exception {
        GetMacCmd cmd = new GetMacCmd();
        cmd.setMode(GetMacCmd.MODE_DEFINE);
        cmd.setwKeyID((byte) 3);
        cmd.setType(GetMacCmd.TYPE_X919);
        cmd.setRandom(hex("1122"));
        cmd.setData("12345678".getBytes(), GetMacCmd.DATA_FORMAT_00);
        // Reading the expected bytes: 81 for the mode, 03 for the key ID, 02 for the X9.19 type,
        // then 1122 and the eight data bytes, then eight zero bytes, so format 00 appends a whole
        // zero block even when the data already fills eight bytes.
        assertArrayEquals(hex("81 03 02 1122 3132333435363738 00 00000000000000"), cmd.getCmd());
    }

    @Test
    public void paddingRandomAndSm4Flag() throws Exception {
        GetMacCmd cmd = new GetMacCmd();
        cmd.setUseSm4(true);
        cmd.setRandom(hex("1122"));
        cmd.setData(hex("0102030405"), GetMacCmd.DATA_FORMAT_80);
        // With no mode, key or type set, the first three bytes are 00, and the random bytes set
        // earlier do not appear. Format 80 appends 0x80 and then zeros up to the next 8-byte
        // boundary: 5 + 1 + 2 = 8.
        assertArrayEquals(hex("00 00 00 0102030405 80 0000"), cmd.getCmd());
        cmd.setData(hex("0102030405"), GetMacCmd.DATA_FORMAT_NOTENOUGH_00);
        // NOTENOUGH_00 pads with zeros only up to the boundary, and the next call shows it adds
        // nothing when the data is already 8 bytes long.
        assertArrayEquals(hex("00 00 00 0102030405 000000"), cmd.getCmd());
        cmd.setData(hex("0102030405060708"), GetMacCmd.DATA_FORMAT_NOTENOUGH_00);
        assertArrayEquals(hex("00 00 00 0102030405060708"), cmd.getCmd());
    }

    @Test
    public void survivesAParcel() throws Exception {
        GetMacCmd cmd = new GetMacCmd();
        cmd.setMode(GetMacCmd.MODE_DEFINE_SR);
        cmd.setType(GetMacCmd.TYPE_CUP_ECB);
        cmd.setData(hex("A1A2A3"));
        Parcel parcel = Parcel.obtain();
        cmd.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end, so it is rewound before the copy is read.
        parcel.setDataPosition(0);
        GetMacCmd copy = (GetMacCmd) GetMacCmd.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy yields mode C1, key ID 00 and type 03 for CUP ECB. The three data bytes follow
        // unpadded, because the one-argument setData chose no format.
        assertArrayEquals(hex("C1 00 03 A1A2A3"), copy.getCmd());
    }
}
