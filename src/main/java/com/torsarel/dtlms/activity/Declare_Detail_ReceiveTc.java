package com.torsarel.dtlms.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A minor TC received back, opened from the inbox ("inbox" = InboxItem of ReceiveMinorTC or
 * ReceiveMinorTCBy_EE). An item with no workflow object yet records the receipt; an existing one
 * is approved, rejected or shown, as the "pageVisibleBTN" extra says.
 */
public class Declare_Detail_ReceiveTc extends InboxDetailActivity {
    TextView dtcCodeView, dtcNameView, tcCodeView, makeNameView, capacityView;
    EditText remarksInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_declare__detail__receive_tc);

        dtcCodeView = (TextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        makeNameView = (TextView) findViewById(R.id.txtMakeName);
        capacityView = (TextView) findViewById(R.id.txtCapacity);
        remarksInput = (EditText) findViewById(R.id.etRemarks);
        actionCard.setVisibility(View.GONE);

        inboxItem = getIntent().getExtras().getParcelable("inbox");
        // A workflow id of zero means the receipt is not recorded yet: the button saves it.
        if (inboxItem.woWfoId.equals(getResources().getString(R.string.zero))) {
            saveButton.setText(getResources().getString(R.string.save));
        } else {
            showInboxStep();
            disableFields();
        }
        loadTcDetails();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(remarksInput.getText().toString().trim())) {
                    Toast.makeText(Declare_Detail_ReceiveTc.this, "Enter Remarks", Toast.LENGTH_SHORT).show();
                } else if (saveButton.getText().equals(getResources().getString(R.string.save))) {
                    AppHelper.actionType = "";
                    post("SaveReceiveTcDetails");
                } else {
                    approveReject();
                }
            }
        });
    }

    /** Loads the TC of the inbox item's record, with the receipt remarks once recorded. */
    public void loadTcDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWoRecordId", inboxItem.woRecordId);
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        AppHelper.loadDetails(this, "GetReceiveTcDetails", new JSONObject(params), response -> {
            dtcCodeView.setText(response.getString("sDTCCode"));
            dtcNameView.setText(response.getString("sDTCName"));
            tcCodeView.setText(response.getString("sTCCode"));
            makeNameView.setText(response.getString("sMakeName"));
            capacityView.setText(response.getString("sCapacity"));
            remarksInput.setText(response.getString("sRemarks"));
        });
    }

    /** The receipt that SaveReceiveTcDetails records, or that goes along with the approval action. */
    @Override
    Map<String, String> form() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWoRecordId", inboxItem.woRecordId);
        params.put("sRemarks", remarksInput.getText().toString().trim());
        return params;
    }

    public void disableFields() {
        remarksInput.setEnabled(false);
        remarksInput.setTextColor(getResources().getColor(R.color.dul_black));
    }
}
