/*
 * Carries one decommission row between screens as a Parcelable of 21 string fields. writeToParcel
 * writes the fields in a fixed order, the protected constructor reads them back in that same
 * order, and CREATOR is the entry point Android uses to rebuild the object from a parcel. Both
 * lists must stay in step: a field added to only one of them, or moved in one, shifts every later
 * value into the wrong field.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the decommission list, as LoadAlreadyDecomm returns it (status "YES" once its
 * decommission is approved); handed to the decommission screen as the "Data" extra.
 */
public class DecommissionData implements Parcelable {

    public String dtcCode;
    public String dtcName;
    public String tcCode;
    public String failureId;
    public String indentNo;
    public String invoiceNo;
    public String status;
    public String taskType;
    public String failureDate;
    public String riNumber;
    public String storeName;
    public String storeId;
    public String invoiceId;
    public String decommDate;
    public String riDate;
    public String trReading;
    public String oilQty;
    public String remarks;
    public String commissionDate;
    public String manualRiNumber;
    public String entryMode;

    /**
     * Fields start as null; the list sets the ones it reads before the row is parcelled.
     */
    public DecommissionData() {
    }

    /**
     * Reads the 21 strings in the order writeToParcel writes them; readString returns null for a
     * field written as null, so unset fields stay unset.
     */
    protected DecommissionData(Parcel in) {
        dtcCode = in.readString();
        dtcName = in.readString();
        tcCode = in.readString();
        failureId = in.readString();
        indentNo = in.readString();
        invoiceNo = in.readString();
        status = in.readString();
        taskType = in.readString();
        failureDate = in.readString();
        riNumber = in.readString();
        storeName = in.readString();
        storeId = in.readString();
        invoiceId = in.readString();
        decommDate = in.readString();
        riDate = in.readString();
        trReading = in.readString();
        oilQty = in.readString();
        remarks = in.readString();
        commissionDate = in.readString();
        manualRiNumber = in.readString();
        entryMode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dtcCode);
        dest.writeString(dtcName);
        dest.writeString(tcCode);
        dest.writeString(failureId);
        dest.writeString(indentNo);
        dest.writeString(invoiceNo);
        dest.writeString(status);
        dest.writeString(taskType);
        dest.writeString(failureDate);
        dest.writeString(riNumber);
        dest.writeString(storeName);
        dest.writeString(storeId);
        dest.writeString(invoiceId);
        dest.writeString(decommDate);
        dest.writeString(riDate);
        dest.writeString(trReading);
        dest.writeString(oilQty);
        dest.writeString(remarks);
        dest.writeString(commissionDate);
        dest.writeString(manualRiNumber);
        dest.writeString(entryMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name when it unparcels the object;
     * createFromParcel delegates to the reading constructor, and newArray sizes arrays of rows.
     */
    public static final Creator<DecommissionData> CREATOR = new Creator<DecommissionData>() {
        @Override
        public DecommissionData createFromParcel(Parcel in) {
            return new DecommissionData(in);
        }

        @Override
        public DecommissionData[] newArray(int size) {
            return new DecommissionData[size];
        }
    };
}
