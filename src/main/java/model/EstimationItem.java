/*
 * Carries one failure-list row between screens as a Parcelable made only of strings: 39 fields
 * describe the DTC and its failure, and 7 more, from materialName on, describe an estimation line.
 * Only the fields a given list fills are set, and the rest travel through the parcel as null.
 * writeToParcel and the protected constructor handle the same 46 fields in the same order, and
 * CREATOR rebuilds the object through that constructor.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One DTC row of the failure lists, as the list fills it from the service (a declared failure also
 * carries its inspection values); handed to the failure screen as the "Data" extra.
 */
public class EstimationItem implements Parcelable {

    public String dtcCode;
    public String dtcName;
    public String tcCode;
    public String makeName;
    public String capacity;
    public String status;
    /**
     * Load is held both as loadHp and loadKw; neither is derived from the other here.
     */
    public String loadHp;
    public String loadKw;
    /**
     * All dates are strings as the service sends them; nothing here parses or compares them.
     */
    public String dtcCommissionDate;
    public String dtrCommissionDate;
    public String failureDate;
    public String reason;
    public String section;
    public String dtcReading;
    public String failureId;
    public String dtcId;
    public String declareStatus;
    public String dtrDateEnable;
    public String dtrSerialNumber;
    public String manfDate;
    public String guaranteeType;
    public String lastRepairedBy;
    public String lastRepairedDate;
    public String failureType;
    /**
     * These condition values are plain strings, stored with no set of allowed values checked here.
     */
    public String htBusing;
    public String ltBusing;
    public String htBusingRod;
    public String ltBusingRod;
    public String drainValue;
    public String oilLevel;
    public String oilQty;
    public String tankCondition;
    public String explosionVentValve;
    public String breather;
    public String failedEnhancedCapacity;
    public String accessType;
    public String rating;
    public String selfExecutionStatus;
    public String docketDate;
    // a line of an estimation (labour, material or salvage)
    public String materialName;
    /**
     * Quantities, rates and amount are strings, so totals need parsing by whoever computes them; a
     * null or non-numeric value would fail there.
     */
    public String unit;
    public String quantity;
    public String quantityHint;
    public String baseRate;
    public String taxRate;
    public String amount;

    /**
     * Every field starts as null until the list or screen sets it.
     */
    public EstimationItem() {
    }

    /**
     * Reads the 46 strings in exactly the order writeToParcel writes them; DTC fields come first,
     * estimation-line fields last. A field added to one side only, or in a different place, shifts
     * every value after it.
     */
    protected EstimationItem(Parcel in) {
        dtcCode = in.readString();
        dtcName = in.readString();
        tcCode = in.readString();
        makeName = in.readString();
        capacity = in.readString();
        status = in.readString();
        loadHp = in.readString();
        loadKw = in.readString();
        dtcCommissionDate = in.readString();
        dtrCommissionDate = in.readString();
        failureDate = in.readString();
        reason = in.readString();
        section = in.readString();
        dtcReading = in.readString();
        failureId = in.readString();
        dtcId = in.readString();
        declareStatus = in.readString();
        dtrDateEnable = in.readString();
        dtrSerialNumber = in.readString();
        manfDate = in.readString();
        guaranteeType = in.readString();
        lastRepairedBy = in.readString();
        lastRepairedDate = in.readString();
        failureType = in.readString();
        htBusing = in.readString();
        ltBusing = in.readString();
        htBusingRod = in.readString();
        ltBusingRod = in.readString();
        drainValue = in.readString();
        oilLevel = in.readString();
        oilQty = in.readString();
        tankCondition = in.readString();
        explosionVentValve = in.readString();
        breather = in.readString();
        failedEnhancedCapacity = in.readString();
        accessType = in.readString();
        rating = in.readString();
        selfExecutionStatus = in.readString();
        docketDate = in.readString();
        materialName = in.readString();
        unit = in.readString();
        quantity = in.readString();
        quantityHint = in.readString();
        baseRate = in.readString();
        taxRate = in.readString();
        // amount is the last value read, matching the last value written.
        amount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dtcCode);
        dest.writeString(dtcName);
        dest.writeString(tcCode);
        dest.writeString(makeName);
        dest.writeString(capacity);
        dest.writeString(status);
        dest.writeString(loadHp);
        dest.writeString(loadKw);
        dest.writeString(dtcCommissionDate);
        dest.writeString(dtrCommissionDate);
        dest.writeString(failureDate);
        dest.writeString(reason);
        dest.writeString(section);
        dest.writeString(dtcReading);
        dest.writeString(failureId);
        dest.writeString(dtcId);
        dest.writeString(declareStatus);
        dest.writeString(dtrDateEnable);
        dest.writeString(dtrSerialNumber);
        dest.writeString(manfDate);
        dest.writeString(guaranteeType);
        dest.writeString(lastRepairedBy);
        dest.writeString(lastRepairedDate);
        dest.writeString(failureType);
        dest.writeString(htBusing);
        dest.writeString(ltBusing);
        dest.writeString(htBusingRod);
        dest.writeString(ltBusingRod);
        dest.writeString(drainValue);
        dest.writeString(oilLevel);
        dest.writeString(oilQty);
        dest.writeString(tankCondition);
        dest.writeString(explosionVentValve);
        dest.writeString(breather);
        dest.writeString(failedEnhancedCapacity);
        dest.writeString(accessType);
        dest.writeString(rating);
        dest.writeString(selfExecutionStatus);
        dest.writeString(docketDate);
        dest.writeString(materialName);
        dest.writeString(unit);
        dest.writeString(quantity);
        dest.writeString(quantityHint);
        dest.writeString(baseRate);
        dest.writeString(taxRate);
        dest.writeString(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field Android looks up by name to rebuild rows; createFromParcel reads through the
     * protected constructor.
     */
    public static final Creator<EstimationItem> CREATOR = new Creator<EstimationItem>() {
        @Override
        public EstimationItem createFromParcel(Parcel in) {
            return new EstimationItem(in);
        }

        @Override
        public EstimationItem[] newArray(int size) {
            return new EstimationItem[size];
        }
    };
}
