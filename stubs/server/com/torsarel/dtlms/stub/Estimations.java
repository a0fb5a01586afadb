/*
 * Stand-in endpoints for estimations (part of the DTLMS web service stand-in). An estimation is a
 * workflow item of the failure's form (BO id 9) under the module name Estimation, which the
 * failure's approval opens (see Failures) and whose approval opens its work order. Its data holds the
 * failure it is for, its document's name and its labour, material and salvage lines (name and
 * quantity), at first those of "estimationLines"; the rates are those of "estimationRates", and a
 * line's amount is its quantity at its rate with tax. The document comes by FTP, into
 * DTLMSFILES/ESTIMATIONDOCS/<failure id>/.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

class Estimations {

    static final String[] LISTS = {"lstLabour", "lstMaterial", "lstSalvage"};

    static void register(DtlmsStub stub) {
        stub.on("GetEstimationDetailsFromXML", request -> {
            JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            if (item == null) {
                return new JSONObject().put("Message", "No estimation found");
            }
            JSONObject data = item.getJSONObject("data");
            JSONObject failure = WorkOrders.details(stub, data.getString("sFailureId"));
            JSONObject reply = new JSONObject().put("sFailureId", data.getString("sFailureId"))
                    .put("sDTCCode", failure.getString("sDTCCode")).put("sDTCName", failure.getString("sDTCName"))
                    .put("sDocName", data.optString("sDocName"));
            for (String list : LISTS) {
                JSONArray lines = new JSONArray();
                for (int i = 0; i < data.getJSONArray(list).length(); i++) {
                    JSONObject line = data.getJSONArray(list).getJSONObject(i);
                    JSONObject rate = rate(stub, line.getString("sMaterialName"));
                    double quantity = Double.parseDouble(line.getString("sQuantity"));
                    double amount = quantity * rate.getDouble("sBaseRate") * (1 + rate.getDouble("sTaxRate") / 100);
                    lines.put(new JSONObject(rate.toString()).put("sQuantity", line.getString("sQuantity"))
                            .put("sAmount", String.format(Locale.US, "%.2f", amount)));
                }
                reply.put(list, lines);
            }
            return reply;
        });
        // Takes the quantities (and the document) as modified, then approves the estimation.
        stub.on("SaveUpdateEstimation", request -> {
            JSONObject item = Workflow.find(stub, request.optString("sWO_WFO_ID"));
            if (item == null || !item.getString("status").equals("PENDING")) {
                return Indents.reply("-1", "This item is not pending for approval");
            }
            JSONObject data = item.getJSONObject("data");
            for (String list : LISTS) {
                JSONArray lines = new JSONArray();
                for (int i = 0; i < request.getJSONArray(list).length(); i++) {
                    JSONObject line = request.getJSONArray(list).getJSONObject(i);
                    rate(stub, line.getString("sMaterialName"));
                    lines.put(new JSONObject().put("sMaterialName", line.getString("sMaterialName"))
                            .put("sQuantity", line.getString("sQuantity")));
                }
                data.put(list, lines);
            }
            if (!request.optString("sDocName").isEmpty()) {
                File document = new File(stub.ftpFolder, "DTLMSFILES/ESTIMATIONDOCS/" + data.getString("sFailureId")
                        + "/" + request.getString("sDocName"));
                if (!document.isFile()) {
                    return Indents.reply("-1", "Estimation document " + request.getString("sDocName") + " not received");
                }
                data.put("sDocName", request.getString("sDocName"));
            }
            Workflow.act(stub, new JSONObject().put("sWO_WFO_ID", item.getString("wfoId")).put("sActionType", "A")
                    .put("sCrby", request.optString("sCrBy")).put("sApproveComments", request.optString("sApproveComments")));
            return Indents.reply("1", "Estimation Modified and Approved Successfully");
        });
    }

    static JSONObject rate(DtlmsStub stub, String materialName) throws JSONException {
        JSONArray rates = stub.records.getJSONArray("estimationRates");
        for (int i = 0; i < rates.length(); i++) {
            if (rates.getJSONObject(i).getString("sMaterialName").equals(materialName)) {
                return rates.getJSONObject(i);
            }
        }
        throw new JSONException("No rate for " + materialName);
    }
}
