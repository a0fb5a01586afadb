/*
 * Stand-in endpoints for work orders (part of the DTLMS web service stand-in). A failure (or an
 * enhancement) waits for its work order as the WorkOrder to-do (BO id 11, see Workflow) that its
 * approval (a failure's estimation's) opened, with its id as record; the failure itself is the
 * FailureEntry item (BO id 9, the Enhancement item BO id 10) whose data is the form declared.
 * Issuing the work order closes the to-do, keeps the work order as a record of "replacements"
 * (see Indents; its own values under "workOrder") and opens the item that approves it, whose data
 * is that record. The list shows a work order as issued ("YES") until that item is rejected.
 * The approval of a minor failure's work order (fail type 1: no decommission, the TC is
 * repaired) opens the receipt of its TC (see Decommissions).
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class WorkOrders {

    /** The work order's own values, as the screen sends and reads them. */
    static final String[] FIELDS = {"sCommWoNo", "sCommDate", "sCommAmmount", "sAccCode", "sDeWoNo",
            "sDeCommDate", "sDeCommAmmount", "sDecomAccCode", "sCreditWO", "sCreditDate", "sCreditAmount",
            "sCreditAccCode", "sOFCommWoNo", "sOFCommDate", "sOFCommAmmount", "sOFAccCode", "sDtcScheme", "sIssuedBy"};

    static void register(DtlmsStub stub) {
        // The office's work orders of one type: the issued ones and the failures waiting for theirs.
        stub.on("LoadShowWorkOrder_POST", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject item : Workflow.items(stub)) {
                if (waiting(item) && item.getString("status").equals("PENDING")) {
                    add(stub, rows, item.getString("recordId"), item.getString("officeCode"), request);
                }
            }
            for (JSONObject r : Indents.records(stub)) {
                add(stub, rows, r.getString("sFailureId"), r.getString("officeCode"), request);
            }
            return new JSONObject().put("lstShowWorkOrder", rows);
        });
        stub.on("GetFailureBasicDetails_POST", request -> details(stub, request.optString("sFailureId")));
        stub.on("GetWODetailsFromXML_POST", request -> {
            JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            return item == null ? new JSONObject() : details(stub, item.getString("recordId"));
        });
        // The account codes of a transformer capacity, as the master data's capacities name them:
        // those of the smallest capacity that holds it.
        stub.on("GetCommDecommAccCode_POST", request -> {
            JSONArray capacities = stub.records.getJSONObject("masterData").getJSONArray("C");
            JSONArray codes = capacities.getJSONArray(capacities.length() - 1);
            for (int i = capacities.length() - 1; i >= 0; i--) {
                if (capacity(request.optString("sCapacity")) <= capacities.getJSONArray(i).getDouble(0)) {
                    codes = capacities.getJSONArray(i);
                }
            }
            return new JSONObject().put("sAccCode", codes.getString(1)).put("sDecomAccCode", codes.getString(2));
        });
        stub.on("SaveUpdateWorkOrder", request -> save(stub, request));
        Workflow.Step received = (item, request) -> {
            String id = item.getString("recordId");
            if (details(stub, id).getString("sEstFailType").equals("1")) {
                Workflow.toDo(stub, "46", "ReceiveMinorTC", "ReceiveMinorTC", id, "TC to receive for failure " + id,
                        item.getString("officeCode"), request.optString("sCrby"), new JSONObject());
            }
        };
        stub.steps.put("11", received);
        stub.steps.put("74", received);
    }

    /** Issues a new work order (workflow id "0": the to-do, by its sWOA_ID), or modifies and
     *  approves one waiting for approval. */
    static JSONObject save(DtlmsStub stub, JSONObject request) throws JSONException {
        boolean issue = request.optString("sWO_WFO_ID").equals("0");
        JSONObject item = issue ? Workflow.toDo(stub, "11", "woaId", request.optString("sWOA_ID"))
                : Workflow.find(stub, request.optString("sWO_WFO_ID"));
        if (item == null || !item.getString("status").equals("PENDING")) {
            return Indents.reply("-1", "This item is not pending for approval");
        }
        String failureId = item.getString("recordId"), office = item.getString("officeCode");
        String commWoNo = number(office, request.optString("sCommWoNo"));
        for (JSONObject other : Indents.records(stub)) {
            if (other.getString("sCommWoNo").equals(commWoNo) && !other.getString("sFailureId").equals(failureId)) {
                return Indents.reply("-1", "Work Order No " + commWoNo + " already exists");
            }
        }
        JSONObject r = Indents.find(stub, "sFailureId", failureId);
        if (r == null) {
            JSONObject failure = details(stub, failureId);
            r = new JSONObject().put("sFailureId", failureId).put("sWOId", "4" + failureId).put("officeCode", office)
                    .put("sStoreId", store(stub, office));
            for (String key : new String[]{"sTaskType", "sDTCCode", "sFailureDate", "sDeclaredBy"}) {
                r.put(key, failure.getString(key));
            }
            stub.records.getJSONArray("replacements").put(r);
        }
        JSONObject order = new JSONObject();
        for (String key : FIELDS) {
            String value = request.optString(key).trim();
            order.put(key, key.endsWith("WoNo") || key.equals("sCreditWO") ? number(office, value) : value);
        }
        r.put("workOrder", order).put("sCommWoNo", commWoNo).put("sCommDate", order.getString("sCommDate"))
                .put("sNewCapacity", request.optString("sNewCapacity"));
        if (!issue) {
            Workflow.act(stub, new JSONObject().put("sWO_WFO_ID", item.getString("wfoId")).put("sActionType", "A")
                    .put("sCrby", request.optString("sCrBy")).put("sApproveComments", request.optString("sApproveComments")));
            return Indents.reply("1", "Work Order Modified and Approved Successfully");
        }
        Workflow.done(stub, item, request.optString("sCrBy"), request.optString("sApproveComments"));
        JSONObject approval = Workflow.open(stub, request.optString("sBOId"), "Work Order", "WorkOrder",
                r.getString("sWOId"), failureId, "Work Order " + commWoNo + " for DTC " + r.getString("sDTCCode"),
                office, request.optString("sCrBy"), r);
        r.put("wfoId", approval.getString("wfoId"));
        return Indents.reply("1", "Work Order Saved Successfully");
    }

    /** A failure's to-do of its work order. */
    static boolean waiting(JSONObject item) throws JSONException {
        return item.getString("boId").equals("11") && item.optBoolean("toDo");
    }

    static void add(DtlmsStub stub, JSONArray rows, String failureId, String office, JSONObject request)
            throws JSONException {
        if (Workflow.inOffice(office, request.optString("sOfficeCode"))) {
            JSONObject row = details(stub, failureId);
            if (row.getString("sTaskType").equals(request.optString("sType"))) {
                rows.put(row);
            }
        }
    }

    /** The failure (or enhancement) as the screens read it, with its work order's values ("null"
     *  before its issue). */
    static JSONObject details(DtlmsStub stub, String failureId) throws JSONException {
        JSONObject declared = null, form = new JSONObject();
        for (JSONObject item : Workflow.items(stub)) {
            if (item.getString("formName").matches("Failure Entry|Enhancement")
                    && item.getString("objectId").equals(failureId)) {
                declared = item;
                form = new JSONObject(item.getJSONObject("data").toString());
            }
        }
        for (JSONObject item : Workflow.items(stub)) {
            if (waiting(item) && item.getString("recordId").equals(failureId)) {
                for (Iterator<String> keys = item.getJSONObject("data").keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.put(key, form.has(key) ? form.get(key) : item.getJSONObject("data").get(key));
                }
            }
        }
        JSONObject r = Indents.find(stub, "sFailureId", failureId);
        String dtcCode = r == null ? form.optString("sDtcCode") : r.getString("sDTCCode");
        JSONObject dtc = Failures.dtc(stub, dtcCode);
        dtc = dtc == null ? new JSONObject() : dtc;
        JSONObject declarer = Workflow.user(stub, form.optString("sCrby"));
        String enhanced = form.optString("sFailedEnahancedCapacity");
        JSONObject row = new JSONObject()
                .put("sFailureId", failureId)
                .put("sDTCCode", dtcCode)
                .put("sDTCName", dtc.optString("dtcName"))
                .put("sTCCode", dtc.optString("tcCode"))
                .put("sFailureDate", form.optString("sFailureDate", declared == null ? "" : declared.getString("createdOn")))
                .put("sDeclaredBy", declarer == null ? "" : declarer.getString("fullName"))
                .put("sCapacity", dtc.optString("capacity"))
                .put("sEstCapacity", dtc.optString("capacity"))
                .put("sTaskType", form.optString("sTaskType", enhanced.isEmpty() ? "1" : "4"))
                .put("sEnhancedCapacity", form.optString("sEnhancedCapacity", "null"))
                .put("sFailedEnhancedCapacity", enhanced)
                .put("sEstFailType", form.optString("sFailureType"))
                .put("sRepairer", form.optString("sRepairer"))
                .put("sGuarenteeType", form.optString("sGuarantySource", dtc.optString("guaranteeType")))
                .put("sStatus", "NO")
                .put("sWOId", JSONObject.NULL);
        for (String key : FIELDS) {
            row.put(key, JSONObject.NULL);
        }
        if (r != null) {
            for (String key : new String[]{"sTaskType", "sFailureDate", "sDeclaredBy", "sWOId", "sCommWoNo", "sCommDate"}) {
                row.put(key, r.getString(key));
            }
            row.put("sCapacity", r.getString("sNewCapacity"));
            JSONObject order = r.optJSONObject("workOrder");
            for (Iterator<String> keys = order == null ? null : order.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, order.get(key));
            }
            if (order != null) {
                row.put("sDtcScheme", schemeName(stub, order));
            }
            JSONObject approval = Workflow.find(stub, r.optString("wfoId"));
            row.put("sStatus", approval != null && approval.getString("status").equals("REJECTED") ? "NO" : "YES");
        }
        return row;
    }

    /** The name of the scheme (the nature of work) that a work order sends by id: the scheme of that id
     *  and the account code taken, else the first of that id; the id itself when none has it. */
    static String schemeName(DtlmsStub stub, JSONObject order) throws JSONException {
        String id = order.getString("sDtcScheme"), name = id;
        for (JSONArray scheme : Workflow.<JSONArray>list(stub.records.getJSONArray("schemes"))) {
            if (scheme.getString(0).equals(id) && (name.equals(id) || scheme.getString(2).equals(order.getString("sAccCode")))) {
                name = scheme.getString(1);
            }
        }
        return name;
    }

    /** A work order number as the service keeps it: the office and "WO" before the parts sent. */
    static String number(String office, String sent) {
        return sent.matches("[0/]*") ? sent : office + "/WO/" + sent;
    }

    /** The store that serves an office. */
    static String store(DtlmsStub stub, String office) throws JSONException {
        JSONArray stores = stub.records.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (Workflow.inOffice(office, stores.getJSONObject(i).getString("officeCode"))) {
                return stores.getJSONObject(i).getString("sStoreId");
            }
        }
        return stores.getJSONObject(0).getString("sStoreId");
    }

    static double capacity(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
