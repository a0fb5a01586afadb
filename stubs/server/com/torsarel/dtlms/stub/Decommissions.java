/*
 * Stand-in endpoints for what follows an approved indent (part of the DTLMS web service stand-in):
 * the decommission of the failed TC (the to-do that the indent's approval opens), its RI (the TC
 * returned to the store: the to-do that the decommission's approval opens), the completion report
 * that an approved RI opens, and the receipt of a minor TC (the to-do that the approval of its work
 * order opens, see WorkOrders). They work on the records of "replacements" (see Indents).
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Decommissions {

    /** What the decommission screen sends, kept under the same keys (its date comes as sDecommDate). */
    static final String[] DECOMM = {"sStoreId", "sTRReading", "sRINumber", "sRIDate", "sOilQty", "sRemarks",
            "sManualRINumber"};
    /** What the RI screen sends, kept under the same keys (its remarks are kept as riRemarks). */
    static final String[] RI = {"sRVNo", "sRVDate", "sOilQuantitySK", "sManualRINo"};

    static void register(DtlmsStub stub) {
        // The work orders of an office and type whose decommission is entered, "YES" once approved.
        stub.on("LoadAlreadyDecomm", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject r : Indents.records(stub)) {
                if (r.has("decomm") && r.getString("sTaskType").equals(request.optString("sTaskType"))
                        && Workflow.inOffice(r.getString("officeCode"), request.optString("sOfficeCode"))) {
                    rows.put(Indents.details(stub, r).put("sStatus", r.getString("decomm").equals("APPROVED") ? "YES" : "NO"));
                }
            }
            return new JSONObject().put("lstDTC", rows);
        });
        // A work order to decommission (by its id), or a decommission entered, with the stores.
        stub.on("GetDTCBasicDetails", request -> withStores(stub, Indents.find(stub, "sWOId", request.optString("sWoRecordId"))));
        stub.on("GetDecommDetailsFromXML", request -> withStores(stub, Indents.ofItem(stub, request)));
        // Enters a decommission and sends it for approval, or ("M") changes the one entered and approves it.
        stub.on("SaveReplaceDetails", request -> {
            JSONObject item = null, r;
            if (request.optString("sActionType").equals("M")) {
                for (JSONObject pending : Workflow.items(stub)) {
                    if (pending.getString("woaId").equals(request.optString("sWOA_ID"))) {
                        item = pending;
                    }
                }
                r = Indents.record(stub, item);
            } else {
                r = Indents.find(stub, "sFailureId", request.optString("sFailureId"));
                if (r.has("decomm")) {
                    return Indents.reply("-1", "Decommission already entered for this Work Order");
                } else if (!Workflow.done(stub, Workflow.toDo(stub, "14", "woaId", request.optString("sWOA_ID")),
                        request.optString("sCrby"), request.optString("sApproveComments"))) {
                    return Indents.reply("-1", "This item is not pending for approval");
                }
            }
            for (String key : DECOMM) {
                r.put(key, request.optString(key));
            }
            r.put("sDeCommDate", request.optString("sDecommDate")).put("sCommDate", request.optString("sCommissionDate"));
            if (item != null) {
                return approve(stub, item, request);
            }
            r.put("sDecommId", "7" + r.getString("sFailureId")).put("decomm", "PENDING");
            Workflow.open(stub, "14", "DeCommissioning", "DeCommission", r.getString("sDecommId"), r.getString("sFailureId"),
                    "Decommission of DTC " + r.getString("sDTCCode"), r.getString("officeCode"), request.optString("sCrby"), request);
            return Indents.reply("1", "Decommission Saved Successfully");
        });
        // An approved decommission: the store is to enter the RI of the TC (by decommission id).
        stub.steps.put("14", (item, request) -> {
            JSONObject r = Indents.record(stub, item).put("decomm", "APPROVED");
            Workflow.toDo(stub, "15", "RIApprove", "RI Approval", r.getString("sDecommId"), "RI to enter for decommission "
                    + r.getString("sDecommId"), r.getString("officeCode"), request.optString("sCrby"), new JSONObject());
        });

        // The RI of an approved decommission (by its id), or of an RI entered.
        stub.on("GetRIDetails", request -> ri(stub, Indents.find(stub, "sDecommId", request.optString("sDecommId"))));
        stub.on("GetRIDetailsFromXML", request -> ri(stub, Indents.ofItem(stub, request)));
        // Enters an RI (its to-do, by sWOA_ID) and sends it for approval, or ("M") changes the one
        // entered and approves it.
        stub.on("UpdateReplaceDetails", request -> {
            JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            if (item == null && !Workflow.done(stub, Workflow.toDo(stub, "15", "woaId", request.optString("sWOA_ID")),
                    request.optString("sCrby"), request.optString("sApproveComments"))) {
                return Indents.reply("-1", "This item is not pending for approval");
            }
            JSONObject r = item != null ? Indents.record(stub, item)
                    : Indents.find(stub, "sDecommId", request.optString("sDecommId"));
            for (String key : RI) {
                r.put(key, request.optString(key));
            }
            r.put("riRemarks", request.optString("sRemarks"));
            if (request.optString("sActionType").equals("M")) {
                return approve(stub, item, request);
            }
            r.put("ri", "PENDING");
            Workflow.open(stub, "15", "RIApprove", "RI Approval", r.getString("sDecommId"), r.getString("sFailureId"),
                    "RI of TC " + Indents.details(stub, r).getString("sTCCode"), r.getString("officeCode"),
                    request.optString("sCrby"), request);
            return Indents.reply("1", "RI Saved Successfully");
        });
        stub.on("ApproveRejectActionForRIOnlyPost", request -> Workflow.act(stub, request));
        // An approved RI finishes the replacement: its completion report goes for approval.
        stub.steps.put("15", (item, request) -> {
            JSONObject r = Indents.record(stub, item).put("ri", "APPROVED");
            Workflow.open(stub, "26", "CRReport", "Completion Report", r.getString("sFailureId"), r.getString("sFailureId"),
                    "Completion report of DTC " + r.getString("sDTCCode"), r.getString("officeCode"),
                    request.optString("sCrby"), new JSONObject());
        });
        stub.on("GetCRDetailsFromXML", request -> Indents.details(stub, Indents.ofItem(stub, request)));

        // A minor TC received back: the TC of a record (by failure id), with the receipt once recorded.
        stub.on("GetReceiveTcDetails", request -> {
            JSONObject r = request.optString("sWO_WFO_ID").equals("0")
                    ? Indents.find(stub, "sFailureId", request.optString("sWoRecordId")) : Indents.ofItem(stub, request);
            return Indents.details(stub, r).put("sRemarks", r.optString("receipt"));
        });
        // Records the receipt (its to-do, by record id) and sends it for approval.
        stub.on("SaveReceiveTcDetails", request -> {
            if (!Workflow.done(stub, Workflow.toDo(stub, "46|48", "recordId", request.optString("sWoRecordId")),
                    request.optString("sCrby"), request.optString("sApproveComments"))) {
                return Indents.reply("-1", "This item is not pending for approval");
            }
            JSONObject r = Indents.find(stub, "sFailureId", request.optString("sWoRecordId"));
            r.put("receipt", request.optString("sRemarks"));
            Workflow.open(stub, "46", "ReceiveMinorTC", "ReceiveMinorTC", r.getString("sFailureId"), r.getString("sFailureId"),
                    "TC of DTC " + r.getString("sDTCCode") + " received", r.getString("officeCode"),
                    request.optString("sCrby"), request);
            return Indents.reply("1", "TC Received Successfully");
        });
    }

    static JSONObject withStores(DtlmsStub stub, JSONObject r) throws JSONException {
        return Indents.details(stub, r).put("lststoredetails", stub.records.getJSONArray("stores"));
    }

    /** An RI's details: the oil quantity the section sent and the one the store acknowledged. */
    static JSONObject ri(DtlmsStub stub, JSONObject r) throws JSONException {
        return Indents.details(stub, r).put("sOilQuantity", r.getString("sOilQty"))
                .put("sRemarks", r.optString("riRemarks")).put("sAckNo", "ACK/" + r.getString("sDecommId"));
    }

    /** Approves an item whose form was changed on approval ("M"). */
    static JSONObject approve(DtlmsStub stub, JSONObject item, JSONObject request) throws JSONException {
        return Workflow.act(stub, new JSONObject(request.toString())
                .put("sWO_WFO_ID", item.getString("wfoId")).put("sActionType", "A"));
    }
}
