/*
 * Parcelable summary of a driver, so it can travel in a Bundle or Intent. writeToParcel and
 * readFromParcel must handle the same four strings in the same order; the display name is not
 * written but rebuilt on read from the two name parts.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverSum implements Parcelable {

    String name;
    String firstName;
    String lastName;
    String id;
    String driverUrl;

    public DriverSum() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly: id, first name, last name, URL.
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(driverUrl);
    }

    public DriverSum(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // With last name "Doe" and first name "Jane" this gives "Doe,Jane", with no space; a
        // missing part reads as null and appears as "null" in the text.
        name = lastName + "," + firstName;
        driverUrl = in.readString();
    }

    public static final Parcelable.Creator<DriverSum> CREATOR = new Parcelable.Creator<DriverSum>() {
        @Override
        public DriverSum createFromParcel(Parcel in) {
            return new DriverSum(in);
        }

        @Override
        public DriverSum[] newArray(int size) {
            return new DriverSum[size];
        }
    };

}
