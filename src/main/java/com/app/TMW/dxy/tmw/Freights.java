/*
 * Holds one freight line and passes it between Android components as a Parcel. A line has a count,
 * volume, weight, temperature range and three dimensions, and each measure has a unit and a
 * display text. writeToParcel and readFromParcel must list the fields in the same order with the
 * same types, since a Parcel carries no field names. CREATOR rebuilds an instance through the
 * Parcel constructor.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class Freights implements Parcelable {

	public int freightNumber;
	
	public String cmdDescription;

	
	public int sequence;
	

	public String countUnit;

	public double count;

	public String countUnitDisplay;

	public String volumeUnit;

	public double volume;
	
	public int getSequence() {
		return sequence;
	}

	public String volumeUnitDisplay;

	public String weightUnit;
	
	public double weight;
	
	public String weightUnitDisplay;
	
	public int hiTemp;
	
	public int loTemp;
	
	public double length;
	
	public String lengthUnit;
	
	public String lengthUnitDisplay;
	

	public double width;
	
	public String widthUnit;
	
	public String widthUnitDisplay;
	

	public double height;
	
	public String heightUnit;
	
	public String heightUnitDisplay;

	/**
	 * Every number stays 0 and every string stays null until the fields are set directly.
	 */
	public Freights() {

	}

	public Freights(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Reads follow parcel order, not declaration order; for example, count comes before countUnit
	 * here and in writeToParcel. A new field must go at the same position in both methods, or
	 * every later value shifts.
	 */
	public void readFromParcel(Parcel in){
		freightNumber = in.readInt();
		cmdDescription=in.readString();
		sequence = in.readInt();
		count = in.readDouble();
		countUnit=in.readString();
		countUnitDisplay=in.readString();
		volume=in.readDouble();
		volumeUnit=in.readString();
		volumeUnitDisplay=in.readString();
		weight =in.readDouble();
		weightUnit=in.readString();
		weightUnitDisplay=in.readString();
		hiTemp =in.readInt();
		loTemp =in.readInt();
		length=in.readDouble();
		lengthUnit=in.readString();
		lengthUnitDisplay=in.readString();
		width=in.readDouble();
		widthUnit=in.readString();
		widthUnitDisplay=in.readString(); 
		height=in.readDouble();
		heightUnit=in.readString();
		heightUnitDisplay=in.readString();
	}
	
	

	public static final Parcelable.Creator<Freights> CREATOR = new Parcelable.Creator<Freights>() {
		@Override
		public Freights createFromParcel(Parcel in) {
			return new Freights(in);
		}

		@Override
		public Freights[] newArray(int size) {
			return new Freights[size];
		}
	};

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(freightNumber);
		// Strings may be null, and a Parcel writes a null string and reads it back as null.
		dest.writeString(cmdDescription);
		dest.writeInt(sequence);
		dest.writeDouble(count);
		dest.writeString(countUnit);
		dest.writeString(countUnitDisplay);
		dest.writeDouble(volume);
		dest.writeString(volumeUnit);
		dest.writeString(volumeUnitDisplay);
		dest.writeDouble(weight);
		dest.writeString(weightUnit);
		dest.writeString(weightUnitDisplay);
		dest.writeInt(hiTemp);
		dest.writeInt(loTemp);
		dest.writeDouble(length);
		dest.writeString(lengthUnit);
		dest.writeString(lengthUnitDisplay);
		dest.writeDouble(width);
		dest.writeString(widthUnit);
		dest.writeString(widthUnitDisplay);
		dest.writeDouble(height);
		dest.writeString(heightUnit);
		dest.writeString(heightUnitDisplay);
		
	}

}
