package com.torsarel.dtlms.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import model.InboxItem;
import model.IndentItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One indent. From the indent list (key "Dummy", "Data" = IndentItem) it declares the indent of a
 * work order, or shows it once declared. From the inbox (key "Inbox", "inbox" = InboxItem) it
 * loads the declared indent and approves, rejects or shows it, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_IndentView extends AppCompatActivity {
    TextView failureIdLabel, failureIdView, dtcCodeView, dtcNameView, tcCodeView, woNoView, storeNameView, saveButton;
    EditText indentNoInput, indentDescInput, commentInput;
    RelativeLayout updateLayout;
    CardView actionCard;
    IndentItem indent;
    InboxItem inboxItem = new InboxItem();
    Boolean hasViewRight = true, hasEditRight = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare__detail__indent_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("mydata", 0);
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.lastSelectedId = AppHelper.decrypt(prefs.getString("id", AppHelper.lastSelectedId));

        failureIdLabel = (TextView) findViewById(R.id.tvFailureId);
        failureIdView = (TextView) findViewById(R.id.txtFailureId);
        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        woNoView = (TextView) findViewById(R.id.txtWONo);
        storeNameView = (TextView) findViewById(R.id.txtStoreName);
        indentNoInput = (EditText) findViewById(R.id.etIndentNo);
        indentDescInput = (EditText) findViewById(R.id.etIndentDesc);
        commentInput = (EditText) findViewById(R.id.txtComment);
        saveButton = (TextView) findViewById(R.id.btnsave);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        actionCard = (CardView) findViewById(R.id.hideCardView);
        actionCard.setVisibility(View.GONE);

        if (getIntent().getStringExtra("key").equals("Inbox")) {
            inboxItem = getIntent().getExtras().getParcelable("inbox");
            String buttonLabel = getIntent().getStringExtra("pageVisibleBTN");
            saveButton.setText(buttonLabel);
            disableFields();
            // Reject sends "R"; approve, and modify (nothing here to modify), send "A".
            if (buttonLabel.equals(getResources().getString(R.string.view))) {
                updateLayout.setVisibility(View.GONE);
            } else {
                actionCard.setVisibility(View.VISIBLE);
                AppHelper.pendingTitle = buttonLabel.equals(getResources().getString(R.string.reject)) ? "R" : "A";
            }
            loadIndentDetails();
        } else {
            indent = getIntent().getExtras().getParcelable("Data");
            DtlmsDatabaseHelper rightsDb = new DtlmsDatabaseHelper(this);
            hasEditRight = rightsDb.hasMapping("12", "2");
            hasViewRight = rightsDb.hasMapping("12", "1");
            // A declared indent can only be viewed; the others are declared here.
            if (indent.status.equals("YES")) {
                updateLayout.setVisibility(View.GONE);
                disableFields();
            } else {
                saveButton.setText(getResources().getString(R.string.save));
            }
            showIndent();
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasEditRight && !hasViewRight) {
                    ProgressHelper.showAlert(Declare_Detail_IndentView.this, "Sorry,You are not authorized to access this page", " ");
                } else if (TextUtils.isEmpty(indentNoInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_IndentView.this, "Enter Indent Number", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(indentDescInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_IndentView.this, "Enter Indent Description", Toast.LENGTH_SHORT).show();
                } else if (saveButton.getText().equals(getResources().getString(R.string.save))) {
                    AppHelper.pendingTitle = "";
                    post("SaveIndentDetails/");
                } else if (commentInput.getText().toString().trim().equals("")) {
                    Toast.makeText(Declare_Detail_IndentView.this, " Enter comment", Toast.LENGTH_SHORT).show();
                } else {
                    post("ApproveRejectActionPost/");
                }
            }
        });
    }

    public void showIndent() {
        if (indent.taskType.equals("1") || indent.taskType.equals("4"))
            failureIdLabel.setText("Failure Id");
        else
            failureIdLabel.setText("Enhancement Id");
        failureIdView.setText(indent.failureId);
        dtcCodeView.setText(indent.dtcCode);
        dtcNameView.setText(indent.dtcName);
        tcCodeView.setText(indent.tcCode);
        woNoView.setText(indent.commWoNo);
        storeNameView.setText(indent.storeName);
        indentNoInput.setText(indent.indentNo);
        indentDescInput.setText(indent.indentDesc);
    }

    /** Loads the indent of the inbox item's workflow object from GetIndentDetailsFromXML. */
    public void loadIndentDetails() {
        ProgressHelper.showProgress(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        JsonObjectRequest request = new JsonObjectRequest(1, AppHelper.serviceUrl + "GetIndentDetailsFromXML/",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    indent = new IndentItem();
                    indent.failureId = response.getString("sFailureId");
                    indent.taskType = response.getString("sTaskType");
                    indent.dtcCode = response.getString("sDTCCode");
                    indent.dtcName = response.getString("sDTCName");
                    indent.tcCode = response.getString("sTCCode");
                    indent.commWoNo = response.getString("sCommWoNo");
                    indent.storeName = response.getString("sStoreName");
                    indent.indentNo = response.getString("sIndentNo");
                    indent.indentDesc = response.getString("sIndentDesc");
                    showIndent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressHelper.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, Declare_Detail_IndentView.this);
            }
        });
        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Declares the indent (SaveIndentDetails) or sends the approval action (ApproveRejectActionPost).
     * The button stays disabled afterwards, as on the other detail screens.
     */
    public void post(String operation) {
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
        updateLayout.setBackgroundResource(R.drawable.hide_blue);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWOId", indent.woId);
        params.put("sIndentNo", indentNoInput.getText().toString().trim());
        params.put("sIndentDesc", indentDescInput.getText().toString().trim());
        params.put("sCrby", AppHelper.lastSelectedId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sActionType", AppHelper.pendingTitle);
        params.put("sApproveComments", commentInput.getText().toString());
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        JsonObjectRequest request = new JsonObjectRequest(1, AppHelper.serviceUrl + operation,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equals("-1"))
                        ProgressHelper.showAlert(Declare_Detail_IndentView.this, response.getString("Message"), "DTLMS");
                    else
                        Toast.makeText(Declare_Detail_IndentView.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showVolleyError(error, Declare_Detail_IndentView.this);
            }
        });
        AppHelper.applyNoRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void disableFields() {
        indentNoInput.setEnabled(false);
        indentDescInput.setEnabled(false);
        indentNoInput.setTextColor(getResources().getColor(R.color.dul_black));
        indentDescInput.setTextColor(getResources().getColor(R.color.dul_black));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
