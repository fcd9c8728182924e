/*
 * Holds one check call record: city, state, a date string, a comment and a number. It is
 * Parcelable so that lists of records fit in a Bundle. CheckCallFrag fills these from JSON with
 * Gson and orders them by the number.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckCall implements Parcelable {
    public String city;
    public String state;
    public String checkCallDate;
    public String comment;
    /**
     * Read through getCheckCallNumber by the fragment's comparator, which puts higher numbers
     * first.
     */
    public long checkCallNumber;

    public long getCheckCallNumber() {
        return checkCallNumber;
    }

    // Parcelable implementation
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(checkCallDate);
        dest.writeString(comment);
        dest.writeLong(checkCallNumber);
    }

    public CheckCall() {
    }

    public CheckCall(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CheckCall> CREATOR = new Parcelable.Creator<CheckCall>() {
        public CheckCall createFromParcel(Parcel in) {
            return new CheckCall(in);
        }

        public CheckCall[] newArray(int size) {
            return new CheckCall[size];
        }
    };

    /**
     * Reads the four strings and then the long in writeToParcel's order, so both methods must
     * change together.
     */
    public void readFromParcel(Parcel in) {
        city = in.readString();
        state = in.readString();
        checkCallDate = in.readString();
        comment = in.readString();
        checkCallNumber = in.readLong();
    }
}
