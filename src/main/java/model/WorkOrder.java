/*
 * Carries one work-order row as twenty-five nullable strings and lets Android rebuild it on
 * another screen through a Parcel. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them, and the platform finds that constructor through CREATOR, so the two
 * lists must change together at the same position. No value is parsed: amounts and dates stay
 * strings as received.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the work-order list, as LoadShowWorkOrder_POST gives it; handed to the work-order
 * screen as the "Data" extra.
 */
public class WorkOrder implements Parcelable {

    public String failureId;
    public String dtcCode;
    public String dtcName;
    public String tcCode;
    public String status;
    public String commWoNo;
    public String failureDate;
    public String declaredBy;
    public String commDate;
    public String commAmount;
    public String accCode;
    public String deWoNo;
    public String deCommDate;
    public String deCommAmount;
    public String decomAccCode;
    public String taskType;
    public String capacity;
    public String woId;
    public String creditWo;
    public String creditDate;
    public String creditAmount;
    public String ofCommAmount;
    public String ofCommDate;
    public String ofCommWoNo;
    public String newCapacity;

    /**
     * Leaves every field null, so the caller sets the public fields directly.
     */
    public WorkOrder() {
    }

    /**
     * Reads by position only. Dropping or moving one line here puts each later value, down to
     * newCapacity, into the wrong field. A null that was written comes back as null.
     */
    protected WorkOrder(Parcel in) {
        failureId = in.readString();
        dtcCode = in.readString();
        dtcName = in.readString();
        tcCode = in.readString();
        status = in.readString();
        commWoNo = in.readString();
        failureDate = in.readString();
        declaredBy = in.readString();
        commDate = in.readString();
        commAmount = in.readString();
        accCode = in.readString();
        deWoNo = in.readString();
        deCommDate = in.readString();
        deCommAmount = in.readString();
        decomAccCode = in.readString();
        taskType = in.readString();
        capacity = in.readString();
        woId = in.readString();
        creditWo = in.readString();
        creditDate = in.readString();
        creditAmount = in.readString();
        ofCommAmount = in.readString();
        ofCommDate = in.readString();
        ofCommWoNo = in.readString();
        newCapacity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; flags is unused because every field is a string.
        dest.writeString(failureId);
        dest.writeString(dtcCode);
        dest.writeString(dtcName);
        dest.writeString(tcCode);
        dest.writeString(status);
        dest.writeString(commWoNo);
        dest.writeString(failureDate);
        dest.writeString(declaredBy);
        dest.writeString(commDate);
        dest.writeString(commAmount);
        dest.writeString(accCode);
        dest.writeString(deWoNo);
        dest.writeString(deCommDate);
        dest.writeString(deCommAmount);
        dest.writeString(decomAccCode);
        dest.writeString(taskType);
        dest.writeString(capacity);
        dest.writeString(woId);
        dest.writeString(creditWo);
        dest.writeString(creditDate);
        dest.writeString(creditAmount);
        dest.writeString(ofCommAmount);
        dest.writeString(ofCommDate);
        dest.writeString(ofCommWoNo);
        dest.writeString(newCapacity);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    /**
     * Must stay public static final and named CREATOR, because the platform looks it up to read a
     * WorkOrder back from an Intent extra.
     */
    public static final Creator<WorkOrder> CREATOR = new Creator<WorkOrder>() {
        @Override
        public WorkOrder createFromParcel(Parcel in) {
            return new WorkOrder(in);
        }

        @Override
        public WorkOrder[] newArray(int size) {
            // Returns an array of nulls that the platform fills when it reads an array of work
            // orders.
            return new WorkOrder[size];
        }
    };
}
