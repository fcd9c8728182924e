/*
 * Holds one trailer row and carries it between screens in a Parcel. writeToParcel writes its three
 * strings and the Parcel constructor reads them back in the same order; the two must stay matched
 * or values land in the wrong fields.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a board or search, as Gson reads it. Parcels id, name, then trailerUrl.
 */
public class TrailerSum implements Parcelable {
    String id, name, trailerUrl;

    /**
     * Empty constructor for Gson, which then fills the fields itself.
     */
    public TrailerSum() {
    }

    public TrailerSum(Parcel in) {
        id = in.readString();
        name = in.readString();
        trailerUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(trailerUrl);
    }

    public static final Parcelable.Creator<TrailerSum> CREATOR = new Parcelable.Creator<TrailerSum>() {
        public TrailerSum createFromParcel(Parcel in) {
            return new TrailerSum(in);
        }

        public TrailerSum[] newArray(int size) {
            return new TrailerSum[size];
        }
    };
}
