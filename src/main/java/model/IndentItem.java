/*
 * Carries one indent row as twenty-one nullable strings and lets Android rebuild it on another
 * screen through a Parcel. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order, and the platform reaches that constructor through CREATOR. Any field that is added or
 * moved must change in both lists at the same position.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the indent list, as LoadShowDTCIndent returns it (status "YES" once its indent
 * is declared); handed to the indent screen as the "Data" extra.
 */
public class IndentItem implements Parcelable {

    public String failureId;
    public String dtcCode;
    public String dtcName;
    public String tcCode;
    public String status;
    public String indentNo;
    public String commWoNo;
    public String failureDate;
    public String declaredBy;
    public String indentDate;
    public String indentDesc;
    public String indentId;
    public String issuedBy;
    public String taskType;
    public String newCapacity;
    public String woId;
    public String commDate;
    public String storeName;
    public String storeId;
    public String locationCode;
    public String storeType;

    /**
     * Leaves every field null, so the caller fills the public fields one by one.
     */
    public IndentItem() {
    }

    /**
     * A Parcel carries no field names, only positions. A field read out of turn here takes its
     * neighbour's value and shifts every later one. A null written by writeString is read back as
     * null.
     */
    protected IndentItem(Parcel in) {
        failureId = in.readString();
        dtcCode = in.readString();
        dtcName = in.readString();
        tcCode = in.readString();
        status = in.readString();
        indentNo = in.readString();
        commWoNo = in.readString();
        failureDate = in.readString();
        declaredBy = in.readString();
        indentDate = in.readString();
        indentDesc = in.readString();
        indentId = in.readString();
        issuedBy = in.readString();
        taskType = in.readString();
        newCapacity = in.readString();
        woId = in.readString();
        commDate = in.readString();
        storeName = in.readString();
        storeId = in.readString();
        locationCode = in.readString();
        storeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order exactly; flags is ignored because every field
        // is a plain string.
        dest.writeString(failureId);
        dest.writeString(dtcCode);
        dest.writeString(dtcName);
        dest.writeString(tcCode);
        dest.writeString(status);
        dest.writeString(indentNo);
        dest.writeString(commWoNo);
        dest.writeString(failureDate);
        dest.writeString(declaredBy);
        dest.writeString(indentDate);
        dest.writeString(indentDesc);
        dest.writeString(indentId);
        dest.writeString(issuedBy);
        dest.writeString(taskType);
        dest.writeString(newCapacity);
        dest.writeString(woId);
        dest.writeString(commDate);
        dest.writeString(storeName);
        dest.writeString(storeId);
        dest.writeString(locationCode);
        dest.writeString(storeType);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The platform looks up a public static field named CREATOR to unparcel this type, so renaming
     * it breaks passing an IndentItem in an Intent.
     */
    public static final Creator<IndentItem> CREATOR = new Creator<IndentItem>() {
        @Override
        public IndentItem createFromParcel(Parcel in) {
            return new IndentItem(in);
        }

        @Override
        public IndentItem[] newArray(int size) {
            return new IndentItem[size];
        }
    };
}
