/*
 * Stand-in endpoints for the dashboard, the DTC failure abstract and the stock status (part of
 * the DTLMS web service stand-in): the pending counts of the workflow, the failures declared and
 * those of the "dashFailures" records (a DTC and how many months ago it failed), the store
 * transformers of "storeTcs", and the access rights of a role ("accessRights").
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Dashboard {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    static final String[] SIZES = {"10", "15", "25", "50", "63", "100", "125", "150", "160", "200", "250", "300", "315",
            "400", "500", "630", "750", "1000", "1250"};
    static final String[] SIZE_KEYS = {"Ten", "Fifteen", "Twentyfive", "Fifty", "SixThree", "Hund", "OnetwentyFive",
            "OneFifty", "OneSixty", "TwoHun", "TwoFifty", "ThreeHun", "ThreeFifteen", "FourHun", "FiveHun", "SixThirty",
            "SevenFifty", "Thousand", "ThousandTwoFifty"};

    static void register(DtlmsStub stub) {
        stub.on("CheckAccessRights_POST", request -> new JSONObject().put("lstAccessRights",
                stub.records.getJSONObject("accessRights").optJSONArray(request.optString("sRoleId"))));
        stub.on("GetTotalPendingCount_Post", request -> counts(stub, request.optString("sOfficeCode"),
                request.optString("sRoleId")));
        stub.on("LoadBarGraph", request -> {
            JSONObject reply = new JSONObject();
            int year = LocalDate.now().getYear();
            for (int m = 0; m < 12; m++) {
                reply.put("present" + MONTHS[m], 0).put("previous" + MONTHS[m], 0);
            }
            for (JSONObject failure : failures(stub, request.optString("sOfficeCode"))) {
                LocalDate date = (LocalDate) failure.get("date");
                String key = (date.getYear() == year ? "present" : "previous") + MONTHS[date.getMonthValue() - 1];
                if (date.getYear() >= year - 1) {
                    reply.put(key, reply.getInt(key) + 1);
                }
            }
            return reply;
        });
        stub.on("LoadDTCFailureAbstract", request -> {
            LocalDate now = LocalDate.now();
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject failure : failures(stub, request.optString("sOfficeCode"))) {
                JSONObject dtc = failure.getJSONObject("dtc");
                String key = dtc.getString("section") + "|" + dtc.getString("capacity");
                if (!rows.containsKey(key)) {
                    rows.put(key, new JSONObject().put("sSection", dtc.getString("section"))
                            .put("sLocationCode", dtc.getString("officeCode")).put("sTcCapacity", dtc.getString("capacity"))
                            .put("sCount", 0).put("sCurrentStatus", 0).put("sManfDate", 0));
                }
                LocalDate date = (LocalDate) failure.get("date");
                boolean thisYear = date.getYear() == now.getYear();
                JSONObject row = rows.get(key);
                add(row, "sCount", thisYear);
                add(row, "sCurrentStatus", thisYear && (date.getMonthValue() - 1) / 3 == (now.getMonthValue() - 1) / 3);
                add(row, "sManfDate", thisYear && date.getMonthValue() == now.getMonthValue());
            }
            return new JSONObject().put("lstDTC", new JSONArray(rows.values()));
        });
        // Rows per store (those of the store and capacity asked for, blank for all) and the totals.
        stub.on("LoadStockGrid", request -> {
            Map<String, int[]> stores = new LinkedHashMap<>();
            for (JSONObject tc : Workflow.list(stub, "storeTcs")) {
                String store = tc.getString("storeName"), capacity = tc.getString("capacity");
                String storeAsked = request.optString("sStoreName"), capacityAsked = request.optString("sCapacity");
                if ((storeAsked.isEmpty() || storeAsked.equals(store))
                        && (capacityAsked.isEmpty() || capacityAsked.equals(capacity))) {
                    stores.computeIfAbsent(store, s -> new int[SIZES.length])[Arrays.asList(SIZES).indexOf(capacity)]++;
                }
            }
            JSONObject reply = new JSONObject();
            JSONArray rows = new JSONArray();
            int grandTotal = 0;
            for (Map.Entry<String, int[]> store : stores.entrySet()) {
                JSONObject row = new JSONObject().put("sStoreName", store.getKey());
                int total = 0;
                for (int i = 0; i < SIZES.length; i++) {
                    row.put(SIZE_KEYS[i], String.valueOf(store.getValue()[i]));
                    reply.put(SIZE_KEYS[i], String.valueOf(reply.optInt(SIZE_KEYS[i]) + store.getValue()[i]));
                    total += store.getValue()[i];
                }
                rows.put(row.put("GrandTotal", String.valueOf(total)));
                grandTotal += total;
            }
            return reply.put("lstDTCSS", rows).put("GrandTotal", String.valueOf(grandTotal));
        });
    }

    /** The office's pending workflow items by kind, its inbox (the items others sent), its DTCs,
     *  and the transformers of its stores by capacity, condition and what they wait for. */
    static JSONObject counts(DtlmsStub stub, String office, String roleId) throws JSONException {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (JSONObject item : Workflow.items(stub)) {
            if (!Workflow.inOffice(item.getString("officeCode"), office)) {
                continue;
            }
            String status = item.getString("status");
            if (!item.optString("creatorLevel").equals(roleId)) {
                count(n, "inboxTotal", true);
                count(n, "inboxPending", status.equals("PENDING"));
                count(n, "inboxApprove", status.equals("APPROVED"));
                count(n, "inboxReject", status.equals("REJECTED"));
            }
            if (status.equals("PENDING")) {
                String kind = item.getString("boId");
                count(n, "estimateCount", kind.equals("9"));
                count(n, "pendingforWO", kind.equals("11") || kind.equals("74"));
                count(n, "singleWorkOrderCount", kind.equals("74"));
                count(n, "pendingforIndent", kind.equals("12") || kind.equals("29"));
                count(n, "pendingForDicommission", kind.equals("14"));
                count(n, "pendingforRI", kind.equals("15"));
                count(n, "pendingforCr", kind.equals("26"));
                count(n, "pendingforCommission", kind.equals("26"));
                count(n, "ComissionPendingCount", kind.equals("26"));
                count(n, "ReceiveTCPendingCount", kind.equals("46") || kind.equals("48"));
            }
        }
        n.put("totalCount", failures(stub, office).size());
        int dtcs = 0;
        for (JSONObject dtc : Workflow.list(stub, "dtcs")) {
            dtcs += Workflow.inOffice(dtc.getString("officeCode"), office) ? 1 : 0;
        }
        n.put("totalDtcCount", dtcs);
        for (JSONObject tc : Workflow.list(stub, "storeTcs")) {
            if (!Workflow.inOffice(tc.getString("officeCode"), office)) {
                continue;
            }
            int kva = tc.getInt("capacity");
            String condition = tc.getString("condition"), pending = tc.optString("pending");
            count(n, "Loadless25CapacityTCDetail", kva < 25);
            count(n, "Loadbtw25_100CapacityTCDetail", kva >= 25 && kva <= 100);
            count(n, "Loadbtw125_250CapacityTCDetail", kva > 100 && kva <= 250);
            count(n, "Loadgreater250CapacityTCDetail", kva > 250);
            count(n, "LoadTCpending_" + pending + "_countDetail", !pending.isEmpty());
            count(n, "repaireTotalDTr", pending.equals("repair"));
            count(n, "repaireStoreDTr", pending.equals("repair") && tc.optString("repairAt").equals("store"));
            count(n, "repaireFieldDTr", pending.equals("repair") && tc.optString("repairAt").equals("field"));
            count(n, "NewTCDetail", condition.equals("new"));
            count(n, "RPGoodTCDetail", condition.equals("repairGood"));
            count(n, "strRepaireGood", condition.equals("repairGood"));
            count(n, "REGoodTCDetail", condition.equals("releaseGood"));
            count(n, "FaultyTCDetail", condition.equals("faulty"));
            count(n, "repaireFaultsDTr", condition.equals("faulty"));
            count(n, "MobileTCDetail", condition.equals("mobile"));
        }
        JSONObject reply = new JSONObject().put("status", dtcs > 0 ? "1" : "0");
        for (String key : ("estimateCount totalCount pendingforWO pendingforIndent pendingforCommission pendingforRI"
                + " pendingforCr repaireTotalDTr repaireStoreDTr repaireFieldDTr repaireFaultsDTr inboxApprove"
                + " inboxPending inboxReject inboxTotal totalDtcCount singleWorkOrderCount ReceiveTCPendingCount"
                + " ComissionPendingCount pendingForDicommission strRepaireGood Loadless25CapacityTCDetail"
                + " Loadbtw25_100CapacityTCDetail Loadbtw125_250CapacityTCDetail Loadgreater250CapacityTCDetail"
                + " LoadTCpending_repair_countDetail LoadTCpending_issue_countDetail LoadTCpending_release_countDetail"
                + " NewTCDetail REGoodTCDetail RPGoodTCDetail FaultyTCDetail MobileTCDetail").split(" ")) {
            reply.put(key, String.valueOf(n.getOrDefault(key, 0)));
        }
        return reply;
    }

    /** The failures of the office's DTCs, each with its DTC and its date: the history of "dashFailures"
     *  (how many months ago) and the failures declared that are not rejected (on their failure date). */
    static List<JSONObject> failures(DtlmsStub stub, String office) throws JSONException {
        List<JSONObject> failures = new ArrayList<>();
        for (JSONObject failure : Workflow.list(stub, "dashFailures")) {
            addFailure(stub, failures, office, failure.getString("dtcCode"),
                    LocalDate.now().minusMonths(failure.getInt("monthsAgo")));
        }
        for (JSONObject item : Workflow.items(stub)) {
            if (item.optString("formName").equals("Failure Entry") && !item.getString("status").equals("REJECTED")) {
                JSONObject form = item.getJSONObject("data");
                addFailure(stub, failures, office, form.optString("sDtcCode"), LocalDate.parse(
                        form.optString("sFailureDate", item.getString("createdOn")).trim(), DAY));
            }
        }
        return failures;
    }

    private static void addFailure(DtlmsStub stub, List<JSONObject> failures, String office, String dtcCode,
                                   LocalDate date) throws JSONException {
        JSONObject dtc = Failures.dtc(stub, dtcCode);
        if (dtc != null && Workflow.inOffice(dtc.getString("officeCode"), office)) {
            failures.add(new JSONObject().put("dtc", dtc).put("date", date));
        }
    }

    private static void count(Map<String, Integer> n, String key, boolean when) {
        if (when) {
            n.merge(key, 1, Integer::sum);
        }
    }

    private static void add(JSONObject row, String key, boolean when) throws JSONException {
        row.put(key, row.getInt(key) + (when ? 1 : 0));
    }
}
