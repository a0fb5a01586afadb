/*
 * Stand-in endpoints for the store's inward of new DTRs (part of the DTLMS web service
 * stand-in): the dispatches and allotments of an office, an allotment's lines with what is still
 * pending, and the record of a received DTR, which takes one off its line's pending quantity and
 * enters the store's stock ("storeTcs").
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Inward {

    static void register(DtlmsStub stub) {
        stub.on("LoadDispatchNumbers", request -> {
            Set<String> numbers = new LinkedHashSet<>();
            for (JSONObject allotment : allotments(stub, request.optString("sOfficeCode"))) {
                numbers.add(allotment.getString("dispatchNumber"));
            }
            JSONArray list = new JSONArray();
            for (String number : numbers) {
                list.put(new JSONObject().put("sDispatchNumber", number));
            }
            return new JSONObject().put("Status", "1").put("Message", "").put("lstDI", list);
        });
        stub.on("LoadAllotmentNumbers", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject allotment : allotments(stub, request.optString("sOfficeCode"))) {
                if (allotment.getString("dispatchNumber").equals(request.optString("sDispatchNumber"))) {
                    list.put(new JSONObject().put("sAllotementNumber", allotment.getString("allotmentNumber")));
                }
            }
            return list.length() == 0
                    ? new JSONObject().put("Status", "0").put("Message", "No Allotments for this Dispatch Number")
                    : new JSONObject().put("Status", "1").put("Message", "").put("lstALT", list);
        });
        stub.on("GetAllotedDetails", request -> {
            JSONObject allotment = find(stub, request.optString("sOfficeCode"), request.optString("sAllotementNumber"));
            JSONObject reply = new JSONObject().put("lstALT", new JSONArray());
            if (allotment == null) {
                return reply.put("sAllotementNumber", request.optString("sAllotementNumber")).put("sTotalQuantity", "0")
                        .put("sPurchaseDate", "").put("sSupplierName", "").put("sPurchaseNumber", "").put("sSupplierID", "");
            }
            JSONArray lines = allotment.getJSONArray("lines");
            int total = 0;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                total += Integer.parseInt(line.getString("requested"));
                reply.getJSONArray("lstALT").put(new JSONObject()
                        .put("sAllotementNumber", allotment.getString("allotmentNumber"))
                        .put("sDispatchNumber", allotment.getString("dispatchNumber"))
                        .put("sCapacity", line.getString("capacity"))
                        .put("sMakeName", line.getString("makeName"))
                        .put("sDivision", line.getString("division"))
                        .put("sRequestedQnty", line.getString("requested"))
                        .put("sPendingQunty", String.valueOf(pending(line)))
                        .put("sStarRate", line.getString("starRate"))
                        .put("sMakeID", line.getString("makeId"))
                        .put("sDivisionID", line.getString("divisionId"))
                        .put("sStarRateID", line.getString("starRateId"))
                        .put("sStoreID", line.getString("storeId"))
                        .put("sCrby", allotment.getString("crBy"))
                        .put("sLocationID", allotment.getString("officeCode")));
            }
            return reply.put("sAllotementNumber", allotment.getString("allotmentNumber"))
                    .put("sTotalQuantity", String.valueOf(total))
                    .put("sPurchaseDate", allotment.getString("purchaseDate"))
                    .put("sSupplierName", allotment.getString("supplierName"))
                    .put("sPurchaseNumber", allotment.getString("purchaseNumber"))
                    .put("sSupplierID", allotment.getString("supplierId"));
        });
        stub.on("SaveInwardDetails", request -> {
            JSONObject allotment = find(stub, request.optString("sOfficeCode"), request.optString("sAllotementNumber"));
            JSONObject line = null;
            for (int i = 0; allotment != null && i < allotment.getJSONArray("lines").length(); i++) {
                JSONObject l = allotment.getJSONArray("lines").getJSONObject(i);
                if (l.getString("makeId").equals(request.optString("sMakeID"))
                        && l.getString("divisionId").equals(request.optString("sDivisionID"))
                        && l.getString("starRateId").equals(request.optString("sStarRateID"))
                        && l.getString("capacity").equals(request.optString("sCapacity"))) {
                    line = l;
                }
            }
            String tcCode = request.optString("sTcCode");
            JSONObject reply = new JSONObject().put("Status", "0");
            if (line == null) {
                return reply.put("Message", "No such line in this Allotment");
            } else if (known(stub, tcCode)) {
                return reply.put("Message", "DTr Code " + tcCode + " already exists");
            } else if (pending(line) <= 0) {
                return reply.put("Message", "No Pending quantity for this Allotment number");
            }
            line.getJSONArray("received").put(request);
            // the DTR is now new stock of the line's store
            String storeName = "";
            JSONArray stores = stub.records.getJSONArray("stores");
            for (int i = 0; i < stores.length(); i++) {
                if (stores.getJSONObject(i).getString("sStoreId").equals(line.getString("storeId"))) {
                    storeName = stores.getJSONObject(i).getString("sStoreName");
                }
            }
            stub.records.getJSONArray("storeTcs").put(new JSONObject().put("tcCode", tcCode)
                    .put("capacity", line.getString("capacity")).put("storeName", storeName)
                    .put("officeCode", allotment.getString("officeCode")).put("condition", "new"));
            return reply.put("Status", "1").put("Message", "DTr Details Saved Successfully");
        });
    }

    private static int pending(JSONObject line) throws JSONException {
        return Integer.parseInt(line.getString("requested")) - line.getJSONArray("received").length();
    }

    private static List<JSONObject> allotments(DtlmsStub stub, String officeCode) throws JSONException {
        JSONArray all = stub.records.getJSONArray("allotments");
        List<JSONObject> seen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (Workflow.inOffice(all.getJSONObject(i).getString("officeCode"), officeCode)) {
                seen.add(all.getJSONObject(i));
            }
        }
        return seen;
    }

    private static JSONObject find(DtlmsStub stub, String officeCode, String number) throws JSONException {
        for (JSONObject allotment : allotments(stub, officeCode)) {
            if (allotment.getString("allotmentNumber").equals(number)) {
                return allotment;
            }
        }
        return null;
    }

    /** Whether a DTR code is already in service, in a store or received. */
    private static boolean known(DtlmsStub stub, String tcCode) throws JSONException {
        for (String key : new String[] {"dtcs", "storeTcs"}) {
            JSONArray tcs = stub.records.getJSONArray(key);
            for (int i = 0; i < tcs.length(); i++) {
                if (tcs.getJSONObject(i).getString("tcCode").equalsIgnoreCase(tcCode)) {
                    return true;
                }
            }
        }
        JSONArray all = stub.records.getJSONArray("allotments");
        for (int i = 0; i < all.length(); i++) {
            JSONArray lines = all.getJSONObject(i).getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONArray received = lines.getJSONObject(j).getJSONArray("received");
                for (int k = 0; k < received.length(); k++) {
                    if (received.getJSONObject(k).getString("sTcCode").equalsIgnoreCase(tcCode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
