/*
 * Stand-in endpoints for the accounts (part of the DTLMS web service stand-in): log in, device
 * registration, password reset by OTP, password change, and the master data a user's phone keeps.
 */
package com.torsarel.dtlms.stub;

import com.torsarel.dtlms.app.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Handlers registered here read and change the stub's shared records object, so a change made by
 * one request, such as a new password or a registered device, is what later requests to the same
 * stub find.
 */
class Accounts {

    /**
     * Each stub.on call ties a service name to a handler that takes the request's JSON and returns
     * the reply JSON; masterData is static and takes the records directly.
     */
    static void register(DtlmsStub stub) {
        // A user whose password was never changed gets an empty schpwd (the app then asks for a new one).
        stub.on("LoginUserPost", request -> {
            // byName ignores case in the user name, so "TestUser" and "testuser" find the same
            // record; the password must match exactly.
            JSONObject user = byName(stub, request.optString("strUsernameMOb"));
            // A missing user and a wrong password give the same reply, so the reply never tells
            // which of the two failed.
            boolean ok = user != null && user.getString("password").equals(request.optString("strPwdMob"));
            JSONObject reply = new JSONObject().put("Status", ok ? "1" : "0")
                    .put("Message", ok ? "SUCCESS" : "Invalid User Name or Password")
                    .put("schpwd", ok && !user.getBoolean("passwordChanged") ? "" : "1");
            // Pairs of reply key and user record field; a failed log-in still carries every key,
            // each with an empty string.
            String[][] keys = {{"id", "id"}, {"FullName", "fullName"}, {"OfficeCode", "officeCode"},
                    {"OfficeName", "officeName"}, {"RoleId", "roleId"}, {"Role", "role"}};
            for (String[] key : keys) {
                // getString throws JSONException when the field is absent, so every user record
                // needs all six fields for a successful log-in.
                reply.put(key[0], ok ? user.getString(key[1]) : "");
            }
            return reply;
        });
        stub.on("UserRegister", request -> {
            // Reads strUsername and strPwd, not the log-in's strUsernameMOb and strPwdMob.
            JSONObject user = byName(stub, request.optString("strUsername"));
            if (user == null || !user.getString("password").equals(request.optString("strPwd"))) {
                return new JSONObject().put("Status", "0").put("Message", "Invalid User Name or Password");
            }
            // devices is the user record's own array, so the put below changes the records, and a
            // later request with the same id meets the duplicate check.
            JSONArray devices = user.getJSONArray("devices");
            String device = request.optString("strDeviceId");
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getString(i).equals(device)) {
                    return new JSONObject().put("Status", "0").put("Message", "Device Already Registered");
                }
            }
            // Ids are compared exactly, so two ids that differ only in case are kept as two
            // devices.
            devices.put(device);
            return new JSONObject().put("Status", "1").put("Message", "Device Registered Successfully");
        });
        // Without an OTP: sends one to the user of that mobile number or email. With one: that user,
        // if it was sent to him, gets the new password (sPassword).
        stub.on("ForgtPassword", request -> {
            // contact matches the mobile number exactly or the email ignoring case; an empty
            // contact matches nobody.
            String contact = request.optString("sEmail"), otp = request.optString("sOTP");
            JSONArray users = stub.records.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                boolean his = !contact.isEmpty()
                        && (contact.equals(user.getString("mobile")) || contact.equalsIgnoreCase(user.getString("email")));
                // The first matching user in list order gets a fresh six-digit OTP, zero-padded (a
                // draw of 4217 gives "004217"), replacing any earlier one; the handler returns at
                // once, so later users are not checked.
                if (otp.isEmpty() && his) {
                    user.put("otp", String.format("%06d", new SecureRandom().nextInt(1000000)));
                    return new JSONObject().put("sMessage", "OTP has been sent to your Mobile Number");
                }
                // optString gives "" for a user who was never sent an OTP, and otp is not empty
                // here, so that user cannot reset; removing the OTP lets each one work only once.
                if (!otp.isEmpty() && his && otp.equals(user.optString("otp"))) {
                    user.remove("otp");
                    user.put("password", request.optString("sPassword")).put("passwordChanged", true);
                    return new JSONObject().put("sMessage", "Password has been reset successfully");
                }
            }
            // With no OTP this means no user matched the contact; with an OTP, the contact or the
            // OTP did not match.
            return new JSONObject().put("sMessage", otp.isEmpty() ? "Mobile No/Email is not registered" : "Invalid OTP");
        });
        stub.on("ChangePwd", request -> {
            // Finds the user by id through Workflow.user, not by name as the log-in does.
            JSONObject user = Workflow.user(stub, request.optString("struserId"));
            if (user == null || !user.getString("password").equals(request.optString("strOldPwd"))) {
                return new JSONObject().put("Status", "0").put("Message", "Old Password is incorrect");
            }
            // passwordChanged set to true makes this user's later log-ins return schpwd "1".
            user.put("password", request.optString("strNewPwd")).put("passwordChanged", true);
            return new JSONObject().put("Status", "1").put("Message", "Password Changed Successfully");
        });
        // The office and role come encrypted, as the log-in saved them.
        stub.on("LoadMasterData", request -> masterData(stub.records,
                AppHelper.decrypt(request.optString("sOfficeCode")), AppHelper.decrypt(request.optString("sRoleId"))));
    }

    /** All master data, schemes and business objects (those a role may use), and the repairers that
     *  serve the office (those of its own office or an office above it). */
    static JSONObject masterData(JSONObject records, String officeCode, String roleId) throws JSONException {
        // Rows of all seven types go into one list; MD_SLNO counts across the whole list and MD_ID
        // within the type, so the second "SG" name after three "FT" names gets MD_SLNO "5" and
        // MD_ID "2".
        JSONArray data = new JSONArray();
        JSONObject types = records.getJSONObject("masterData");
        // The order of this array fixes the row order and so every MD_SLNO.
        for (String type : new String[] {"FT", "SG", "ARM", "POU", "OT", "DTCT", "C"}) {
            JSONArray names = types.getJSONArray(type);
            for (int i = 0; i < names.length(); i++) {
                // a capacity also names its commissioning, decommissioning and enhancement account codes
                JSONArray row = names.optJSONArray(i) != null ? names.getJSONArray(i) : new JSONArray().put(names.get(i));
                data.put(new JSONObject().put("MD_SLNO", String.valueOf(data.length() + 1))
                        .put("MD_ID", String.valueOf(i + 1)).put("MD_NAME", row.getString(0)).put("MD_TYPE", type)
                        .put("MD_COMM_ACCCODE", row.optString(1)).put("MD_DECOMM_ACCCODE", row.optString(2))
                        .put("MD_ENHANCE_ACCCODE", row.optString(3)));
            }
        }
        JSONArray schemes = new JSONArray(), repairers = new JSONArray(), objects = new JSONArray();
        for (JSONArray row : Workflow.<JSONArray>list(records.getJSONArray("schemes"))) {
            schemes.put(new JSONObject().put("sSchemeid", row.getString(0)).put("sSchemeName", row.getString(1))
                    .put("sSchemeAccCode", row.getString(2)));
        }
        for (JSONArray row : Workflow.<JSONArray>list(records.getJSONArray("repairers"))) {
            // An empty office code gets no repairers; otherwise the row's office code (index 3) is
            // tested with Workflow.inOffice.
            if (!officeCode.isEmpty() && Workflow.inOffice(officeCode, row.getString(3))) {
                repairers.put(new JSONObject().put("sRepairerId", row.getString(0)).put("sRepairerName", row.getString(1))
                        .put("sRepairerStatus", row.getString(2)).put("sRepairerOfficeCode", row.getString(3)));
            }
        }
        for (JSONArray row : Workflow.<JSONArray>list(records.getJSONArray("businessObjects"))) {
            // A row without a fourth element goes to every role; otherwise that element is a comma
            // list of role ids, and wrapping both sides in commas matches whole ids only: role "1"
            // matches "1,12" but not "12,21".
            if (row.length() < 4 || ("," + row.getString(3) + ",").contains("," + roleId + ",")) {
                objects.put(new JSONObject().put("BO_ID", row.getString(0)).put("BO_FORMNAME", row.getString(1))
                        .put("BO_NAME", row.getString(2)).put("BO_CRBY", "1"));
            }
        }
        return new JSONObject().put("lstMasterData", data).put("lstSchemeNames", schemes)
                .put("lstRepairer", repairers).put("lstBusinessObject", objects);
    }

    /**
     * Returns the first user whose userName equals the given one ignoring case, or null when none
     * does.
     */
    private static JSONObject byName(DtlmsStub stub, String userName) throws JSONException {
        JSONArray users = stub.records.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userName").equalsIgnoreCase(userName)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
