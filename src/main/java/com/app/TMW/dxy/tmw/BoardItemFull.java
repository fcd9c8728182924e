/*
 * Holds a key and value pair of strings that Android can pass between components as a Parcelable,
 * with CREATOR rebuilding it through the Parcel constructor.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardItemFull implements Parcelable {
    String key, value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public BoardItemFull() {
    }

    public BoardItemFull(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<BoardItemFull> CREATOR = new Parcelable.Creator<BoardItemFull>() {
        public BoardItemFull createFromParcel(Parcel in) {
            return new BoardItemFull(in);
        }

        public BoardItemFull[] newArray(int size) {
            return new BoardItemFull[size];
        }
    };

    /**
     * Must read key and then value, the order writeToParcel writes them; a mismatch would swap the
     * two strings.
     */
    public void readFromParcel(Parcel in) {
        key = in.readString();
        value = in.readString();
    }
}
