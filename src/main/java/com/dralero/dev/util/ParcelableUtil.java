package com.dralero.dev.util;

import android.os.Parcel;

/** Byte arrays in parcels, null kept apart from empty. */
public class ParcelableUtil {

    public static void writeByteArray(Parcel parcel, byte[] data) {
        parcel.writeByteArray(data);
    }

    public static byte[] readByteArray(Parcel parcel) {
        return parcel.createByteArray();
    }
}
