/*
 * Stand-in endpoints for the indents of the work orders issued (part of the DTLMS web service
 * stand-in), and the look-ups that the decommission, RI, receive-TC and completion-report
 * endpoints share. Each record of "replacements" is the work order of one failure (or
 * enhancement), and carries its indent, decommission and RI, under the service's own keys, as
 * they are entered; "indent", "decomm" and "ri" hold their state (PENDING, APPROVED).
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Indents {

    /** The keys of a record's details, "" where not entered yet. */
    static final String[] KEYS = {"sFailureId", "sTaskType", "sDTCCode", "sWOId", "sCommWoNo", "sCommDate",
            "sFailureDate", "sDeclaredBy", "sNewCapacity", "sStoreId", "sIndentId", "sIndentNo", "sIndentDate",
            "sIndentDesc", "sInvoiceId", "sInvoiceNo", "sDecommId", "sDeCommDate", "sRINumber", "sRIDate",
            "sTRReading", "sOilQty", "sRemarks", "sManualRINumber", "sWoDecommssionNo", "sRVNo", "sRVDate",
            "sOilQuantitySK", "sManualRINo"};

    static void register(DtlmsStub stub) {
        // The work orders of an office (and those under it) of one type, "YES" once the indent is declared.
        stub.on("LoadShowDTCIndent", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject r : records(stub)) {
                if (r.getString("sTaskType").equals(request.optString("sType"))
                        && Workflow.inOffice(r.getString("officeCode"), request.optString("sOfficeCode"))) {
                    rows.put(details(stub, r).put("sStatus", r.has("indent") ? "YES" : "NO"));
                }
            }
            return new JSONObject().put("lstDTC", rows);
        });
        // Declares the indent of a work order and sends it for approval.
        stub.on("SaveIndentDetails", request -> {
            JSONObject r = find(stub, "sWOId", request.optString("sWOId"));
            if (r.has("indent")) {
                return reply("-1", "Indent already declared for this Work Order");
            }
            r.put("sIndentId", "5" + r.getString("sFailureId")).put("sIndentDate", Workflow.today())
                    .put("sIndentNo", request.optString("sIndentNo"))
                    .put("sIndentDesc", request.optString("sIndentDesc")).put("indent", "PENDING");
            Workflow.open(stub, "12", "IndentCreation", "Indent", r.getString("sIndentId"), r.getString("sFailureId"),
                    "Indent " + r.getString("sIndentNo") + " for DTC " + r.getString("sDTCCode"),
                    r.getString("officeCode"), request.optString("sCrby"), request);
            return reply("1", "Indent Declared Successfully");
        });
        stub.on("GetIndentDetailsFromXML", request -> details(stub, ofItem(stub, request)));
        // An approved indent: the store issues the new TC against it (its invoice), the failed TC gets
        // its RI number, and its decommission is to be entered (by work order id).
        stub.steps.put("12", (item, request) -> {
            JSONObject r = record(stub, item).put("indent", "APPROVED");
            r.put("sInvoiceId", "6" + r.getString("sFailureId"))
                    .put("sInvoiceNo", "INV/" + r.getString("sStoreId") + "/" + r.getString("sIndentId"))
                    .put("sRINumber", "RI/" + r.getString("officeCode") + "/" + r.getString("sFailureId"));
            Workflow.toDo(stub, "14", "DeCommissioning", "DeCommission", r.getString("sWOId"), "Decommission to enter for work order "
                    + r.getString("sWOId"), r.getString("officeCode"), request.optString("sCrby"), new JSONObject());
        });
    }

    static List<JSONObject> records(DtlmsStub stub) throws JSONException {
        return Workflow.list(stub, "replacements");
    }

    public static JSONObject find(DtlmsStub stub, String key, String value) throws JSONException {
        for (JSONObject r : records(stub)) {
            if (r.optString(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** The record a workflow item is about: its record id is the failure id. */
    static JSONObject record(DtlmsStub stub, JSONObject item) throws JSONException {
        return find(stub, "sFailureId", item.getString("recordId"));
    }

    /** The record of the workflow item that the request names by sWO_WFO_ID. */
    static JSONObject ofItem(DtlmsStub stub, JSONObject request) throws JSONException {
        return record(stub, Workflow.find(stub, request.optString("sWO_WFO_ID")));
    }

    /** A record's details with its DTC's and store's, under every key the screens read. */
    static JSONObject details(DtlmsStub stub, JSONObject r) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : KEYS) {
            out.put(key, r.optString(key));
        }
        JSONObject dtc = Failures.dtc(stub, r.getString("sDTCCode")), store = null;
        JSONArray stores = stub.records.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getString("sStoreId").equals(r.getString("sStoreId"))) {
                store = stores.getJSONObject(i);
            }
        }
        return out.put("sDTCName", dtc.getString("dtcName")).put("sTCCode", dtc.getString("tcCode"))
                .put("sTCId", dtc.getString("tcCode")).put("sMakeName", dtc.getString("makeName"))
                .put("sTcMake", dtc.getString("makeName")).put("sTcSlno", dtc.getString("dtrSerialNumber"))
                .put("sCapacity", dtc.getString("capacity")).put("sTasktype", r.getString("sTaskType"))
                .put("sIssuedBy", r.getString("sDeclaredBy")).put("sLocationCode", r.getString("officeCode"))
                .put("sStoreName", store.getString("sStoreName")).put("sStoreType", store.getString("sStoreType"))
                .put("sCommissionDate", r.getString("sCommDate"));
    }

    static JSONObject reply(String status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Message", message);
    }
}
