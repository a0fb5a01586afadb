/*
 * Declares one indent or decides on it. From the list path, onCreate takes the "Data" IndentItem
 * and reads the user's edit and view rights through DtlmsDatabaseHelper. It then either shows an
 * indent marked "YES" as locked or offers a save that posts SaveIndentDetails. From the inbox path
 * it takes the "inbox" item, lets the inherited showInboxStep set up the step, locks the fields
 * and fills them from GetIndentDetailsFromXML. Both paths render through showIndent.
 */
package com.torsarel.dtlms.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import model.IndentItem;

import org.json.JSONObject;

/**
 * One indent. From the indent list (key "Dummy", "Data" = IndentItem) it declares the indent of a
 * work order, or shows it once declared. From the inbox (key "Inbox", "inbox" = InboxItem) it
 * loads the declared indent and approves, rejects or shows it, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_IndentView extends InboxDetailActivity {
    TextView failureIdLabel, failureIdView, dtcCodeView, dtcNameView, tcCodeView, woNoView, storeNameView;
    EditText indentNoInput, indentDescInput;
    IndentItem indent;
    /**
     * Both start true and change only on the list path, so the inbox path never reaches the rights
     * alert.
     */
    Boolean hasViewRight = true, hasEditRight = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_declare__detail__indent_view);

        failureIdLabel = (TextView) findViewById(R.id.tvFailureId);
        failureIdView = (TextView) findViewById(R.id.txtFailureId);
        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        woNoView = (TextView) findViewById(R.id.txtWONo);
        storeNameView = (TextView) findViewById(R.id.txtStoreName);
        indentNoInput = (EditText) findViewById(R.id.etIndentNo);
        indentDescInput = (EditText) findViewById(R.id.etIndentDesc);
        // The card is hidden before either path runs, so whatever showInboxStep does to it on the
        // inbox path comes after this.
        actionCard.setVisibility(View.GONE);

        if (getIntent().getStringExtra("key").equals("Inbox")) {
            inboxItem = getIntent().getExtras().getParcelable("inbox");
            showInboxStep();
            disableFields();
            loadIndentDetails();
        } else {
            indent = getIntent().getExtras().getParcelable("Data");
            DtlmsDatabaseHelper rightsDb = new DtlmsDatabaseHelper(this);
            // The click handler shows the rights alert only when both rights are missing; either
            // one alone lets the checks go on.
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
                // The checks run in order: rights, then indent number, then description, stopping
                // at the first failure. The button label then picks the post: the save string
                // declares with an empty action type, and any other label goes to approveReject.
                if (!hasEditRight && !hasViewRight) {
                    ProgressHelper.showAlert(Declare_Detail_IndentView.this, "Sorry,You are not authorized to access this page", " ");
                } else if (TextUtils.isEmpty(indentNoInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_IndentView.this, "Enter Indent Number", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(indentDescInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_IndentView.this, "Enter Indent Description", Toast.LENGTH_SHORT).show();
                } else if (saveButton.getText().equals(getResources().getString(R.string.save))) {
                    AppHelper.actionType = "";
                    post("SaveIndentDetails");
                } else {
                    approveReject();
                }
            }
        });
    }

    public void showIndent() {
        // Task types "1" and "4" label the id as a failure id; any other value, for example "2",
        // labels it as an enhancement id.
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
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        AppHelper.loadDetails(this, "GetIndentDetailsFromXML", new JSONObject(params), response -> {
            // A new IndentItem replaces the field when the reply arrives; on the inbox path indent
            // is null until then.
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
        });
    }

    /** The indent that SaveIndentDetails declares, or that goes along with the approval action. */
    @Override
    Map<String, String> form() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the typed number and description, trimmed, rather than the values loaded into
        // indent.
        params.put("sWOId", indent.woId);
        params.put("sIndentNo", indentNoInput.getText().toString().trim());
        params.put("sIndentDesc", indentDescInput.getText().toString().trim());
        return params;
    }

    public void disableFields() {
        indentNoInput.setEnabled(false);
        indentDescInput.setEnabled(false);
        // The text colour is set after disabling so the locked values show in dul_black.
        indentNoInput.setTextColor(getResources().getColor(R.color.dul_black));
        indentDescInput.setTextColor(getResources().getColor(R.color.dul_black));
    }
}
