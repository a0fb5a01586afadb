/*
 * Stand-in endpoint for the contacts of each level that About Us caches (part of the DTLMS web
 * service stand-in).
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class Contacts {

    static void register(DtlmsStub stub) {
        // Every contact person of every level, under the keys the app reads.
        stub.on("getCCLevels", request -> {
            JSONArray contacts = stub.records.getJSONArray("contacts");
            JSONArray reply = new JSONArray();
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                reply.put(new JSONObject()
                        .put("sCCName", c.getString("name"))
                        .put("sCCMobileNo", c.getString("mobile"))
                        .put("sCCEmail", c.getString("email"))
                        .put("sDiv", c.getString("division"))
                        .put("sCircle", c.getString("circle"))
                        .put("sCCLevel", c.getString("level")));
            }
            return reply;
        });
    }
}
