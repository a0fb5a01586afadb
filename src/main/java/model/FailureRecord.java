/*
 * Carries one enhancement-list row between screens as a Parcelable of 20 string fields.
 * writeToParcel and the protected constructor list the same fields in the same order, and CREATOR
 * rebuilds the object through that constructor. A field added or moved on only one side would put
 * every later value into the wrong field.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One DTC row of the enhancement lists (to declare, or declared), as the list reads it from the
 * service; handed to the enhancement screen as the "Data" extra.
 */
public class FailureRecord implements Parcelable {

    public String dtcCode;
    public String dtcName;
    public String trCode;
    public String makeName;
    public String capacity;
    public String status;
    public String serialNumber;
    public String serviceDate;
    public String loadHp;
    public String loadKw;
    /**
     * commissionDate and dtrCommissionDate are separate values; both are kept as text, unparsed.
     */
    public String commissionDate;
    public String dtrCommissionDate;
    public String failureDate;
    public String reason;
    public String section;
    public String dtcReading;
    public String declareStatus;
    public String accessType;
    /**
     * enhancedCapacity sits next to capacity as its own string; nothing here checks one against
     * the other.
     */
    public String enhancedCapacity;
    public String failureId;

    /**
     * All fields start as null until the list sets them.
     */
    public FailureRecord() {
    }

    /**
     * Reads the 20 strings in the order writeToParcel writes them; readString gives back null for
     * a null field.
     */
    protected FailureRecord(Parcel in) {
        dtcCode = in.readString();
        dtcName = in.readString();
        trCode = in.readString();
        makeName = in.readString();
        capacity = in.readString();
        status = in.readString();
        serialNumber = in.readString();
        serviceDate = in.readString();
        loadHp = in.readString();
        loadKw = in.readString();
        commissionDate = in.readString();
        dtrCommissionDate = in.readString();
        failureDate = in.readString();
        reason = in.readString();
        section = in.readString();
        dtcReading = in.readString();
        declareStatus = in.readString();
        accessType = in.readString();
        enhancedCapacity = in.readString();
        failureId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dtcCode);
        dest.writeString(dtcName);
        dest.writeString(trCode);
        dest.writeString(makeName);
        dest.writeString(capacity);
        dest.writeString(status);
        dest.writeString(serialNumber);
        dest.writeString(serviceDate);
        dest.writeString(loadHp);
        dest.writeString(loadKw);
        dest.writeString(commissionDate);
        dest.writeString(dtrCommissionDate);
        dest.writeString(failureDate);
        dest.writeString(reason);
        dest.writeString(section);
        dest.writeString(dtcReading);
        dest.writeString(declareStatus);
        dest.writeString(accessType);
        dest.writeString(enhancedCapacity);
        dest.writeString(failureId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to unparcel rows; createFromParcel delegates to the reading
     * constructor.
     */
    public static final Creator<FailureRecord> CREATOR = new Creator<FailureRecord>() {
        @Override
        public FailureRecord createFromParcel(Parcel in) {
            return new FailureRecord(in);
        }

        @Override
        public FailureRecord[] newArray(int size) {
            return new FailureRecord[size];
        }
    };
}
