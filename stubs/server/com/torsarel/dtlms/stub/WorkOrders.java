/*
 * Stand-in endpoints for work orders (part of the DTLMS web service stand-in). A failure that
 * waits for its work order is a workflow item of the WorkOrder form (BO id 11) with workflow id
 * "0", the failure id as its record and the declared failure (what its form sent) as its data.
 * Issuing the work order closes that item, keeps the work order under "workOrders" and opens the
 * item that approves it; the work order then shows as issued ("YES") in the list, until that item
 * is rejected.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkOrders {

    /** The work order's own values, as the screen sends and reads them. */
    static final String[] FIELDS = {"sCommWoNo", "sCommDate", "sCommAmmount", "sAccCode", "sDeWoNo",
            "sDeCommDate", "sDeCommAmmount", "sDecomAccCode", "sCreditWO", "sCreditDate", "sCreditAmount",
            "sCreditAccCode", "sOFCommWoNo", "sOFCommDate", "sOFCommAmmount", "sOFAccCode", "sDtcScheme",
            "sIssuedBy", "sWOId"};

    static void register(DtlmsStub stub) {
        stub.on("LoadShowWorkOrder_POST", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject item : Workflow.items(stub)) {
                if (waiting(item) && Workflow.inOffice(item.getString("officeCode"), request.optString("sOfficeCode"))) {
                    JSONObject row = details(stub, item);
                    if (row.getString("sTaskType").equals(request.optString("sType"))) {
                        rows.put(row);
                    }
                }
            }
            return new JSONObject().put("lstShowWorkOrder", rows);
        });
        stub.on("GetFailureBasicDetails_POST", request -> {
            for (JSONObject item : Workflow.items(stub)) {
                if (waiting(item) && item.getString("recordId").equals(request.optString("sFailureId"))) {
                    return details(stub, item);
                }
            }
            return new JSONObject();
        });
        stub.on("GetWODetailsFromXML_POST", request -> {
            JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            return item == null ? new JSONObject() : details(stub, failure(stub, item.getString("recordId")));
        });
        stub.on("GetCommDecommAccCode_POST", request -> {
            JSONArray codes = stub.records.getJSONArray("accountCodes");
            double capacity = number(request.optString("sCapacity"));
            JSONObject code = codes.getJSONObject(codes.length() - 1);
            for (int i = codes.length() - 1; i >= 0; i--) {
                if (capacity <= codes.getJSONObject(i).getDouble("upTo")) {
                    code = codes.getJSONObject(i);
                }
            }
            return new JSONObject().put("sAccCode", code.getString("sAccCode"))
                    .put("sDecomAccCode", code.getString("sDecomAccCode"));
        });
        stub.on("SaveUpdateWorkOrder", request -> save(stub, request));
    }

    /** Issues a new work order (workflow id "0") or modifies and approves one waiting for approval. */
    static JSONObject save(DtlmsStub stub, JSONObject request) throws JSONException {
        boolean issue = request.optString("sWO_WFO_ID").equals("0");
        JSONObject item = null;
        for (JSONObject candidate : Workflow.items(stub)) {
            if (issue ? candidate.getString("woaId").equals(request.optString("sWOA_ID"))
                    : candidate.getString("wfoId").equals(request.optString("sWO_WFO_ID"))) {
                item = candidate;
            }
        }
        JSONObject reply = new JSONObject();
        if (item == null || !item.getString("status").equals("PENDING")) {
            return reply.put("Status", "-1").put("Message", "This item is not pending for approval");
        }
        String failureId = item.getString("recordId");
        String office = item.getString("officeCode");
        String commWoNo = number(office, request.optString("sCommWoNo"));
        JSONArray orders = stub.records.getJSONArray("workOrders");
        JSONObject order = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject other = orders.getJSONObject(i);
            if (other.getString("sFailureId").equals(failureId)) {
                order = other;
            } else if (other.getString("sCommWoNo").equals(commWoNo)) {
                return reply.put("Status", "-1").put("Message", "Work Order No " + commWoNo + " already exists");
            }
        }
        if (order == null) {
            order = new JSONObject().put("sFailureId", failureId).put("sWOId", String.valueOf(3001 + orders.length()));
            orders.put(order);
        }
        for (String key : FIELDS) {
            if (request.has(key) && !key.equals("sWOId")) {
                order.put(key, key.endsWith("WoNo") || key.equals("sCreditWO") ? number(office, request.optString(key)) : request.get(key));
            }
        }
        order.put("sCapacity", request.optString("sNewCapacity"));
        if (!issue) {
            Workflow.act(stub, new JSONObject().put("sWO_WFO_ID", item.getString("wfoId")).put("sActionType", "A")
                    .put("sCrby", request.optString("sCrBy")).put("sApproveComments", request.optString("sApproveComments")));
            return reply.put("Status", "1").put("Message", "Work Order Modified and Approved Successfully");
        }
        item.put("status", "APPROVED").put("currentStatus", "Work Order Issued");
        Workflow.addHistory(stub, item, request.optString("sCrBy"), request.optString("sApproveComments"));
        JSONObject approval = Workflow.open(stub, request.optString("sBOId"), "Work Order", "WorkOrder",
                order.getString("sWOId"), failureId, "Work Order " + commWoNo + " for DTC " + request.optString("sDTCCode"),
                request.optString("sOfficeCode"), request.optString("sCrBy"), order);
        order.put("wfoId", approval.getString("wfoId"));
        return reply.put("Status", "1").put("Message", "Work Order Saved Successfully");
    }

    /** The failure's item that waits for (or got) its work order. */
    static boolean waiting(JSONObject item) throws JSONException {
        return item.getString("boId").equals("11") && item.getString("wfoId").equals("0");
    }

    static JSONObject failure(DtlmsStub stub, String failureId) throws JSONException {
        for (JSONObject item : Workflow.items(stub)) {
            if (waiting(item) && item.getString("recordId").equals(failureId)) {
                return item;
            }
        }
        return null;
    }

    /** The failure as the screens read it, with its work order's values ("null" before issue). */
    static JSONObject details(DtlmsStub stub, JSONObject item) throws JSONException {
        JSONObject data = item.getJSONObject("data");
        String dtcCode = data.optString("sDtcCode");
        JSONObject dtc = new JSONObject();
        JSONArray dtcs = stub.records.getJSONArray("dtcs");
        for (int i = 0; i < dtcs.length(); i++) {
            if (dtcs.getJSONObject(i).getString("dtcCode").equals(dtcCode)) {
                dtc = dtcs.getJSONObject(i);
            }
        }
        JSONObject declarer = Workflow.user(stub, data.optString("sCrby"));
        String enhanced = data.optString("sFailedEnahancedCapacity");
        JSONObject row = new JSONObject()
                .put("sFailureId", item.getString("recordId"))
                .put("sDTCCode", dtcCode)
                .put("sDTCName", dtc.optString("dtcName"))
                .put("sTCCode", dtc.optString("tcCode"))
                .put("sFailureDate", data.optString("sFailureDate"))
                .put("sDeclaredBy", declarer == null ? item.getString("createdBy") : declarer.getString("fullName"))
                .put("sCapacity", dtc.optString("capacity"))
                .put("sEstCapacity", dtc.optString("capacity"))
                .put("sTaskType", data.optString("sTaskType", enhanced.isEmpty() ? "1" : "4"))
                .put("sEnhancedCapacity", data.optString("sEnhancedCapacity", "null"))
                .put("sFailedEnhancedCapacity", enhanced)
                .put("sEstFailType", data.optString("sFailureType"))
                .put("sRepairer", data.optString("sRepairer"))
                .put("sGuarenteeType", data.optString("sGuarantySource", dtc.optString("guaranteeType")))
                .put("sStatus", "NO");
        for (String key : FIELDS) {
            row.put(key, JSONObject.NULL);
        }
        JSONArray orders = stub.records.getJSONArray("workOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("sFailureId").equals(item.getString("recordId"))) {
                for (java.util.Iterator<String> keys = order.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, order.get(key));
                }
                JSONObject approval = Workflow.find(stub, order.getString("wfoId"));
                row.put("sStatus", approval.getString("status").equals("REJECTED") ? "NO" : "YES");
            }
        }
        return row;
    }

    /** A work order number as the service keeps it: the office and "WO" before the parts sent. */
    static String number(String office, String sent) {
        return sent.matches("[0/]*") ? sent : office + "/WO/" + sent;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
