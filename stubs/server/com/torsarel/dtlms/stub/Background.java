/*
 * Stand-in endpoint for the app's background check of the workflow waiting on a user (part of the
 * DTLMS web service stand-in).
 */
package com.torsarel.dtlms.stub;

import org.json.JSONObject;

class Background {

    static void register(DtlmsStub stub) {
        // The pending items of the office and the offices under it that wait on this role: those
        // raised by another role.
        stub.on("GetPendingWorkflow", request -> {
            int count = 0;
            for (JSONObject item : Workflow.items(stub)) {
                if (item.getString("status").equals("PENDING")
                        && Workflow.inOffice(item.getString("officeCode"), request.getString("sOfficeCode"))
                        && !item.getString("creatorLevel").equals(request.getString("sRoleId"))) {
                    count++;
                }
            }
            return new JSONObject().put("totalPendingCount", String.valueOf(count))
                    .put("Message", count == 0 ? "No items are pending for your approval"
                            : count + " item(s) are pending for your approval");
        });
    }
}
