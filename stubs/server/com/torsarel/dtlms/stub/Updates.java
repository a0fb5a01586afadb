/*
 * Stand-in endpoints for the app's update check (part of the DTLMS web service stand-in), and
 * the APK files of "apks" on its FTP server, where AppHelper.downloadExtApk fetches them.
 */
package com.torsarel.dtlms.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class Updates {

    static void register(DtlmsStub stub) throws IOException, JSONException {
        File folder = new File(stub.ftpFolder, "DTLMS_EXT_APK/ENHANCEMENTDOCS");
        folder.mkdirs();
        JSONArray seeded = stub.records.getJSONArray("apks");
        for (int i = 0; i < seeded.length(); i++) {
            Files.write(new File(folder, seeded.getJSONObject(i).getString("file")).toPath(),
                    ("DTLMS " + seeded.getJSONObject(i).getString("version")).getBytes(StandardCharsets.UTF_8));
        }
        // The newest APK the service holds, against the version the phone runs.
        stub.on("RetrieveLatestApkDetails", request -> {
            JSONArray apks = stub.records.getJSONArray("apks");
            JSONObject newest = apks.getJSONObject(0);
            for (int i = 1; i < apks.length(); i++) {
                if (compare(apks.getJSONObject(i).getString("version"), newest.getString("version")) > 0) {
                    newest = apks.getJSONObject(i);
                }
            }
            String version = newest.getString("version");
            boolean newer = compare(version, request.optString("CurrentVersion", "0")) > 0;
            return new JSONObject()
                    .put("Status", newer ? "0" : "1")
                    .put("Message", newer ? "New Update Available" : "You are using the latest version")
                    .put("ApkVersion", version)
                    .put("CurrentVersion", version)
                    .put("IsMandatory", newest.getString("mandatory"))
                    .put("FolderName", newer ? newest.getString("file") : "");
        });
    }

    /** Compares dotted version numbers part by part, "1.10" being newer than "1.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
