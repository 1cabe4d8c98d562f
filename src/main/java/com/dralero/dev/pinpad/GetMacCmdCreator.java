package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/** {@link GetMacCmd#CREATOR}: rebuilds a MAC request from a parcel. */
class GetMacCmdCreator implements Parcelable.Creator<GetMacCmd> {

    /**
     * Only hands the parcel to GetMacCmd's parcel constructor; nothing is read here.
     */
    public GetMacCmd createFromParcel(Parcel parcel) {
        return new GetMacCmd(parcel);
    }

    public GetMacCmd[] newArray(int size) {
        return new GetMacCmd[size];
    }
}
