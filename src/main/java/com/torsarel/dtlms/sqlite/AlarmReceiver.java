/*
 * Rebuilds the locally stored access rights for the current role: it reloads and decrypts the role
 * id into AppHelper.roleId, empties the user-mapping table, then posts the role id to
 * CheckAccessRights_POST and saves one AccessRight per entry of lstAccessRights. The table is
 * cleared before the request is sent, so if the request fails the table stays empty.
 */
package com.torsarel.dtlms.sqlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences preferences =  context.getSharedPreferences("mydata", Context.MODE_PRIVATE);

        // If RoleId is not stored, the current AppHelper.roleId is passed to decrypt unchanged.
        AppHelper.roleId=preferences.getString("RoleId", AppHelper.roleId);
        AppHelper.roleId=AppHelper.decrypt(AppHelper.roleId);

        final DtlmsDatabaseHelper db= new DtlmsDatabaseHelper(context);

        db.clearUserMappings();// delete reccords from table

        final String accessRightsUrl = AppHelper.serviceUrl + "CheckAccessRights_POST/";

        Map<String, String> paramsAccessRights = new HashMap<String, String>();
        paramsAccessRights.put("sRoleId", AppHelper.roleId);
        JsonObjectRequest accessRightsRequest = new JsonObjectRequest(Request.Method.POST, accessRightsUrl, new JSONObject(paramsAccessRights), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JSONArray accessRights = null;
                try {
                    // A missing list or field throws JSONException; rows saved before that point
                    // remain, and later ones are skipped.
                    accessRights = response.getJSONArray("lstAccessRights");

                    for (int i = 0; i < accessRights.length(); i++) {
                        JSONObject jsonObject = accessRights.getJSONObject(i);
                        String accessType = jsonObject.getString("sAccessType");
                        String boId = jsonObject.getString("sBOId");

                        // The role field of each saved row is the literal "RoleID".
                        AccessRight accessRight = new AccessRight(boId, accessType, "RoleID");
                        db.saveUserMapping(accessRight);
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // No retry policy is applied, so Volley's default one governs this request.
        AppController.getInstance().addToRequestQueue(accessRightsRequest);
    }
}
