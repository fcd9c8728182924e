/*
 * Holds an advance-payment form so it can be passed between Android components as a Parcelable.
 * The outer object carries the card, contract, purpose code, vendor notes and deduct-fee flag, and
 * an optional nested PayDetailEntity carries fees, rate, currency and order, asset and item data.
 * writeToParcel and readFromParcel must stay in the same field order. A presence flag lets the
 * detail be written inline or skipped.
 */
package com.app.TMW.dxy.tmw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Advance付款的表单类
 */

public class PayAdvancePost implements Parcelable {
    private int securityCardId;
    private Integer contractId;
    private String purposeCode, vendorNotes;
    private PayDetailEntity payDetail;
    /**
     * Defaults to true for new forms, but a parceled copy takes whatever value was written,
     * including null.
     */
    private Boolean isDeductFee = true;

    public PayAdvancePost() {
    }

    /**
     * CREATOR calls this to rebuild an instance, reading fields in the order writeToParcel wrote
     * them.
     */
    public PayAdvancePost(Parcel in) {
        readFromParcel(in);
    }

    public String getVendorNotes() {
        return vendorNotes;
    }

    public void setVendorNotes(String vendorNotes) {
        this.vendorNotes = vendorNotes;
    }

    public Boolean getIsDeductFee() {
        return isDeductFee;
    }

    public void setIsDeductFee(Boolean isDeductFee) {
        this.isDeductFee = isDeductFee;
    }

    /**
     * PayDetailEntity is a non-static inner class, so it needs this outer instance to be created;
     * any existing detail is replaced.
     */
    public void newPayDetailEntity() {
        payDetail = new PayDetailEntity();
    }

    public void setSecurityCardId(int securityCardId) {
        this.securityCardId = securityCardId;
    }

    public void setPayDetail(PayDetailEntity payDetail) {
        this.payDetail = payDetail;
    }

    public void setPurposeCode(String purposeCode) {
        this.purposeCode = purposeCode;
    }

    public void setContractId(Integer contractId) {
        this.contractId = contractId;
    }

    public int getSecurityCardId() {
        return securityCardId;
    }

    public PayDetailEntity getPayDetail() {
        return payDetail;
    }

    public String getPurposeCode() {
        return purposeCode;
    }

    /**
     * Unboxes contractId, so calling this before it is set, or after a null was read back, throws
     * NullPointerException.
     */
    public int getContractId() {
        return contractId;
    }

    /**
     * Parceled only inline through the outer class's writeToParcel and readFromParcel, never on
     * its own.
     */
    public class PayDetailEntity implements Parcelable {
        private float fee1, fee2;
        private String authCode;
        /**
         * Default for fresh entities; readFromParcel overwrites it with the written value.
         */
        private String currency = "US$";
        private double rate;
        private int moveNumber;
        private String assetId;
        private String assetType;
        private int orderHeaderNumber;
        private long legHeaderNumber;
        private int quantity;
        private String itemCode;

        public void setFee2(float fee2) {
            this.fee2 = fee2;
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setFee1(float fee1) {
            this.fee1 = fee1;
        }

        /**
         * Boxed overload: a Float argument binds here rather than to the float version, and a null
         * argument throws NullPointerException on unboxing.
         */
        public void setFee2(Float fee2) {
            this.fee2 = fee2;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setMoveNumber(int moveNumber) {
            this.moveNumber = moveNumber;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
        }

        public void setAssetType(String assetType) {
            this.assetType = assetType;
        }

        public void setOrderHeaderNumber(int orderHeaderNumber) {
            this.orderHeaderNumber = orderHeaderNumber;
        }

        public void setLegHeaderNumber(long legHeaderNumber) {
            this.legHeaderNumber = legHeaderNumber;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public float getFee1() {

            return fee1;
        }

        public float getFee2() {
            return fee2;
        }

        public double getRate() {
            return rate;
        }

        public int getMoveNumber() {
            return moveNumber;
        }

        public String getAssetId() {
            return assetId;
        }

        public String getAssetType() {
            return assetType;
        }

        public int getOrderHeaderNumber() {
            return orderHeaderNumber;
        }

        public long getLegHeaderNumber() {
            return legHeaderNumber;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getItemCode() {
            return itemCode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here defines the wire layout; currency is written last, and
            // readFromParcel must read in exactly this sequence or every later field shifts.
            dest.writeFloat(fee1);
            dest.writeFloat(fee2);
            dest.writeString(authCode);
            dest.writeDouble(rate);
            dest.writeInt(moveNumber);
            dest.writeString(assetId);
            dest.writeString(assetType);
            dest.writeInt(orderHeaderNumber);
            dest.writeLong(legHeaderNumber);
            dest.writeInt(quantity);
            dest.writeString(itemCode);
            dest.writeString(currency);
        }

        /**
         * Expects the parcel positioned right after the outer presence flag, which is why the
         * outer readFromParcel calls it mid-stream.
         */
        public void readFromParcel(Parcel in) {
            fee1 = in.readFloat();
            fee2 = in.readFloat();
            authCode = in.readString();
            rate = in.readDouble();
            moveNumber = in.readInt();
            assetId = in.readString();
            assetType = in.readString();
            orderHeaderNumber = in.readInt();
            legHeaderNumber = in.readLong();
            quantity = in.readInt();
            itemCode = in.readString();
            currency = in.readString();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(securityCardId);
        // presence flag, then the detail fields inline
        dest.writeInt(payDetail != null ? 1 : 0);
        if (payDetail != null) {
            payDetail.writeToParcel(dest, flags);
        }
        dest.writeString(purposeCode);
        dest.writeString(vendorNotes);
        // writeValue tags the type, so a null contractId or isDeductFee round-trips as null
        // instead of failing as writeInt would.
        dest.writeValue(contractId);
        dest.writeValue(isDeductFee);
    }

    public void readFromParcel(Parcel in) {
        securityCardId = in.readInt();
        // A non-zero flag means detail fields follow; with zero, payDetail keeps its current
        // value, null for an instance built by CREATOR.
        if (in.readInt() != 0) {
            newPayDetailEntity();
            payDetail.readFromParcel(in);
        }
        purposeCode = in.readString();
        vendorNotes = in.readString();
        // readValue returns the boxed value or null, matching the tagged entry written by
        // writeValue.
        contractId = (Integer) in.readValue(Integer.class.getClassLoader());
        isDeductFee = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray just allocates an
     * empty typed array.
     */
    public static final Parcelable.Creator<PayAdvancePost> CREATOR = new Parcelable.Creator<PayAdvancePost>() {

        @Override
        public PayAdvancePost createFromParcel(Parcel source) {
            return new PayAdvancePost(source);
        }

        @Override
        public PayAdvancePost[] newArray(int size) {
            return new PayAdvancePost[size];
        }
    };
}
