/*
 * Builds the byte command for a MAC request on a PIN pad and carries its settings across Binder as
 * a Parcelable. Setters fill the mode, key index, MAC type, random bytes and data, and setData
 * with a format first pads the data to whole 8-byte blocks. getCmd then packs everything into one
 * array, while writeToParcel and the Parcel constructor move the same fields in the same order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class GetMacCmd implements Parcelable{
	public static final Parcelable.Creator CREATOR = new GetMacCmdCreator();
	public static byte DATA_FORMAT_00 = 0;
	public static byte DATA_FORMAT_80 = 1;
	public static byte DATA_FORMAT_NOTENOUGH_00 = 2;
	public static byte MODE_DEFAULT = 0;
	public static byte MODE_DEFINE = 1;
	public static byte MODE_DEFINE_SR = 65;
	public static byte TYPE_BOC_EXTENED;
	public static byte TYPE_CUP_ECB;
	public static byte TYPE_X919 = 2;
	public static byte TYPE_X919_00 = 6;
	public static byte TYPE_X919_MP = 4;
	public static byte TYPE_XOR_3DES = 7;
	private byte[] data;
	private byte mode;
	private byte[] random;
	private byte type;
	private byte useSm4;
	private byte wKeyID;

	static {
		TYPE_CUP_ECB = 3;
		TYPE_BOC_EXTENED = 5;
	}

	public GetMacCmd() {
		this.mode = 0;
		this.wKeyID = 0;
		this.useSm4 = 1;
	}

	GetMacCmd(Parcel parcel) {
		this.mode = 0;
		this.wKeyID = 0;
		// The defaults match the no-arg constructor, then each field is overwritten from the
		// parcel in writeToParcel's order: mode, key index, type, random, data, flag.
		this.useSm4 = 1;
		this.mode = parcel.readByte();
		this.wKeyID = parcel.readByte();
		this.type = parcel.readByte();
		this.random = ParcelableUtil.readByteArray(parcel);
		this.data = ParcelableUtil.readByteArray(parcel);
		this.useSm4 = parcel.readByte();
	}

	public int describeContents() {
		return 0;
	}

	public byte[] getCmd() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Bit 7 of the mode byte carries the SM4 flag
		this.mode = (byte)(this.mode | this.useSm4 << 7);
		stream.write(this.mode);
		stream.write(this.wKeyID);
		stream.write(this.type);
		// Random bytes go in only when bit 0 of the mode is set; otherwise the command is mode,
		// key index, type, then data.
		if((this.mode & 1) == MODE_DEFINE || this.mode == MODE_DEFINE_SR) {
			byte[] random = this.random;
			if(random != null) {
				stream.write(random, 0, random.length);
			}
		}

		byte[] data = this.data;
		if(data != null) {
			stream.write(data, 0, data.length);
		}

		return stream.toByteArray();
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * OutputStream declares write(byte[]) as throwing IOException, which is why this method
	 * declares Exception.
	 */
	public void setData(byte[] bytes, byte format) throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int i;
		if(format == DATA_FORMAT_00) {
			stream.write(bytes);
			stream.write(0);
			// A snapshot fixes the loop bound while zeros are added: 5 bytes plus 0x00 make 6,
			// which 2 zeros pad to 8, and 8 bytes make 9, which 7 zeros pad to 16.
			bytes = stream.toByteArray();
			if(bytes.length % 8 != 0) {
				for(i = 0; i < 8 - bytes.length % 8; ++i) {
					stream.write(0);
				}
			}
		} else if(format == DATA_FORMAT_80) {
			stream.write(bytes);
			// Same scheme with a 0x80 marker, so 3 bytes become 4 and then 4 zeros give 8.
			stream.write(128);
			bytes = stream.toByteArray();
			if(bytes.length % 8 != 0) {
				for(i = 0; i < 8 - bytes.length % 8; ++i) {
					stream.write(0);
				}
			}
		} else {
			byte notEnoughFormat = DATA_FORMAT_NOTENOUGH_00;
			stream.write(bytes);
			// Without a marker only a short last block is padded, so 8 bytes stay 8 and 10 become
			// 16; any other format copies the data unchanged.
			if(format == notEnoughFormat) {
				bytes = stream.toByteArray();
				if(bytes.length % 8 != 0) {
					for(i = 0; i < 8 - bytes.length % 8; ++i) {
						stream.write(0);
					}
				}
			}
		}

		this.data = stream.toByteArray();
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setUseSm4(boolean enabled) {
		// Stored inverted: true is written as 0
		byte flag;
		if(enabled) {
			flag = 0;
		} else {
			flag = 1;
		}

		this.useSm4 = flag;
	}

	public void setwKeyID(byte wKeyID) {
		this.wKeyID = wKeyID;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByte(this.mode);
		parcel.writeByte(this.wKeyID);
		parcel.writeByte(this.type);
		ParcelableUtil.writeByteArray(parcel, this.random);
		ParcelableUtil.writeByteArray(parcel, this.data);
		parcel.writeByte(this.useSm4);
	}
}
