/*
 * Parcelable holding the name and ID number read from an ID card. writeToParcel writes the name
 * then the number, and CREATOR reads two strings in that same order, so the two must change
 * together.
 */
package com.dralero.dev.idcard;

import android.os.Parcel;
import android.os.Parcelable;

/** What the terminal's ID card reader read from a card. */
public class IDCardInfo implements Parcelable {
    public static final Parcelable.Creator<IDCardInfo> CREATOR = new Parcelable.Creator<IDCardInfo>() {
        public IDCardInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes the name.
            return new IDCardInfo(in.readString(), in.readString());
        }

        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };

    private final String mName;
    private final String mIdNumber;

    public IDCardInfo(String name, String idNumber) {
        mName = name;
        mIdNumber = idNumber;
    }

    public String getName() {
        return mName;
    }

    public String getIdNumber() {
        return mIdNumber;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mIdNumber);
    }
}
