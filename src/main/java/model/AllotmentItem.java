/*
 * Holds one allotment line as plain strings, with display names kept beside the ids they go with.
 * Every field is public and also has a getter and setter over that same field, so direct access
 * and accessors always see one value. Nothing here parses, checks or converts a value.
 */
package model;

/**
 * One line of an allotment (a capacity, make and division with its requested and pending
 * quantities), as the inward screen reads it from the service and its list shows it.
 */
public class AllotmentItem {

    /**
     * Numbers that identify the line are kept exactly as read, as text.
     */
    public String allotmentNumber;
    public String dispatchNumber;
    public String capacity;
    public String makeName;
    public String divisionName;
    /**
     * Quantities are strings, so any arithmetic or comparison needs parsing by the caller, and a
     * null or non-numeric value would fail there.
     */
    public String requestedQty;
    public String pendingQty;
    public String rating;
    /**
     * makeId and divisionId pair with makeName and divisionName above, so a screen can show the
     * names while it sends the ids.
     */
    public String makeId;
    public String divisionId;
    public String starRateId;
    public String storeId;
    public String createdBy;
    public String locationId;

    /**
     * Every field starts as null and stays null until something sets it.
     */
    public AllotmentItem() {
    }

    /**
     * Accessors only read or write the field, with no null handling or trimming.
     */
    public String getAllotmentNumber() { return allotmentNumber; }
    public void setAllotmentNumber(String allotmentNumber) { this.allotmentNumber = allotmentNumber; }
    public String getDispatchNumber() { return dispatchNumber; }
    public void setDispatchNumber(String dispatchNumber) { this.dispatchNumber = dispatchNumber; }
    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public String getMakeName() { return makeName; }
    public void setMakeName(String makeName) { this.makeName = makeName; }
    public String getDivisionName() { return divisionName; }
    public void setDivisionName(String divisionName) { this.divisionName = divisionName; }
    public String getRequestedQty() { return requestedQty; }
    public void setRequestedQty(String requestedQty) { this.requestedQty = requestedQty; }
    public String getPendingQty() { return pendingQty; }
    public void setPendingQty(String pendingQty) { this.pendingQty = pendingQty; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getMakeId() { return makeId; }
    public void setMakeId(String makeId) { this.makeId = makeId; }
    public String getDivisionId() { return divisionId; }
    public void setDivisionId(String divisionId) { this.divisionId = divisionId; }
    public String getStarRateId() { return starRateId; }
    public void setStarRateId(String starRateId) { this.starRateId = starRateId; }
    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getCreatedBy() { return createdBy; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public String getLocationId() { return locationId; }
    public void setLocationId(String locationId) { this.locationId = locationId; }
}
