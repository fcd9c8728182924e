/*
 * Holds one company row and carries it between screens in a Parcel. writeToParcel writes the three
 * strings and the Parcel constructor reads them back in that same order; changing one order
 * without the other puts values into the wrong fields.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a board or search, as Gson reads it. Parcels id, name, then customerUrl.
 */
public class CompanySum implements Parcelable {
    String id, name, customerUrl;

    /**
     * Empty constructor for Gson, which then sets the fields itself.
     */
    public CompanySum() {
    }

    public CompanySum(Parcel in) {
        id = in.readString();
        name = in.readString();
        customerUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(customerUrl);
    }

    public static final Parcelable.Creator<CompanySum> CREATOR = new Parcelable.Creator<CompanySum>() {
        public CompanySum createFromParcel(Parcel in) {
            return new CompanySum(in);
        }

        public CompanySum[] newArray(int size) {
            return new CompanySum[size];
        }
    };
}
