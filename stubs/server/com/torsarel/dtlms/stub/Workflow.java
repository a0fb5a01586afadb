/*
 * The workflow of the DTLMS web service stand-in: the items waiting for approval that the
 * declaring screens open, the inbox lists, and ApproveRejectActionPost moves on. An item is
 * visible to its own office and to the offices above it (whose codes are its code's prefixes).
 * A to-do is an item of a form still to be filled for a record (a work order to issue, a
 * decommission, RI or TC receipt to enter): it has no workflow object yet, so the inbox sends its
 * id as 0 and shows Accept only (creator level 0); the save that fills the form finds it by what
 * the screen sends and closes it.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Workflow {

    /** What follows the approval of an item of one form (keyed by its BO id in DtlmsStub.steps). */
    interface Step {
        void follow(JSONObject approved, JSONObject request) throws JSONException;
    }

    static void register(DtlmsStub stub) {
        stub.on("ApproveRejectActionPost", request -> act(stub, request));
    }

    /** Opens a pending item of a form; data holds what the form sent. */
    public static JSONObject open(DtlmsStub stub, String boId, String boName, String formName, String objectId,
                           String recordId, String description, String officeCode, String crBy,
                           JSONObject data) throws JSONException {
        JSONObject creator = user(stub, crBy);
        JSONObject item = new JSONObject()
                .put("wfoId", nextId(stub, "wfoId", 9001))
                .put("woaId", nextId(stub, "woaId", 7001))
                .put("objectId", objectId)
                .put("boId", boId)
                .put("boName", boName)
                .put("formName", formName)
                .put("recordId", recordId)
                .put("description", description)
                .put("status", "PENDING")
                .put("currentStatus", "Pending for approval")
                .put("createdOn", today())
                .put("createdBy", creator == null ? crBy : creator.getString("fullName"))
                .put("crBy", crBy)
                .put("creatorLevel", creator == null ? "" : creator.getString("roleId"))
                .put("officeCode", officeCode)
                .put("history", new JSONArray())
                .put("data", data);
        stub.records.getJSONArray("workflow").put(item);
        return item;
    }

    /** Opens a to-do of a form for a record (its object too). */
    public static JSONObject toDo(DtlmsStub stub, String boId, String boName, String formName, String recordId,
                                  String description, String officeCode, String crBy, JSONObject data) throws JSONException {
        return open(stub, boId, boName, formName, recordId, recordId, description, officeCode, crBy, data)
                .put("toDo", true).put("creatorLevel", "0");
    }

    /** The open to-do of the forms (BO ids, a pattern) whose key holds the value a save sends; null when none. */
    static JSONObject toDo(DtlmsStub stub, String boIds, String key, String value) throws JSONException {
        for (JSONObject item : items(stub)) {
            if (item.optBoolean("toDo") && item.getString("status").equals("PENDING")
                    && item.getString("boId").matches(boIds) && item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Closes a to-do whose form was saved; false when there is none (null). */
    static boolean done(DtlmsStub stub, JSONObject toDo, String crBy, String comment) throws JSONException {
        if (toDo == null) {
            return false;
        }
        toDo.put("status", "APPROVED").put("currentStatus", "Done");
        addHistory(stub, toDo, crBy, comment);
        return true;
    }

    /** Approves ("A") or rejects ("R") a pending item, records the history line, and on approval
     *  takes the step that follows its form. */
    static JSONObject act(DtlmsStub stub, JSONObject request) throws JSONException {
        JSONObject item = find(stub, request.optString("sWO_WFO_ID"));
        JSONObject reply = new JSONObject().put("FailureIdForEstimation", "");
        if (item == null || !item.getString("status").equals("PENDING")) {
            return reply.put("Status", "-1").put("Message", "This item is not pending for approval");
        }
        boolean approve = request.optString("sActionType").equals("A");
        item.put("status", approve ? "APPROVED" : "REJECTED")
                .put("currentStatus", approve ? "Approved" : "Rejected");
        addHistory(stub, item, request.optString("sCrby"), request.optString("sApproveComments"));
        if (approve && stub.steps.containsKey(item.getString("boId"))) {
            stub.steps.get(item.getString("boId")).follow(item, request);
        }
        return reply.put("Status", "1")
                .put("FailureIdForEstimation", item.getString("objectId"))
                .put("Message", approve ? "Approved Successfully" : "Rejected Successfully");
    }

    static void addHistory(DtlmsStub stub, JSONObject item, String crBy, String comment) throws JSONException {
        JSONObject approver = user(stub, crBy);
        item.getJSONArray("history").put(new JSONObject()
                .put("CreatedOn", today())
                .put("UserComment", comment)
                .put("Approver", approver == null ? crBy : approver.getString("fullName")));
    }

    static JSONObject find(DtlmsStub stub, String wfoId) throws JSONException {
        for (JSONObject item : items(stub)) {
            if (item.getString("wfoId").equals(wfoId)) {
                return item;
            }
        }
        return null;
    }

    static List<JSONObject> items(DtlmsStub stub) throws JSONException {
        return list(stub, "workflow");
    }

    /** The records under a key of stub.records. */
    static List<JSONObject> list(DtlmsStub stub, String key) throws JSONException {
        return list(stub.records.getJSONArray(key));
    }

    /** The elements of an array, of the type that it holds. */
    @SuppressWarnings("unchecked")
    static <T> List<T> list(JSONArray all) throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add((T) all.get(i));
        }
        return list;
    }

    /** Whether an office sees records of another: its own and those of the offices under it. */
    static boolean inOffice(String recordOffice, String officeCode) {
        return recordOffice.startsWith(officeCode);
    }

    public static JSONObject user(DtlmsStub stub, String id) throws JSONException {
        JSONArray users = stub.records.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    private static String nextId(DtlmsStub stub, String key, int first) throws JSONException {
        int next = first;
        for (JSONObject item : items(stub)) {
            next = Math.max(next, Integer.parseInt(item.getString(key)) + 1);
        }
        return String.valueOf(next);
    }
}
