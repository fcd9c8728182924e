/*
 * Holds one carrier row and carries it between screens in a Parcel. writeToParcel writes its three
 * strings and the Parcel constructor reads them back in the same order; the two must stay matched
 * or values land in the wrong fields.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a board or search, as Gson reads it. Parcels id, name, then carrierUrl.
 */
public class CarrierSum implements Parcelable {
    String id, name, carrierUrl;

    /**
     * Empty constructor for Gson, which then fills the fields itself.
     */
    public CarrierSum() {
    }

    public CarrierSum(Parcel in) {
        id = in.readString();
        name = in.readString();
        carrierUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(carrierUrl);
    }

    public static final Parcelable.Creator<CarrierSum> CREATOR = new Parcelable.Creator<CarrierSum>() {
        public CarrierSum createFromParcel(Parcel in) {
            return new CarrierSum(in);
        }

        public CarrierSum[] newArray(int size) {
            return new CarrierSum[size];
        }
    };
}
