/*
 * Shows, per category, how many items are waiting for approval, and opens the matching detail list
 * when a category is tapped. onCreate loads the office code and role id from the "mydata"
 * preferences, decrypts them into AppHelper's shared static fields and binds the views. Only then
 * does it call loadPendingCounts, whose POST reads those fields and whose asynchronous reply
 * writes into the badge views. onClick builds an intent for Detail_App_Inbox_RecyclerView that
 * carries a business-object key, a form name and the countStatus received at launch. It picks the
 * key by role, the same way the count reply maps several keys onto one badge.
 */
package com.torsarel.dtlms.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Approval_Inbox extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the launching intent after onCreate; each handled click replaces it with the outgoing
     * intent.
     */
    Intent intent;
    TextView receiveTcButton, decommissionButton, completionReportButton, failureBadge, enhancementBadge, workOrderBadge, receiveTcBadge, indentBadge, decommissionBadge, completionReportBadge,riBadge;
    TextView failureView, enhancementView, workOrderView, indentView, riApprovalView;

    /**
     * After a reply, these hold the id and count of the last array entry processed.
     */
    String lastBoId = "", lastCount = "";
    String countStatus;

    /**
     * The request body carries the role, the office and countStatus. The reply is handled in
     * Volley's callback, after this method has already returned.
     */
    public void loadPendingCounts() {
        String urlJsonObj = AppHelper.serviceUrl + "getPendingCountInbox_POST/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("sRoleId", AppHelper.roleId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sStatus", countStatus);

        JSONObject jsonObj = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, urlJsonObj, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing array or entry field throws JSONException; the catch prints it and
                    // skips the remaining entries, and badges already set keep their values.
                    JSONArray jsonArray = response.getJSONArray("lstpendingCountInboxPost");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objCount = jsonArray.getJSONObject(i);
                        lastBoId = objCount.getString("sBOId");
                        lastCount = objCount.getString("sCount");

                        // Ids are compared as strings, and unmatched ids are ignored. Some ids
                        // share a badge (11 and 74, 12 and 29, 46 and 48), so when both arrive the
                        // later array entry wins: 11 with "3" followed by 74 with "5" leaves "5".
                        if ("9".equals(lastBoId)) {
                            failureBadge.setText(lastCount);
                        } else if ("10".equals(lastBoId)) {
                            enhancementBadge.setText(lastCount);
                        } else if ("11".equals(lastBoId)) {
                            workOrderBadge.setText(lastCount);
                        } else if ("74".equals(lastBoId)) {
                            workOrderBadge.setText(lastCount);
                        } else if ("12".equals(lastBoId)) {
                            indentBadge.setText(lastCount);
                        } else if ("29".equals(lastBoId) && AppHelper.roleId.equals("2")) {
                            indentBadge.setText(lastCount);
                        } else if ("14".equals(lastBoId)) {
                            decommissionBadge.setText(lastCount);
                        } else if ("46".equals(lastBoId)) {
                            receiveTcBadge.setText(lastCount);
                        } else if ("48".equals(lastBoId)) {
                            receiveTcBadge.setText(lastCount);
                        } else if ("26".equals(lastBoId)) {
                            completionReportBadge.setText(lastCount);
                        } else if ("15".equals(lastBoId)) {
                            riBadge.setText(lastCount);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides any progress dialog and reports the error through AppHelper, with this
                // activity as context.
                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error,Approval_Inbox.this);
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the slide animation replaces the default closing transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.InboxFailureENtry:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                intent.putExtra("YourKey", "9");
                intent.putExtra("FormName", "FailureEntry");
                // The failure entry is the only branch that sets SEARCHDATA.
                intent.putExtra("SEARCHDATA","NOTSEARCH");
                break;

            case R.id.InboxEnhancementENtry:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                intent.putExtra("YourKey", "10");
                intent.putExtra("FormName", "Enhancement");
                break;

            case R.id.InboxWorkOrder:
                 intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);

                // Roles "26", "34" and "1" get key 74 and all others get key 11; these are the two
                // ids that loadPendingCounts shows on the work order badge.
                if (AppHelper.roleId.equals("26") || AppHelper.roleId.equals("34") || AppHelper.roleId.equals("1")) {
                    intent.putExtra("YourKey", "74");
                    intent.putExtra("FormName", "WorkOrder_sdo");
                } else {
                    intent.putExtra("YourKey", "11");
                    intent.putExtra("FormName", "WorkOrder");
                }
                break;

            case R.id.InboxIndent:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                // Role "2" gets key 29 and all others get 12, matching the role check on id 29 in
                // loadPendingCounts.
                if (AppHelper.roleId.equals("2")) {
                     intent.putExtra("YourKey", "29");
                     intent.putExtra("FormName", "PseudoIndent");
                } else {
                    intent.putExtra("YourKey", "12");
                    intent.putExtra("FormName", "IndentCreation");
                }
                break;

            case R.id.InboxDecommision:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                intent.putExtra("YourKey", "14");
                intent.putExtra("FormName", "DeCommissioning");
                break;
            case R.id.InboxRIApproval:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                intent.putExtra("YourKey", "15");
                intent.putExtra("FormName", "RIApprove");
                break;

            case R.id.InboxReceiveTc:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                // Role "3" gets key 48 and all others get 46; both ids feed the receive badge.
                if (AppHelper.roleId.equals("3")) {
                    intent.putExtra("YourKey", "48");
                    intent.putExtra("FormName", "ReceiveMinorTCBy_EE");
                } else {
                    intent.putExtra("YourKey", "46");
                    intent.putExtra("FormName", "ReceiveMinorTC");
                }
                break;

            case R.id.InboxCompletionReport:
                intent = new Intent(this, Detail_App_Inbox_RecyclerView.class);
                intent.putExtra("YourKey", "26");
                intent.putExtra("FormName", "CRReport");
                break;

            default:
                // Unknown views return here, so the shared intent field is never started with
                // stale extras.
                return;
        }
        // Every handled branch passes on the countStatus this screen was launched with.
        intent.putExtra("countStatus", countStatus);
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_approval_inbox);

        // The warning does not stop setup; the count request is still sent further down.
        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showSnackbar(this, AppHelper.noInternetMessage);
        }

        intent = getIntent();
        countStatus = intent.getStringExtra("countStatus");
        //setting homeButton as UpNavigation

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setTitle(getResources().getString(R.string.aApprovalInbox));

        SharedPreferences preferences = getSharedPreferences("mydata", MODE_PRIVATE);
        // When the key is absent, the stored value falls back to the current AppHelper value, and
        // whichever value results is passed through decrypt before use.
        AppHelper.officeCode = preferences.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        AppHelper.roleId = preferences.getString("RoleId", AppHelper.roleId);
        AppHelper.roleId = AppHelper.decrypt(AppHelper.roleId);

        failureView = (TextView) findViewById(R.id.InboxFailureENtry);
        enhancementView = (TextView) findViewById(R.id.InboxEnhancementENtry);
        workOrderView = (TextView) findViewById(R.id.InboxWorkOrder);
        indentView = (TextView) findViewById(R.id.InboxIndent);
        decommissionButton = (TextView) findViewById(R.id.InboxDecommision);
        receiveTcButton = (TextView) findViewById(R.id.InboxReceiveTc);
        riApprovalView = (TextView) findViewById(R.id.InboxRIApproval);
        completionReportButton = (TextView) findViewById(R.id.InboxCompletionReport);

        failureBadge = (TextView) findViewById(R.id.txtfailureBadge);
        enhancementBadge = (TextView) findViewById(R.id.txtenhanceBadge);
        workOrderBadge = (TextView) findViewById(R.id.txtWoBadge);
        indentBadge = (TextView) findViewById(R.id.txtIndentBadge);
        decommissionBadge = (TextView) findViewById(R.id.txtDeCommBadge);
        receiveTcBadge = (TextView) findViewById(R.id.txttcBadge);
        completionReportBadge = (TextView) findViewById(R.id.txtCRBadge);
        riBadge = (TextView) findViewById(R.id.txtRIBadge);

        // Must come after the AppHelper assignments, which supply the request parameters, and
        // after the badge lookups, which the reply writes to.
        loadPendingCounts();

        failureView.setOnClickListener(this);
        enhancementView.setOnClickListener(this);
        workOrderView.setOnClickListener(this);
        indentView.setOnClickListener(this);
        decommissionButton.setOnClickListener(this);
        receiveTcButton.setOnClickListener(this);
        riApprovalView.setOnClickListener(this);
        completionReportButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, is handled as a back press,
        // so the same exit animation runs.
        onBackPressed();
        return true;
    }
}
