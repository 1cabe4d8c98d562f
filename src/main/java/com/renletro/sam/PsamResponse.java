/*
 * Carries a PSAM answer across binder calls.
 */
package com.renletro.sam;

import android.os.Parcel;
import android.os.Parcelable;

/** A PSAM's answer to an APDU: the response data and the status word (0x9000 = success). */
public class PsamResponse implements Parcelable {
    public final byte[] data;
    public final int sw;

    public PsamResponse(byte[] data, int sw) {
        this.data = data;
        this.sw = sw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The data array is written before the status word; createFromParcel reads in the same
        // order, and changing either side alone would mix the two up.
        dest.writeByteArray(data);
        dest.writeInt(sw);
    }

    public static final Parcelable.Creator<PsamResponse> CREATOR = new Parcelable.Creator<PsamResponse>() {
        @Override
        public PsamResponse createFromParcel(Parcel in) {
            return new PsamResponse(in.createByteArray(), in.readInt());
        }

        @Override
        public PsamResponse[] newArray(int size) {
            return new PsamResponse[size];
        }
    };
}
