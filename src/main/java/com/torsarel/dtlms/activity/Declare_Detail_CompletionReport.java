/*
 * Shows a completion report opened from the inbox and hands the decision on it to the approval
 * flow it inherits from InboxDetailActivity. onCreate binds the report views and takes the "inbox"
 * InboxItem. It then lets the inherited showInboxStep set up the step and asks GetCRDetailsFromXML
 * for the report by the item's work-flow id, filling the views from the reply. The save button
 * goes to the inherited approveReject.
 */
package com.torsarel.dtlms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A completion report, opened from the inbox ("inbox" = InboxItem of a Completion Report): shows
 * it and approves, rejects or only shows it, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_CompletionReport extends InboxDetailActivity {
    TextView failureIdView, dtcCodeView, dtcNameView, tcCodeView, woNoView, indentNoView, decommDateView,
            riNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_declare__detail__completion_report);

        failureIdView = (TextView) findViewById(R.id.txtFailureId);
        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        woNoView = (TextView) findViewById(R.id.txtWONo);
        indentNoView = (TextView) findViewById(R.id.txtIndentNo);
        decommDateView = (TextView) findViewById(R.id.txtDecommDate);
        riNumberView = (TextView) findViewById(R.id.txtRINumber);

        // Must be set before showInboxStep and loadReport run, because loadReport reads its
        // woWfoId.
        inboxItem = getIntent().getExtras().getParcelable("inbox");
        showInboxStep();
        loadReport();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveReject();
            }
        });
    }

    /** Loads the report of the inbox item's workflow object from GetCRDetailsFromXML. */
    public void loadReport() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        // The views are filled only when the reply arrives, and the save button is already wired
        // by then, so it can be pressed while they are still empty.
        AppHelper.loadDetails(this, "GetCRDetailsFromXML", new JSONObject(params), response -> {
            failureIdView.setText(response.getString("sFailureId"));
            dtcCodeView.setText(response.getString("sDTCCode"));
            dtcNameView.setText(response.getString("sDTCName"));
            tcCodeView.setText(response.getString("sTCCode"));
            woNoView.setText(response.getString("sCommWoNo"));
            indentNoView.setText(response.getString("sIndentNo"));
            decommDateView.setText(response.getString("sDeCommDate"));
            riNumberView.setText(response.getString("sRINumber"));
        });
    }

    /** The report's approval action needs no fields of its own. */
    @Override
    Map<String, String> form() {
        // A new map is built on each call, so nothing carries over from one submit to the next.
        return new HashMap<String, String>();
    }
}
