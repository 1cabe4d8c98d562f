package com.renletro.emv2;

import com.pos.sdk.emvcore.PosEmvCoreManager;

/** BER-TLV of one- and two-byte tags, EMV amounts and PAN padding; the start and end of a transaction's data. */
public class TlvUtil {

	/** The object at off as {tag, value offset, value length}, or null when none fits there. */
	public static short[] parse(byte[] buf, int off) {
		if (buf == null || off >= buf.length) {
			return null;
		}
		int tag = buf[off++] & 0xFF;
		if ((tag & 0x1F) == 0x1F && off < buf.length) {
			tag = tag << 8 | buf[off++] & 0xFF;
		}
		if (off >= buf.length) {
			return null;
		}
		int len = buf[off++] & 0xFF;
		if (len > 0x80) {
			int n = len & 0x7F;
			len = 0;
			for (int i = 0; i < n && off < buf.length; i++) {
				len = len << 8 | buf[off++] & 0xFF;
			}
		}
		return new short[]{(short) tag, (short) off, (short) len};
	}

	public static short[] parseTlv(byte[] buf, int off) {
		return parse(buf, off);
	}

	public static short[] parseTagInfo(byte[] buf, int off) {
		return parse(buf, off);
	}

	/** Writes tag, len and len bytes of v from vOff at buf[off] (zeros where v is short); returns the offset after it. */
	public static int pack(short tag, byte[] v, int vOff, byte[] buf, int off, int len) {
		byte[] t = tagToBytes(tag);
		System.arraycopy(t, 0, buf, off, t.length);
		off += t.length;
		if (len > 0x7F) {
			buf[off++] = (byte) 0x81;
		}
		buf[off++] = (byte) len;
		if (v != null) {
			System.arraycopy(v, vOff, buf, off, Math.max(0, Math.min(len, v.length - vOff)));
		}
		return off + len;
	}

	public static int putTlv(short tag, byte[] v, int vOff, byte[] buf, int off, int len) {
		return pack(tag, v, vOff, buf, off, len);
	}

	public static byte[] tagToBytes(short tag) {
		return (tag & 0xFF00) == 0 ? new byte[]{(byte) tag} : new byte[]{(byte) (tag >> 8), (byte) tag};
	}

	/** An amount in cents as the kernel's twelve digits. */
	public static String formatAmount(String amount) {
		String digits = amount == null || amount.trim().isEmpty() ? "0" : amount.trim();
		return String.format("%012d", Long.parseLong(digits));
	}

	public static String toEmvAmount(String amount) {
		return formatAmount(amount);
	}

	/** A PAN read as hex, without its trailing F padding. */
	public static String stripPadding(String pan) {
		int end = pan.length();
		while (end > 0 && (pan.charAt(end - 1) == 'F' || pan.charAt(end - 1) == 'f')) {
			end--;
		}
		return pan.substring(0, end);
	}

	public static String parsePan(String pan) {
		return stripPadding(pan);
	}

	public static String parseField(String pan) {
		return stripPadding(pan);
	}

	/** A new transaction: its record, card and field 55 start empty. */
	public static void reset() {
		TransContext.getInstance().newTrans();
	}

	/** The end of the transaction: its card data are dropped and the card is let go. */
	public static void release() {
		TransContext.getInstance().newTrans();
		PosEmvCoreManager.getDefault().EmvDevRelease();
	}
}
