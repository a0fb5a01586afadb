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

import java.util.HashMap;
import java.util.Map;

import model.InboxItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A minor TC received back, opened from the inbox ("inbox" = InboxItem of ReceiveMinorTC or
 * ReceiveMinorTCBy_EE). An item with no workflow object yet records the receipt; an existing one
 * is approved, rejected or shown, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_ReceiveTc extends AppCompatActivity {
    TextView dtcCodeView, dtcNameView, tcCodeView, makeNameView, capacityView, saveButton;
    EditText remarksInput, commentInput;
    RelativeLayout updateLayout;
    CardView actionCard;
    InboxItem inboxItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare__detail__receive_tc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("mydata", 0);
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.lastSelectedId = AppHelper.decrypt(prefs.getString("id", AppHelper.lastSelectedId));

        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        makeNameView = (TextView) findViewById(R.id.txtMakeName);
        capacityView = (TextView) findViewById(R.id.txtCapacity);
        remarksInput = (EditText) findViewById(R.id.etRemarks);
        commentInput = (EditText) findViewById(R.id.txtComment);
        saveButton = (TextView) findViewById(R.id.btnsave);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        actionCard = (CardView) findViewById(R.id.hideCardView);
        actionCard.setVisibility(View.GONE);

        inboxItem = getIntent().getExtras().getParcelable("inbox");
        // A workflow id of zero means the receipt is not recorded yet: the button saves it.
        if (inboxItem.woWfoId.equals(getResources().getString(R.string.zero))) {
            saveButton.setText(getResources().getString(R.string.save));
        } else {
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
        }
        loadTcDetails();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(remarksInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_ReceiveTc.this, "Enter Remarks", Toast.LENGTH_SHORT).show();
                } else if (saveButton.getText().equals(getResources().getString(R.string.save))) {
                    AppHelper.pendingTitle = "";
                    post("SaveReceiveTcDetails/");
                } else if (commentInput.getText().toString().trim().equals("")) {
                    Toast.makeText(Declare_Detail_ReceiveTc.this, " Enter comment", Toast.LENGTH_SHORT).show();
                } else {
                    post("ApproveRejectActionPost/");
                }
            }
        });
    }

    /** Loads the TC of the inbox item's record, with the receipt remarks once recorded. */
    public void loadTcDetails() {
        ProgressHelper.showProgress(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWoRecordId", inboxItem.woRecordId);
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        JsonObjectRequest request = new JsonObjectRequest(1, AppHelper.serviceUrl + "GetReceiveTcDetails/",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dtcCodeView.setText(response.getString("sDTCCode"));
                    dtcNameView.setText(response.getString("sDTCName"));
                    tcCodeView.setText(response.getString("sTCCode"));
                    makeNameView.setText(response.getString("sMakeName"));
                    capacityView.setText(response.getString("sCapacity"));
                    remarksInput.setText(response.getString("sRemarks"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressHelper.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, Declare_Detail_ReceiveTc.this);
            }
        });
        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Records the receipt (SaveReceiveTcDetails) or sends the approval action
     * (ApproveRejectActionPost). The button stays disabled afterwards, as on the other detail
     * screens.
     */
    public void post(String operation) {
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
        updateLayout.setBackgroundResource(R.drawable.hide_blue);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWoRecordId", inboxItem.woRecordId);
        params.put("sRemarks", remarksInput.getText().toString().trim());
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
                        ProgressHelper.showAlert(Declare_Detail_ReceiveTc.this, response.getString("Message"), "DTLMS");
                    else
                        Toast.makeText(Declare_Detail_ReceiveTc.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showVolleyError(error, Declare_Detail_ReceiveTc.this);
            }
        });
        AppHelper.applyNoRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void disableFields() {
        remarksInput.setEnabled(false);
        remarksInput.setTextColor(getResources().getColor(R.color.dul_black));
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
