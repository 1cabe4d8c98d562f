package device;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in for cards in the phone's NFC field, as the Tags the NFC service hands out: an ID card (NFC-B) and a
 * Mifare Classic 1K card (NFC-A) that keeps its 64 blocks and opens a sector to its key A. The Tag comes
 * connected to the technology the code will use, as the NFC service leaves it after connect().
 */
public final class NfcTags {
    private NfcTags() {
    }

    public static Tag idCard(final IdCard card) {
        Bundle b = new Bundle();
        b.putByteArray("appdata", new byte[4]);
        b.putByteArray("protinfo", new byte[]{0x00, (byte) 0x81, 0x71});
        return tag(card.serial(), TagTechnology.NFC_B, new int[]{TagTechnology.NFC_B}, new Bundle[]{b},
                (data, raw) -> card.process(data));
    }

    /** A Mifare Classic 1K card: block 0 holds the UID, each sector trailer keys A and B = FF x 6. */
    public static Tag mifareClassic(byte[] uid) {
        final byte[][] blocks = new byte[64][16];
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        for (int s = 0; s < 16; s++) {
            Arrays.fill(blocks[s * 4 + 3], (byte) 0xFF);
            blocks[s * 4 + 3][6] = (byte) 0xFF;
            blocks[s * 4 + 3][7] = 0x07;
            blocks[s * 4 + 3][8] = (byte) 0x80;
            blocks[s * 4 + 3][9] = 0x69;
        }
        final int[] open = {-1};
        Bundle a = new Bundle();
        a.putShort("sak", (short) 0x08);
        a.putByteArray("atqa", new byte[]{0x04, 0x00});
        return tag(uid, TagTechnology.MIFARE_CLASSIC, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[]{a, new Bundle()}, (data, raw) -> {
                    int cmd = data[0] & 0xFF, block = data.length > 1 ? data[1] & 0xFF : -1;
                    if (block < 0 || block >= 64)
                        return null;
                    if (cmd == 0x60) {
                        byte[] key = Arrays.copyOfRange(data, 6, 12);
                        open[0] = Arrays.equals(key, Arrays.copyOf(blocks[block / 4 * 4 + 3], 6)) ? block / 4 : -1;
                        return open[0] < 0 ? null : new byte[0];
                    }
                    if (open[0] != block / 4)
                        return null;
                    // A real card reads the trailer's key A back as zeros; here it comes back as
                    // stored (FF x 6).
                    if (cmd == 0x30)
                        return blocks[block].clone();
                    if (cmd == 0xA0 && data.length == 18) {
                        System.arraycopy(data, 2, blocks[block], 0, 16);
                        return new byte[0];
                    }
                    return null;
                });
    }

    interface Card {
        /** The card's answer, or null when it gives none (a failed transceive). */
        byte[] answer(byte[] data, boolean raw);
    }

    private static Tag tag(byte[] id, int connectedTech, int[] techs, Bundle[] extras, final Card card) {
        INfcTag service = new INfcTag.Default() {
            @Override
            public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
                byte[] r = card.answer(data, raw);
                return new TransceiveResult(r == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, r);
            }

            @Override
            public boolean isTagUpToDate(long cookie) {
                return true;
            }

            @Override
            public boolean isPresent(int handle) {
                // The card never leaves the field; a real NFC service reports it gone once
                // removed.
                return true;
            }

            @Override
            public int getMaxTransceiveLength(int tech) {
                return 253;
            }
        };
        Tag tag = new Tag(id, techs, extras, 1, 1L, service);
        tag.setConnectedTechnology(connectedTech);
        return tag;
    }
}
