/*
 * Holds one tractor row and carries it between screens in a Parcel. writeToParcel writes its three
 * strings and the Parcel constructor reads them back in the same order; the two must stay matched
 * or values land in the wrong fields.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a board or search, as Gson reads it. Parcels id, name, then tractorUrl.
 */
public class TractorSum implements Parcelable {
    String id, name, tractorUrl;

    /**
     * Empty constructor for Gson, which then fills the fields itself.
     */
    public TractorSum() {
    }

    public TractorSum(Parcel in) {
        id = in.readString();
        name = in.readString();
        tractorUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(tractorUrl);
    }

    public static final Parcelable.Creator<TractorSum> CREATOR = new Parcelable.Creator<TractorSum>() {
        public TractorSum createFromParcel(Parcel in) {
            return new TractorSum(in);
        }

        public TractorSum[] newArray(int size) {
            return new TractorSum[size];
        }
    };
}
