/*
 * Holds one order's summary, an int header number and fifteen strings covering order number,
 * status, bill-to, shipper and consignee details, dates and a URL, and lets it pass through a
 * Parcel. writeToParcel writes the int first and then the strings in a fixed order; the Parcel
 * constructor calls readFromParcel, which reads them back in that same order.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderSum implements Parcelable {

    int orderHeaderNumber;
    String orderNumber, status, billTo, billToId, consigneeCity, consigneeId, consigneeName, consigneeState, endDate, shipperCity, shipperId, shipperName, shipperState, startDate, orderUrl;

    public OrderSum() {
    }


    public static final Parcelable.Creator<OrderSum> CREATOR = new Parcelable.Creator<OrderSum>() {
        @Override
        public OrderSum createFromParcel(Parcel parcel) {
            return new OrderSum(parcel);
        }

        @Override
        public OrderSum[] newArray(int i) {
            return new OrderSum[i];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(orderHeaderNumber);
        parcel.writeString(orderNumber);
        parcel.writeString(status);
        parcel.writeString(billTo);
        parcel.writeString(billToId);
        parcel.writeString(consigneeCity);
        parcel.writeString(consigneeId);
        parcel.writeString(consigneeName);
        parcel.writeString(consigneeState);
        parcel.writeString(endDate);
        parcel.writeString(shipperCity);
        parcel.writeString(shipperId);
        parcel.writeString(shipperName);
        parcel.writeString(shipperState);
        parcel.writeString(startDate);
        parcel.writeString(orderUrl);
    }

    public OrderSum(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns the header number as decimal text, for example 4021 becomes "4021"; an unset object
     * gives "0".
     */
    public String getIdAsString () {
        return String.valueOf(orderHeaderNumber);
    }

    /**
     * Every read must match writeToParcel's order; adding a field means adding it at the same
     * position in both, or each later field receives the wrong value.
     */
    public void readFromParcel(Parcel parcel) {
        orderHeaderNumber = parcel.readInt();
        orderNumber = parcel.readString();
        status = parcel.readString();
        billTo = parcel.readString();
        billToId = parcel.readString();
        consigneeCity = parcel.readString();
        consigneeId = parcel.readString();
        consigneeName = parcel.readString();
        consigneeState = parcel.readString();
        endDate = parcel.readString();
        shipperCity = parcel.readString();
        shipperId = parcel.readString();
        shipperName = parcel.readString();
        shipperState = parcel.readString();
        startDate = parcel.readString();
        orderUrl = parcel.readString();
    }
}
