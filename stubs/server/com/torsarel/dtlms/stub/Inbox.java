/*
 * Stand-in endpoints for the approval inbox (part of the DTLMS web service stand-in). A user's
 * inbox is the workflow items of his office and the offices under it that another role sent (as
 * the dashboard counts it): its pending counts per form, its pending items (searched by sender
 * and dates) and its already approved or rejected ones page by page, its senders, and an item's
 * history with its DTC. A to-do has no workflow object yet (id 0, see Workflow). A role counts and
 * lists the work orders under the one form that its Work Order row opens.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Inbox {

    static void register(DtlmsStub stub) {
        // Counts of the items in the asked status (pending when none is asked), by form.
        stub.on("getPendingCountInbox_POST", request -> {
            String status = given(request, "sStatus") == null ? "PENDING" : given(request, "sStatus");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject item : inbox(stub, request)) {
                if (item.getString("status").equals(status)) {
                    counts.merge(form(item, request), 1, Integer::sum);
                }
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                rows.put(new JSONObject().put("sBOId", count.getKey()).put("sCount", count.getValue().toString()));
            }
            return new JSONObject().put("lstpendingCountInboxPost", rows);
        });
        stub.on("LoadPendingApprovalSearchInbox", request -> page(stub, request, true));
        stub.on("LoadAlreadyApprovedSearchInbox", request -> page(stub, request, false));
        stub.on("LoadSearchFieldSentBy", request -> {
            Map<String, JSONObject> senders = new LinkedHashMap<>();
            for (JSONObject item : inbox(stub, request)) {
                senders.put(item.getString("crBy"), new JSONObject().put("sCrBy", item.getString("crBy"))
                        .put("sCreatedBY", item.getString("createdBy")));
            }
            return new JSONObject().put("lstDTC", new JSONArray(senders.values()));
        });
        // The record's history under the form: its DTC, the status of its newest item and the
        // approval steps of all its items, oldest first.
        stub.on("GetDTCDetailsHistory", request -> {
            JSONObject found = null;
            JSONArray steps = new JSONArray();
            String code = "";
            for (JSONObject item : Workflow.items(stub)) {
                if (item.getString("recordId").equals(request.optString("sRecordId"))
                        && item.getString("boId").equals(request.optString("sBOId"))) {
                    found = item;
                    code = code.isEmpty() ? item.getJSONObject("data").optString("sDtcCode") : code;
                    for (JSONObject step : Workflow.<JSONObject>list(item.getJSONArray("history"))) {
                        steps.put(step);
                    }
                }
            }
            if (found == null) {
                return new JSONObject().put("Message", "No history found");
            }
            JSONObject dtc = Failures.dtc(stub, code);
            dtc = dtc == null ? new JSONObject() : dtc;
            return new JSONObject().put("sDTCCode", code).put("sDTCName", dtc.optString("dtcName"))
                    .put("sDTRCode", dtc.optString("tcCode")).put("sStatus", found.getString("currentStatus"))
                    .put("lstWoItems", steps);
        });
    }

    /** The items of the office (and the offices under it) that a role other than the user's sent. */
    static List<JSONObject> inbox(DtlmsStub stub, JSONObject request) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : Workflow.items(stub)) {
            if (Workflow.inOffice(item.getString("officeCode"), request.optString("sOfficeCode"))
                    && !item.optString("creatorLevel").equals(request.optString("sRoleId"))) {
                items.add(item);
            }
        }
        return items;
    }

    /** Rows PreviousRow to NextRow (counted from 1, both included) of the pending or the other
     *  items of the form asked (all forms when none is), pending ones by sender and dates. */
    static JSONObject page(DtlmsStub stub, JSONObject request, boolean pending) throws JSONException {
        String form = given(request, "sBOId"), sender = given(request, "sCrby");
        String from = given(request, "sFromDate"), to = given(request, "sToDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : inbox(stub, request)) {
            String[] date = item.getString("createdOn").split("/");
            String day = date[2] + date[1] + date[0];
            if (item.getString("status").equals("PENDING") == pending
                    && (form == null || form.equals(form(item, request)))
                    && (sender == null || sender.equals(item.getString("crBy")))
                    && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                JSONObject row = new JSONObject().put("sBOName", item.getString("boName"))
                        .put("sWoDescription", item.getString("description")).put("sStatus", item.getString("status"))
                        .put("sCreatedOn", item.getString("createdOn")).put("sCreatedBY", item.getString("createdBy"))
                        .put("sWoRecordId", item.getString("recordId"))
                        .put("sCurrentStatus", item.getString("currentStatus"))
                        .put("sWO_WFO_ID", item.optBoolean("toDo") ? "0" : item.getString("wfoId"))
                        .put("sWOId", item.getString("objectId")).put("sWOA_ID", item.getString("woaId"))
                        .put("sWoBOId", item.getString("boId")).put("sBoFormName", item.getString("formName"));
                rows.add(pending ? row.put("sCreatorLevel", item.getString("creatorLevel")) : row);
            }
        }
        int first = Math.max(1, Integer.parseInt(request.optString("PreviousRow", "1")));
        int last = Math.min(rows.size(), Integer.parseInt(request.optString("NextRow", "0")));
        return new JSONObject().put(pending ? "lstPendinApproval" : "lstAlreadyApproval",
                new JSONArray(rows.subList(Math.min(first - 1, last), last)));
    }

    /** The form under which a role's inbox holds an item: roles 1, 26 and 34 open the work orders
     *  (forms 11 and 74) as form 74, the other roles as form 11. */
    static String form(JSONObject item, JSONObject request) throws JSONException {
        String boId = item.getString("boId");
        return !boId.matches("11|74") ? boId : request.optString("sRoleId").matches("1|26|34") ? "74" : "11";
    }

    /** A value the request sets: blank or "null" sets none. */
    static String given(JSONObject request, String key) {
        String value = request.optString(key).trim();
        return value.isEmpty() || value.equals("null") ? null : value;
    }
}
