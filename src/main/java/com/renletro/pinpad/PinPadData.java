package com.renletro.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/** What the PIN pad hands back once the PIN is entered: the encrypted PIN block and how many digits were typed. */
public class PinPadData implements Parcelable {
    public byte[] pinBlock;
    public int length;

    public PinPadData(byte[] pinBlock, int length) {
        this.pinBlock = pinBlock;
        this.length = length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(pinBlock);
        dest.writeInt(length);
    }

    public static final Parcelable.Creator<PinPadData> CREATOR = new Parcelable.Creator<PinPadData>() {
        @Override
        public PinPadData createFromParcel(Parcel in) {
            return new PinPadData(in.createByteArray(), in.readInt());
        }

        @Override
        public PinPadData[] newArray(int size) {
            return new PinPadData[size];
        }
    };
}
