/*
 * Parcelable print layout handed to the printer service: the two ints are written align then
 * scale, and CREATOR reads them back in that same order.
 */
package com.renletro.printer;

import android.os.Parcel;
import android.os.Parcelable;

/** How a print call lays out its content: alignment and font scale (2 = double width). */
public class PrintParams implements Parcelable {
    /**
     * Values for align; the constructor does not check that align is one of them.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public int align;
    public int scale;

    public PrintParams(int align, int scale) {
        this.align = align;
        this.scale = scale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(align);
        dest.writeInt(scale);
    }

    public static final Parcelable.Creator<PrintParams> CREATOR = new Parcelable.Creator<PrintParams>() {
        @Override
        public PrintParams createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes align and the
            // second scale, matching writeToParcel.
            return new PrintParams(in.readInt(), in.readInt());
        }

        @Override
        public PrintParams[] newArray(int size) {
            return new PrintParams[size];
        }
    };
}
