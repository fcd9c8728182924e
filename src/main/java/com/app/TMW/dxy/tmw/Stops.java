/*
 * Carries one stop's dates, crew, equipment, location and status between Android components as a
 * Parcelable. writeToParcel and readFromParcel must keep exactly the same field order and types,
 * or every later value is read into the wrong field. assetType and assetId are not parceled; the
 * parcel constructor rebuilds them through setAsset. Objects made with the no-argument constructor
 * keep them null until setAsset is called.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class Stops implements Parcelable {
    public String url;
    public String  earliestDate;
    public String arrivalDate;
    public String departureDate;
    public String  driver1Name;
    public String driver1;
    public String carrier;
    public String  tractor;
    public String  trailerID;

    public String  cityName;
    public String comment;
    public String state;
    public double latitude;
    public double longitude;

    public long stopNumber;
    public long lgh_number;
    public int sequence;
    public int moveNumber;
    public int ord_hdrnumber;
    /**
     * Wrapper Booleans can be null, meaning the state is not known; writeValue and readValue keep
     * that null across the parcel.
     */
    public Boolean completed;
    public Boolean arrived;

    public String assetType;
    public String assetId;
    public final String TRACTOR = "Tractor";
    public final String DRIVER = "Driver";
    public final String CARRIER = "Carrier";
    public final String TRAILER = "Trailer";
    public final String UNKNOWN  = "UNKNOWN";



    /**
     * Leaves every field at its default and does not derive the asset.
     */
    public Stops(){}

    public Stops(Parcel in){
        readFromParcel(in);
        setAsset();
    }

    public void setUrl(String aUrl){
        this.url = aUrl;
    }

    public int getSequence(){
        return sequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror readFromParcel; for example, url comes after lgh_number and before
        // sequence in both.
        dest.writeString(earliestDate);
        dest.writeString(arrivalDate);
        dest.writeString(departureDate);
        dest.writeString(driver1Name);
        dest.writeString(driver1);
        dest.writeString(carrier);
        dest.writeString(tractor);
        dest.writeString(trailerID);
        dest.writeString(cityName);
        dest.writeString(comment);
        dest.writeString(state);
        dest.writeLong(stopNumber);
        dest.writeLong(lgh_number);
        dest.writeString(url);
        dest.writeInt(sequence);
        dest.writeInt(moveNumber);
        dest.writeInt(ord_hdrnumber);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // writeValue stores a type tag with the value, so a null Boolean is written and read back
        // as null.
        dest.writeValue(completed);
        dest.writeValue(arrived);
    }

    public void readFromParcel(Parcel source){
        earliestDate = source.readString();
        arrivalDate = source.readString();
        departureDate = source.readString();
        driver1Name = source.readString();
        driver1 = source.readString();
        carrier = source.readString();
        tractor = source.readString();
        trailerID = source.readString();
        cityName = source.readString();
        comment = source.readString();
        state = source.readString();
        stopNumber = source.readLong();
        lgh_number = source.readLong();
        url = source.readString();
        sequence = source.readInt();
        moveNumber = source.readInt();
        ord_hdrnumber = source.readInt();
        latitude = source.readDouble();
        longitude = source.readDouble();
        completed = (Boolean) source.readValue(Boolean.class.getClassLoader());
        arrived = (Boolean) source.readValue(Boolean.class.getClassLoader());

    }

    /**
     * Android uses this static CREATOR to rebuild Stops, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Stops> CREATOR = new Parcelable.Creator<Stops>() {

        @Override
        public Stops createFromParcel(Parcel source) {
            return new Stops(source);
        }

        @Override
        public Stops[] newArray(int size) {
            return new Stops[size];
        }
    };

    /**
     * Chooses the first usable identifier in the order tractor, driver, carrier, trailer, treating
     * null, empty and "unknown" in any case as unusable. For example, tractor "" and driver1
     * "Unknown" with carrier "C1" give Carrier/C1, and if none is usable both fields stay UNKNOWN.
     */
    public void setAsset(){
        assetType = UNKNOWN;
        assetId =  UNKNOWN;
        if(tractor != null && tractor.length() > 0 && !tractor.equalsIgnoreCase(UNKNOWN) ){
            assetType = TRACTOR;
            assetId = tractor;
        }else if(driver1 != null && driver1.length() > 0 && !driver1.equalsIgnoreCase(UNKNOWN)){
            assetType = DRIVER;
            assetId = driver1;
        }else if(carrier != null && carrier.length() > 0 && !carrier.equalsIgnoreCase(UNKNOWN)){
            assetType = CARRIER;
            assetId = carrier;
        }else if(trailerID != null && trailerID.length() > 0 && !trailerID.equalsIgnoreCase(UNKNOWN)){
            assetType = TRAILER;
            assetId = trailerID;
        }
    }


}
