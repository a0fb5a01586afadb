/*
 * Carries one approval-inbox item between screens as a Parcelable of 16 string fields. The inbox
 * page loader in the RecyclerView screen sets boName through creatorLevel, leaving userComment and
 * approver null, and appModify at "0". writeToParcel and the protected constructor handle the
 * fields in one order, which must stay the same on both sides.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One workflow item of the approval inbox (or one line of its history), as the inbox list reads
 * it from the service; handed to the detail screens as the "inbox" extra.
 */
public class InboxItem implements Parcelable {

    public String boName;
    public String woDescription;
    public String status;
    public String createdOn;
    public String createdBy;
    public String woRecordId;
    public String currentStatus;
    public String woWfoId;
    public String woId;
    public String woaId;
    public String woBoId;
    public String boFormName;
    /**
     * The inbox loader reads creatorLevel with optString, so a missing key gives an empty string,
     * while a missing key for any other field throws and stops the rest of that page.
     */
    public String creatorLevel;
    public String userComment;
    public String approver;
    /** "1" when the approver may modify on accept; the inbox lists carry no such value. */
    public String appModify = "0";

    /**
     * Fields other than appModify start as null.
     */
    public InboxItem() {
    }

    /**
     * Reads the 16 strings in write order. appModify is overwritten by the parcelled value, so its
     * "0" default only holds if the sender kept it.
     */
    protected InboxItem(Parcel in) {
        boName = in.readString();
        woDescription = in.readString();
        status = in.readString();
        createdOn = in.readString();
        createdBy = in.readString();
        woRecordId = in.readString();
        currentStatus = in.readString();
        woWfoId = in.readString();
        woId = in.readString();
        woaId = in.readString();
        woBoId = in.readString();
        boFormName = in.readString();
        creatorLevel = in.readString();
        userComment = in.readString();
        approver = in.readString();
        appModify = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(boName);
        dest.writeString(woDescription);
        dest.writeString(status);
        dest.writeString(createdOn);
        dest.writeString(createdBy);
        dest.writeString(woRecordId);
        dest.writeString(currentStatus);
        dest.writeString(woWfoId);
        dest.writeString(woId);
        dest.writeString(woaId);
        dest.writeString(woBoId);
        dest.writeString(boFormName);
        dest.writeString(creatorLevel);
        dest.writeString(userComment);
        dest.writeString(approver);
        dest.writeString(appModify);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name; createFromParcel delegates to the reading constructor.
     */
    public static final Creator<InboxItem> CREATOR = new Creator<InboxItem>() {
        @Override
        public InboxItem createFromParcel(Parcel in) {
            return new InboxItem(in);
        }

        @Override
        public InboxItem[] newArray(int size) {
            return new InboxItem[size];
        }
    };
}
