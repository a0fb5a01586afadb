/*
 * Stand-in endpoints for DTC failures (part of the DTLMS web service stand-in): the search, the
 * lists of DTCs to declare and of declared failures, the declaration, its view and its change
 * from the inbox. A declared failure is a workflow item of the form FailureEntry (BO id 9) whose
 * data is the form sent; its approval opens its estimation (of the same form, see Estimations), whose
 * approval opens the work-order item (BO id 11) for it. Failures and enhancements share their ids.
 */
package com.torsarel.dtlms.stub;

import com.torsarel.dtlms.app.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Failures {

    static void register(DtlmsStub stub) {
        stub.on("searchAtLogin", request -> {
            JSONArray found = new JSONArray();
            for (JSONObject dtc : dtcs(stub, request)) {
                found.put(dtcRow(dtc));
            }
            return new JSONObject().put("lstDTC", found);
        });
        stub.on("LoadCreateDTCFailure", request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject dtc : dtcs(stub, request)) {
                JSONObject failure = latest(stub, dtc.getString("dtcCode"), "9");
                String status = failure == null ? "" : failure.getString("status");
                rows.add(access(dtcRow(dtc), dtc, request)
                        .put("sDeclareStatus", "NO")
                        .put("sStatus", String.valueOf(status.equals("PENDING")))
                        .put("sSelfExecutionStatus", status.equals("APPROVED")
                                ? "Failure already approved for DTC Code " + dtc.getString("dtcCode") : "null")
                        .put("sFailureDate", "null").put("sReason", "null").put("sDTCReading", "null"));
            }
            return page(rows, request);
        });
        stub.on("LoadShowDTCFailure", request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject dtc : dtcs(stub, request)) {
                for (JSONObject failure : items(stub, dtc.getString("dtcCode"), "9")) {
                    JSONObject form = failure.getJSONObject("data");
                    JSONObject row = access(dtcRow(dtc), dtc, request)
                            .put("sFailureId", failure.getString("objectId"))
                            .put("sDeclareStatus", "YES")
                            .put("sStatus", String.valueOf(failure.getString("status").equals("PENDING")))
                            .put("sSelfExecutionStatus", "null")
                            .put("sFailureDate", form.getString("sFailureDate"))
                            .put("sReason", form.getString("sFailureReasure"))
                            .put("sDTCReading", form.getString("sDtcReadings"));
                    for (String key : new String[]{"sFailureType", "sHTBusing", "sLTBusing", "sHTBusingRod",
                            "sLTBusingRod", "sDrainValue", "sOilLevel", "sOilQty", "sTankCondition",
                            "sExplosionVentValve", "sBreather", "sFailedEnahancedCapacity", "sdocketDate"}) {
                        row.put(key, form.getString(key));
                    }
                    rows.add(row);
                }
            }
            return page(rows, request);
        });
        // The newest failure of the DTC (its view is that failure), else a pending enhancement.
        stub.on("CheckAlreadyExistEntryForFailure_POST", request -> {
            JSONObject failure = latest(stub, request.optString("sDtcCode"), "9");
            JSONObject enhancement = latest(stub, request.optString("sDtcCode"), "10");
            if (failure == null && enhancement != null && enhancement.getString("status").equals("PENDING")) {
                failure = enhancement;
            }
            JSONObject reply = new JSONObject().put("Message", String.valueOf(failure != null));
            return failure == null ? reply.put("Id", "0").put("Id1", "0")
                    : reply.put("Id", failure.getString("wfoId")).put("Id1", failure.getString("boId"));
        });
        stub.on("SaveFailureDetails", request -> {
            // modified from the inbox: the approver's form becomes the failure's, its declarer kept; it is approved
            JSONObject pending = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            if (pending != null) {
                pending.put("data", new JSONObject(request.toString()).put("sCrby", pending.getString("crBy")));
                return Workflow.act(stub, new JSONObject(request.toString()).put("sActionType", "A"));
            }
            String code = request.optString("sDtcCode");
            JSONObject dtc = dtc(stub, code);
            JSONObject failure = latest(stub, code, "9");
            JSONObject reply = new JSONObject().put("Status", "-1").put("FailureIdForEstimation", "");
            if (dtc == null) {
                return reply.put("Message", "DTC Code " + code + " not found");
            }
            if (failure != null && !failure.getString("status").equals("REJECTED")) {
                return reply.put("Message", "Failure already declared for DTC Code " + code);
            }
            String failureId = Enhancements.nextId(stub);
            Workflow.open(stub, "9", "FailureEntry", "Failure Entry", failureId,
                    failureId, "Failure of DTC " + code + " " + dtc.getString("dtcName"),
                    dtc.getString("officeCode"), request.optString("sCrby"), request);
            return reply.put("Status", "1").put("FailureIdForEstimation", failureId)
                    .put("Message", "Failure Declared Successfully for DTC Code " + code);
        });
        stub.on("GetFailureDetailsFromXML", request -> {
            JSONObject failure = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            if (failure == null || !failure.getString("boId").equals("9")) {
                return new JSONObject().put("Message", "No failure found");
            }
            JSONObject form = failure.getJSONObject("data");
            JSONObject dtc = dtc(stub, form.getString("sDtcCode"));
            JSONObject reply = dtcRow(dtc)
                    .put("sOfficeCode", failure.getString("officeCode"))
                    .put("sReason", form.getString("sFailureReasure"))
                    .put("sDTCReading", form.getString("sDtcReadings"))
                    .put("sGuarantySource", dtc.getString("guaranteeType"))
                    .put("sModem", form.getString("sModem").equals("1") ? "Yes" : "No");
            for (String key : new String[]{"sDtcCommissionDate", "sDtrCommissionDate", "sFailureDate",
                    "sdocketDate", "sHTBusing", "sLTBusing", "sHTBusingRod", "sLTBusingRod", "sDrainValue",
                    "sOilLevel", "sOilQty", "sTankCondition", "sExplosionVentValve", "sBreather",
                    "sFailedEnahancedCapacity", "sdocketno", "sCustName", "sCustNo", "sMeggerValue"}) {
                reply.put(key, form.getString(key));
            }
            // the form sends master-data ids (of a type) and the repairer's id; the view shows their names
            Map<String, String> names = names(stub, failure.getString("officeCode"));
            String[] keys = {"sFailureType", "FT", "sSilicaCondition", "SG", "sPurpose", "POU",
                    "sAlternateReplaceType", "ARM", "sOilType", "OT", "sDtcType", "DTCT", "sRepairer", "TR"};
            for (int i = 0; i < keys.length; i += 2) {
                String name = names.get(keys[i + 1] + form.getString(keys[i]));
                reply.put(keys[i], name == null ? "null" : name);
            }
            return reply;
        });
        // An approved failure opens its estimation (of the failure's form, under the module name
        // Estimation, with the standard lines); an approved estimation waits for its work order.
        stub.steps.put("9", (approved, request) -> {
            String id = approved.getString("objectId"), code = approved.getJSONObject("data").getString("sDtcCode");
            if (approved.getString("formName").equals("Estimation")) {
                Workflow.toDo(stub, "11", "Work Order", "WorkOrder", id, "Work order for failure " + id + " of DTC " + code,
                        approved.getString("officeCode"), approved.getString("crBy"),
                        new JSONObject().put("sFailureId", id).put("sDtcCode", code));
            } else {
                Workflow.open(stub, "9", "Estimation", "Estimation", id, id, "Estimation for failure " + id + " of DTC " + code,
                        approved.getString("officeCode"), approved.getString("crBy"),
                        new JSONObject(stub.records.getJSONObject("estimationLines").toString())
                                .put("sFailureId", id).put("sDtcCode", code));
            }
        });
    }

    /** The DTCs of the office (and the offices under it) that match the searched code, name and DTR code. */
    static List<JSONObject> dtcs(DtlmsStub stub, JSONObject request) throws JSONException {
        String code = request.optString("sDTCCode").trim().toUpperCase();
        String name = request.optString("sDTCName").trim().toUpperCase();
        String tcCode = request.optString("sTCCode").trim().toUpperCase();
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = stub.records.getJSONArray("dtcs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject dtc = all.getJSONObject(i);
            if (Workflow.inOffice(dtc.getString("officeCode"), request.optString("sOfficeCode"))
                    && dtc.getString("dtcCode").startsWith(code)
                    && dtc.getString("dtcName").toUpperCase().contains(name)
                    && dtc.getString("tcCode").toUpperCase().contains(tcCode)) {
                found.add(dtc);
            }
        }
        return found;
    }

    static JSONObject dtc(DtlmsStub stub, String code) throws JSONException {
        JSONArray all = stub.records.getJSONArray("dtcs");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("dtcCode").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The workflow items of one form for a DTC, newest first. */
    private static List<JSONObject> items(DtlmsStub stub, String code, String boId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : Workflow.items(stub)) {
            if (item.getString("boId").equals(boId) && !item.getString("formName").equals("Estimation")
                    && item.getJSONObject("data").optString("sDtcCode").equals(code)) {
                found.add(item);
            }
        }
        Collections.reverse(found);
        return found;
    }

    private static JSONObject latest(DtlmsStub stub, String code, String boId) throws JSONException {
        List<JSONObject> found = items(stub, code, boId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject dtcRow(JSONObject dtc) throws JSONException {
        return new JSONObject()
                .put("sDTCCode", dtc.getString("dtcCode")).put("sDTCName", dtc.getString("dtcName"))
                .put("sDTCId", dtc.getString("dtcId")).put("sTCCode", dtc.getString("tcCode"))
                .put("sMakeName", dtc.getString("makeName")).put("sCapacity", dtc.getString("capacity"))
                .put("sSection", dtc.getString("section")).put("sLoadKW", dtc.getString("loadKw"))
                .put("sLoadHP", dtc.getString("loadHp")).put("sRating", dtc.getString("rating"))
                .put("sDtcCommissionDate", dtc.getString("dtcCommissionDate"))
                .put("sDtrCommissionDate", dtc.getString("dtrCommissionDate"))
                .put("sDtrDateEnable", dtc.getString("dtrCommissionDate").isEmpty() ? "Enable" : "Disable")
                .put("sDTrSerialNumber", dtc.getString("dtrSerialNumber"))
                .put("sManfDate", dtc.getString("manfDate"))
                .put("sGuarenteeType", dtc.getString("guaranteeType"))
                .put("sLastRepairedBy", dtc.getString("lastRepairedBy"))
                .put("sLastRepairedDate", dtc.getString("lastRepairedDate"));
    }

    /** A section declares its own DTCs' failures; the offices above it may only look. */
    private static JSONObject access(JSONObject row, JSONObject dtc, JSONObject request) throws JSONException {
        return row.put("sAccessType", dtc.getString("officeCode").equals(request.optString("sOfficeCode")) ? "1" : "3");
    }

    /** The master data that LoadMasterData serves the office: each name by its type and id. */
    private static Map<String, String> names(DtlmsStub stub, String officeCode) throws JSONException {
        Map<String, String> names = new HashMap<>();
        JSONObject data = (JSONObject) stub.answer("LoadMasterData", new JSONObject()
                .put("sOfficeCode", AppHelper.encrypt(officeCode)).put("sRoleId", AppHelper.encrypt("1")));
        JSONArray rows = data == null ? new JSONArray() : data.getJSONArray("lstMasterData");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            names.put(row.getString("MD_TYPE") + row.getString("MD_ID"), row.getString("MD_NAME"));
        }
        rows = data == null ? new JSONArray() : data.getJSONArray("lstRepairer");
        for (int i = 0; i < rows.length(); i++) {
            names.put("TR" + rows.getJSONObject(i).getString("sRepairerId"), rows.getJSONObject(i).getString("sRepairerName"));
        }
        return names;
    }

    /** Rows sPreviousRow to NextRow (counted from 1) of the list. */
    static JSONObject page(List<JSONObject> rows, JSONObject request) throws JSONException {
        int from = Math.max(Integer.parseInt(request.optString("sPreviousRow", "0")), 1);
        int to = Math.min(Integer.parseInt(request.optString("NextRow", "0")), rows.size());
        JSONArray page = new JSONArray();
        for (int i = from; i <= to; i++) {
            page.put(rows.get(i - 1));
        }
        return new JSONObject().put("lstDeclareData", page);
    }
}
