/*
 * Carries a service result code and byte payload across Binder. writeToParcel and CREATOR must
 * keep the same field order, the int first and then the array, or values are read back shifted.
 */
package com.dralero.dev.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a device service call: a result code (0 = success) and the data the device returned.
 */
public class BinderRet implements Parcelable {
    public static final Parcelable.Creator<BinderRet> CREATOR = new Parcelable.Creator<BinderRet>() {
        public BinderRet createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote, and a null array written by writeByteArray
            // comes back as null.
            return new BinderRet(in.readInt(), in.createByteArray());
        }

        public BinderRet[] newArray(int size) {
            return new BinderRet[size];
        }
    };

    private final int mResult;
    private final byte[] mData;

    public BinderRet(int result, byte[] data) {
        mResult = result;
        mData = data;
    }

    public int getResult() {
        return mResult;
    }

    /**
     * Hands out the stored array itself, not a copy.
     */
    public byte[] getData() {
        return mData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mResult);
        out.writeByteArray(mData);
    }
}
