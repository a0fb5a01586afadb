package com.torsarel.dtlms.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
 * A completion report, opened from the inbox ("inbox" = InboxItem of a Completion Report): shows
 * it and approves, rejects or only shows it, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_CompletionReport extends AppCompatActivity {
    TextView failureIdView, dtcCodeView, dtcNameView, tcCodeView, woNoView, indentNoView, decommDateView,
            riNumberView, saveButton;
    EditText commentInput;
    RelativeLayout updateLayout;
    CardView actionCard;
    InboxItem inboxItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare__detail__completion_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("mydata", 0);
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.lastSelectedId = AppHelper.decrypt(prefs.getString("id", AppHelper.lastSelectedId));

        failureIdView = (TextView) findViewById(R.id.txtFailureId);
        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        woNoView = (TextView) findViewById(R.id.txtWONo);
        indentNoView = (TextView) findViewById(R.id.txtIndentNo);
        decommDateView = (TextView) findViewById(R.id.txtDecommDate);
        riNumberView = (TextView) findViewById(R.id.txtRINumber);
        commentInput = (EditText) findViewById(R.id.txtComment);
        saveButton = (TextView) findViewById(R.id.btnsave);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        actionCard = (CardView) findViewById(R.id.hideCardView);

        inboxItem = getIntent().getExtras().getParcelable("inbox");
        String buttonLabel = getIntent().getStringExtra("pageVisibleBTN");
        saveButton.setText(buttonLabel);
        // Reject sends "R"; approve, and modify (nothing here to modify), send "A".
        if (buttonLabel.equals(getResources().getString(R.string.view))) {
            actionCard.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
        } else {
            AppHelper.pendingTitle = buttonLabel.equals(getResources().getString(R.string.reject)) ? "R" : "A";
        }
        loadReport();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentInput.getText().toString().trim().equals("")) {
                    Toast.makeText(Declare_Detail_CompletionReport.this, " Enter comment", Toast.LENGTH_SHORT).show();
                } else {
                    approveReject();
                }
            }
        });
    }

    /** Loads the report of the inbox item's workflow object from GetCRDetailsFromXML. */
    public void loadReport() {
        ProgressHelper.showProgress(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        JsonObjectRequest request = new JsonObjectRequest(1, AppHelper.serviceUrl + "GetCRDetailsFromXML/",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    failureIdView.setText(response.getString("sFailureId"));
                    dtcCodeView.setText(response.getString("sDTCCode"));
                    dtcNameView.setText(response.getString("sDTCName"));
                    tcCodeView.setText(response.getString("sTCCode"));
                    woNoView.setText(response.getString("sCommWoNo"));
                    indentNoView.setText(response.getString("sIndentNo"));
                    decommDateView.setText(response.getString("sDeCommDate"));
                    riNumberView.setText(response.getString("sRINumber"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressHelper.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, Declare_Detail_CompletionReport.this);
            }
        });
        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the approval action. The button stays disabled afterwards, as on the other detail
     * screens.
     */
    public void approveReject() {
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
        updateLayout.setBackgroundResource(R.drawable.hide_blue);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sCrby", AppHelper.lastSelectedId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sActionType", AppHelper.pendingTitle);
        params.put("sApproveComments", commentInput.getText().toString());
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        JsonObjectRequest request = new JsonObjectRequest(1, AppHelper.serviceUrl + "ApproveRejectActionPost/",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equals("-1"))
                        ProgressHelper.showAlert(Declare_Detail_CompletionReport.this, response.getString("Message"), "DTLMS");
                    else
                        Toast.makeText(Declare_Detail_CompletionReport.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showVolleyError(error, Declare_Detail_CompletionReport.this);
            }
        });
        AppHelper.applyNoRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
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
