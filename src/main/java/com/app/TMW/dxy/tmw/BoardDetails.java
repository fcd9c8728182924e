/*
 * Holds a board entry's url, title, section and id so Android can pass it between components as a
 * Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which hands off to
 * readFromParcel.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardDetails implements Parcelable {
    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(section);
        dest.writeInt(id);
    }

    public BoardDetails() {
    }

    public BoardDetails(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<BoardDetails> CREATOR = new Parcelable.Creator<BoardDetails>() {
        public BoardDetails createFromParcel(Parcel in) {
            return new BoardDetails(in);
        }

        public BoardDetails[] newArray(int size) {
            return new BoardDetails[size];
        }
    };
    // End Parcelable implementation

    String url, title, section;
    int id;

    /**
     * Reads the three strings and then the int in the same order writeToParcel writes them.
     * Changing the order on one side alone would shift every later field into the wrong slot.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
        title = in.readString();
        section = in.readString();
        id = in.readInt();
    }
}
