/*
 * Stand-in endpoints for the DTC enhancement (part of the DTLMS web service stand-in): the DTC
 * search, the lists of DTCs to declare an enhancement for and of the declared enhancements
 * ("enhancements" records), the declaration, which opens a workflow item of the form
 * "Enhancement" (BO id 10), and the item's enhancement as the inbox screen loads it.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Enhancements {

    static void register(DtlmsStub stub) {
        stub.on("searchAtLoginEnhance", request -> {
            JSONArray found = new JSONArray();
            for (JSONObject dtc : Failures.dtcs(stub, request)) {
                found.put(new JSONObject().put("sDTCCode", dtc.getString("dtcCode"))
                        .put("sDTCName", dtc.getString("dtcName")).put("sTCCode", dtc.getString("tcCode")));
            }
            return new JSONObject().put("lstDTC", found);
        });
        // Every DTC of the search; "true" in sDeclareStatus while an enhancement of it waits for
        // approval.
        stub.on("LoadCreateDTCEnhancement", request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject dtc : Failures.dtcs(stub, request)) {
                rows.add(row(stub, dtc, request).put("sStatus", "NO").put("sFailureDate", "").put("sReason", "")
                        .put("sDtrcommdate", dtc.getString("dtrCommissionDate"))
                        .put("sDeclareStatus", String.valueOf(pending(stub, dtc.getString("dtcCode")) != null)));
            }
            return new JSONObject().put("lstEnhance", Failures.page(rows, request).get("lstDeclareData"));
        });
        // The declared enhancements of the search's DTCs, newest first.
        stub.on("LoadShowDTCEnhancement", request -> {
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> enhancements = Workflow.list(stub, "enhancements");
            for (int i = enhancements.size() - 1; i >= 0; i--) {
                JSONObject enhancement = enhancements.get(i);
                for (JSONObject dtc : Failures.dtcs(stub, request)) {
                    if (enhancement.getString("dtcCode").equals(dtc.getString("dtcCode"))) {
                        JSONObject form = form(stub, enhancement);
                        rows.add(row(stub, dtc, request).put("sStatus", "YES")
                                .put("sFailureDate", enhancement.getString("date"))
                                .put("sReason", form.getString("sReason"))
                                .put("sEnhancedCapacity", form.getString("sEnhancedCapacity"))
                                .put("sFailureId", enhancement.getString("id")));
                    }
                }
            }
            return new JSONObject().put("lstEnhance", Failures.page(rows, request).get("lstDeclareData"));
        });
        stub.on("SaveEnhancementDetails", request -> {
            if (!request.optString("sWO_WFO_ID").isEmpty()) {
                return modify(stub, request);
            }
            String code = request.optString("sDtcCode");
            JSONObject dtc = Failures.dtc(stub, code);
            JSONObject refused = new JSONObject().put("Status", "-1");
            if (dtc == null || !Workflow.inOffice(dtc.getString("officeCode"), request.optString("sOfficeCode"))) {
                return refused.put("Message", "DTC Code " + code + " is not in your office");
            }
            if (pending(stub, code) != null) {
                return refused.put("Message", "Enhancement already Declared  for DTC Code " + code + " and Waiting for approval");
            }
            String id = nextId(stub);
            JSONObject item = Workflow.open(stub, "10", "Enhancement", "Enhancement", id, id,
                    "DTC " + code + " from " + dtc.getString("capacity") + " to "
                            + request.optString("sEnhancedCapacity") + " KVA",
                    dtc.getString("officeCode"), request.optString("sCrby"), request);
            stub.records.getJSONArray("enhancements").put(new JSONObject().put("id", id).put("dtcCode", code)
                    .put("date", Workflow.today()).put("wfoId", item.getString("wfoId")));
            return new JSONObject().put("Status", "1").put("FailureIdForEstimation", id)
                    .put("Message", "Enhancement Declared Successfully");
        });
        stub.on("GetEnhancementDetailsFromXML", request -> {
            for (JSONObject enhancement : Workflow.list(stub, "enhancements")) {
                if (enhancement.getString("wfoId").equals(request.optString("sWO_WFO_ID"))) {
                    JSONObject dtc = Failures.dtc(stub, enhancement.getString("dtcCode"));
                    JSONObject form = form(stub, enhancement);
                    return new JSONObject().put("sDTCCode", dtc.getString("dtcCode"))
                            .put("sDTCName", dtc.getString("dtcName")).put("sTCCode", dtc.getString("tcCode"))
                            .put("sMakeName", dtc.getString("makeName")).put("sCapacity", dtc.getString("capacity"))
                            .put("sEnhancedCapacity", form.getString("sEnhancedCapacity"))
                            .put("sReason", form.getString("sReason")).put("sDocName", form.getString("sDocName"));
                }
            }
            return new JSONObject().put("Message", "No enhancement for this item");
        });
        // An approved enhancement waits for its work order (task type 2) as an approved failure does.
        stub.steps.put("10", (approved, request) -> Workflow.toDo(stub, "11", "Work Order", "WorkOrder",
                approved.getString("objectId"),
                "Work order for enhancement " + approved.getString("objectId") + " of DTC "
                        + approved.getJSONObject("data").getString("sDtcCode"),
                approved.getString("officeCode"), approved.getString("crBy"),
                new JSONObject().put("sFailureId", approved.getString("objectId")).put("sTaskType", "2")
                        .put("sDtcCode", approved.getJSONObject("data").getString("sDtcCode"))
                        .put("sEnhancedCapacity", approved.getJSONObject("data").getString("sEnhancedCapacity"))));
    }

    /** Modify and approve from the inbox: a pending item takes the new capacity and reason, and is approved. */
    private static JSONObject modify(DtlmsStub stub, JSONObject request) throws JSONException {
        JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
        if (item != null && item.getString("status").equals("PENDING")) {
            item.getJSONObject("data").put("sEnhancedCapacity", request.optString("sEnhancedCapacity"))
                    .put("sReason", request.optString("sReason"));
        }
        JSONObject reply = Workflow.act(stub, new JSONObject(request.toString()).put("sActionType", "A"));
        return reply.getString("Status").equals("1") ? reply.put("Message", "Modified and Approved Successfully") : reply;
    }

    /** What the enhancement's form sent (as modified on approval): its workflow item's data. */
    private static JSONObject form(DtlmsStub stub, JSONObject enhancement) throws JSONException {
        return Workflow.find(stub, enhancement.getString("wfoId")).getJSONObject("data");
    }

    private static JSONObject row(DtlmsStub stub, JSONObject dtc, JSONObject request) throws JSONException {
        return new JSONObject().put("sDTCCode", dtc.getString("dtcCode")).put("sDTCName", dtc.getString("dtcName"))
                .put("sTCCode", dtc.getString("tcCode")).put("sMakeName", dtc.getString("makeName"))
                .put("sCapacity", dtc.getString("capacity")).put("sDTrSerialNumber", dtc.getString("dtrSerialNumber"))
                .put("sServiceDate", dtc.getString("lastRepairedDate")).put("sLoadHP", dtc.getString("loadHp"))
                .put("sLoadKW", dtc.getString("loadKw")).put("sCommissionDate", dtc.getString("dtcCommissionDate"))
                .put("sSection", dtc.getString("section")).put("sDTCReading", "")
                .put("sAccessType", access(stub, request.optString("sRoleId")));
    }

    /** The rows' access type for a role: its lowest right on the form "Enhancement" (BO 10), "1"
     *  being the right to declare; "4" when it has none. */
    private static String access(DtlmsStub stub, String roleId) throws JSONException {
        JSONArray rights = stub.records.getJSONObject("accessRights").optJSONArray(roleId);
        String type = "4";
        for (int i = 0; rights != null && i < rights.length(); i++) {
            JSONObject right = rights.getJSONObject(i);
            if (right.getString("sBOId").equals("10") && right.getString("sAccessType").compareTo(type) < 0) {
                type = right.getString("sAccessType");
            }
        }
        return type;
    }

    /** A new failure's or enhancement's id, past those the records hold: they share their ids (a work order
     *  names either). */
    static String nextId(DtlmsStub stub) throws JSONException {
        int next = 3001;
        for (JSONObject replacement : Indents.records(stub)) {
            next = Math.max(next, Integer.parseInt(replacement.getString("sFailureId")) + 1);
        }
        for (JSONObject item : Workflow.items(stub)) {
            if (item.getString("boId").equals("9") || item.getString("boId").equals("10")) {
                next = Math.max(next, Integer.parseInt(item.getString("objectId")) + 1);
            }
        }
        return String.valueOf(next);
    }

    /** The workflow item of the DTC's enhancement that waits for approval, if any. */
    static JSONObject pending(DtlmsStub stub, String dtcCode) throws JSONException {
        for (JSONObject enhancement : Workflow.list(stub, "enhancements")) {
            JSONObject item = Workflow.find(stub, enhancement.getString("wfoId"));
            if (enhancement.getString("dtcCode").equals(dtcCode) && item.getString("status").equals("PENDING")) {
                return item;
            }
        }
        return null;
    }
}
