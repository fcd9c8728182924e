package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One board of a section, as Gson reads it from the Boards list. Parcels id, name, then url.
 */
public class BoardItem implements Parcelable {
    int id;
    String name, url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
    }

    public BoardItem() {
    }

    public BoardItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator<BoardItem> CREATOR = new Parcelable.Creator<BoardItem>() {
        public BoardItem createFromParcel(Parcel in) {
            return new BoardItem(in);
        }

        public BoardItem[] newArray(int size) {
            return new BoardItem[size];
        }
    };
}
