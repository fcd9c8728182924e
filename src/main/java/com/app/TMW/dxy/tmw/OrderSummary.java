/*
 * Carries an order summary of twelve public strings through a Parcel. The Parcel constructor hands
 * off to readFromParcel. The write order differs from the declaration order, with billTo and
 * status going last, so reads must follow writeToParcel rather than the field list.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderSummary implements Parcelable {

    public String orderNumber, billTo, billToName, status, shipperName, shipperCity, shipperState, consigneeName, consigneeCity, consigneeState, startDate, completionDate;

    /**
     * Leaves every field null; writeString accepts null and readString returns it as null.
     */
    public OrderSummary() {
    }

    public static final Parcelable.Creator<OrderSummary> CREATOR = new Parcelable.Creator<OrderSummary>() {
        @Override
        public OrderSummary createFromParcel(Parcel parcel) {
            return new OrderSummary(parcel);
        }

        @Override
        public OrderSummary[] newArray(int i) {
            return new OrderSummary[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // These twelve strings are written in this order, and readFromParcel reads the same twelve
        // in the same order.
        parcel.writeString(orderNumber);
        parcel.writeString(billToName);
        parcel.writeString(shipperName);
        parcel.writeString(shipperCity);
        parcel.writeString(shipperState);
        parcel.writeString(consigneeName);
        parcel.writeString(consigneeCity);
        parcel.writeString(consigneeState);
        parcel.writeString(startDate);
        parcel.writeString(completionDate);
        parcel.writeString(billTo);
        parcel.writeString(status);
    }

    public OrderSummary(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Any new field needs a write and a read at the same position; a mismatch shifts every later
     * field into the wrong slot.
     */
    public void readFromParcel(Parcel parcel) {
        orderNumber = parcel.readString();
        billToName = parcel.readString();
        shipperName = parcel.readString();
        shipperCity = parcel.readString();
        shipperState = parcel.readString();
        consigneeName = parcel.readString();
        consigneeCity = parcel.readString();
        consigneeState = parcel.readString();
        startDate = parcel.readString();
        completionDate = parcel.readString();
        billTo = parcel.readString();
        status = parcel.readString();

    }
}
