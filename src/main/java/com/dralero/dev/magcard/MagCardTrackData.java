/*
 * Parcelable holding the three tracks read from a swiped card, kept in one array indexed from
 * zero.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

/** The tracks the terminal's magnetic stripe reader read from a swiped card. */
public class MagCardTrackData implements Parcelable {
    public static final Parcelable.Creator<MagCardTrackData> CREATOR = new Parcelable.Creator<MagCardTrackData>() {
        public MagCardTrackData createFromParcel(Parcel in) {
            return new MagCardTrackData(in.readString(), in.readString(), in.readString());
        }

        public MagCardTrackData[] newArray(int size) {
            return new MagCardTrackData[size];
        }
    };

    private final String[] mTracks;

    public MagCardTrackData(String track1, String track2, String track3) {
        mTracks = new String[] { track1, track2, track3 };
    }

    /** @param number 1, 2 or 3 */
    public String getTrack(int number) {
        // Maps track number to index, so 2 gives mTracks[1]; numbers outside 1-3 throw
        // ArrayIndexOutOfBoundsException.
        return mTracks[number - 1];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes tracks 1, 2, 3 in array order, matching the three reads in CREATOR.
        for (String track : mTracks) {
            out.writeString(track);
        }
    }
}
