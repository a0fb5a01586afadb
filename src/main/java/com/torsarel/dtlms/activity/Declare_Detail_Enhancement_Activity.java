/*
 * Shows one DTC's capacity enhancement as a form, in the way Declare_Detail_Failure_Activity shows
 * a failure. onCreate picks the mode from the "key" extra. From the enhancement list (any key
 * other than "Inbox") the form is filled from the FailureRecord parcel: a row not yet declared
 * takes the new capacity, the reason and the enhancement document, which goes up by FTP
 * (AppHelper.uploadEnhancementDoc) before SaveEnhancementDetails opens its workflow item; a
 * declared row is only shown. From the inbox the record is loaded by its work-flow id and the
 * "pageVisibleBTN" label decides the step: view, approve or reject (ApproveRejectActionPost), or
 * modify-and-approve (SaveEnhancementDetails with the workflow ids).
 */
package com.torsarel.dtlms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ErrorLogger;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.FailureRecord;
import model.InboxItem;

import org.json.JSONObject;

public class Declare_Detail_Enhancement_Activity extends AppCompatActivity {

    EditText dtcCodeInput, dtcNameInput, transformerCodeInput, transformerMakeInput, capacityInput,
            reasonInput, commentInput;
    /** The new capacity: typed, or picked from the capacities of the master data. */
    AutoCompleteTextView capacityDropdownInput;
    TextView documentInput, updateButton;
    CardView approvalCardView;
    RelativeLayout updateLayout;
    String pageKey, buttonLabel, documentPath = "";
    FailureRecord declarationData;
    InboxItem inboxItem;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare_enhancement_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.userId = AppHelper.decrypt(prefs.getString("id", AppHelper.userId));

        dtcCodeInput = (EditText) findViewById(R.id.txtDTCCode);
        dtcNameInput = (EditText) findViewById(R.id.txtDTCName);
        transformerCodeInput = (EditText) findViewById(R.id.txtTransformerCode);
        transformerMakeInput = (EditText) findViewById(R.id.txtTransformerMake);
        capacityInput = (EditText) findViewById(R.id.txtCapacity);
        capacityDropdownInput = (AutoCompleteTextView) findViewById(R.id.autoCapacity);
        reasonInput = (EditText) findViewById(R.id.txtReason);
        documentInput = (TextView) findViewById(R.id.txtDocument);
        commentInput = (EditText) findViewById(R.id.txtComment);
        approvalCardView = (CardView) findViewById(R.id.hideCardView);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        updateButton = (TextView) findViewById(R.id.txtUpdate);

        DbAdapter db = new DbAdapter(this);
        db.open();
        ArrayList<String> capacityList = db.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='C'");
        db.close();
        capacityDropdownInput.setThreshold(1);
        capacityDropdownInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, capacityList));

        pageKey = getIntent().getStringExtra("key");
        if (pageKey.equals("Inbox")) {
            inboxItem = getIntent().getExtras().getParcelable("inbox");
            buttonLabel = getIntent().getStringExtra("pageVisibleBTN");
            updateButton.setText(buttonLabel);
            documentInput.setEnabled(false);
            if (buttonLabel.equals(getResources().getString(R.string.view))) {
                updateLayout.setVisibility(View.GONE);
                disableEditing();
            } else {
                approvalCardView.setVisibility(View.VISIBLE);
                if (buttonLabel.equals(getResources().getString(R.string.approved))) {
                    AppHelper.actionType = "A";
                    disableEditing();
                } else if (buttonLabel.equals(getResources().getString(R.string.reject))) {
                    AppHelper.actionType = "R";
                    disableEditing();
                } else {
                    AppHelper.actionType = "M";
                }
            }
            fetchEnhancementDetails();
        } else {
            declarationData = getIntent().getExtras().getParcelable("Data");
            dtcCodeInput.setText(declarationData.dtcCode);
            dtcNameInput.setText(declarationData.dtcName);
            transformerCodeInput.setText(declarationData.trCode);
            transformerMakeInput.setText(declarationData.makeName);
            capacityInput.setText(declarationData.capacity);
            // A declared row ("YES", from the declared list) carries its new capacity and reason
            // and is only shown; any other row is declared here.
            if (declarationData.status.equals("YES")) {
                capacityDropdownInput.setText(declarationData.enhancedCapacity);
                reasonInput.setText(declarationData.reason);
                updateLayout.setVisibility(View.GONE);
                documentInput.setVisibility(View.GONE);
                disableEditing();
            } else {
                AppHelper.actionType = "";
                updateButton.setText(getResources().getString(R.string.save));
                documentInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                        pick.setType("*/*");
                        pick.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(pick, 1);
                    }
                });
            }
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Keeps a copy of the picked document in the app's cache, under a time-stamped name, as the
     * file that uploadEnhancementDoc sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            File file = AppHelper.copyToCache(this, uri, "Enhancement" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
            documentPath = file.getPath();
            documentInput.setText(file.getName());
        } catch (Exception e) {
            ErrorLogger.logError(this, "Declare_Detail_Enhancement_Activity", "onActivityResult", e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Approve and reject need only the comment; a declaration and a modification check the new
     * capacity and the reason, and a declaration also needs the document, which is uploaded
     * before the save.
     */
    void submit() {
        if (pageKey.equals("Inbox") && commentInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, " Enter comment", Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppHelper.actionType.equals("A") || AppHelper.actionType.equals("R")) {
            submitApprovalAction();
            return;
        }
        String newCapacity = capacityDropdownInput.getText().toString().trim();
        if (newCapacity.equals("")) {
            Toast.makeText(this, "Select Enhance Capacity", Toast.LENGTH_SHORT).show();
            capacityDropdownInput.requestFocus();
        } else if (newCapacity.equals(capacityInput.getText().toString().trim())) {
            Toast.makeText(this, "Select different Enhance Capacity", Toast.LENGTH_SHORT).show();
            capacityDropdownInput.requestFocus();
        } else if (reasonInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Enter Reason", Toast.LENGTH_SHORT).show();
            reasonInput.requestFocus();
        } else if (pageKey.equals("Inbox")) {
            saveEnhancementDetails();
        } else if (documentPath.equals("")) {
            Toast.makeText(this, "Upload Enhancement Document", Toast.LENGTH_SHORT).show();
        } else {
            new DocumentUploadTask().execute();
        }
    }

    /** Sends the document into the DTC's folder of the enhancement documents, then saves. */
    private class DocumentUploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            updateButton.setEnabled(false);
            ProgressHelper.showProgress(Declare_Detail_Enhancement_Activity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return AppHelper.uploadEnhancementDoc(documentPath, dtcCodeInput.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressHelper.dismissProgress();
            if (result.equals("")) {
                saveEnhancementDetails();
            } else {
                updateButton.setEnabled(true);
                ProgressHelper.showAlert(Declare_Detail_Enhancement_Activity.this, "Document not uploaded: " + result, "DTLMS");
            }
        }
    }

    /** Loads the inbox item's enhancement by its work-flow id and fills the form. */
    public void fetchEnhancementDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        AppHelper.loadDetails(this, "GetEnhancementDetailsFromXML", new JSONObject(params), response -> {
            dtcCodeInput.setText(response.getString("sDTCCode"));
            dtcNameInput.setText(response.getString("sDTCName"));
            transformerCodeInput.setText(response.getString("sTCCode"));
            transformerMakeInput.setText(response.getString("sMakeName"));
            capacityInput.setText(response.getString("sCapacity"));
            capacityDropdownInput.setText(response.getString("sEnhancedCapacity"));
            reasonInput.setText(response.getString("sReason"));
            documentInput.setText(response.getString("sDocName"));
        });
    }

    /**
     * Declares the enhancement, or on the inbox path saves the modified one with the approval.
     * Status "-1" shows the server message as an alert, any other status as a toast.
     */
    public void saveEnhancementDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sDtcCode", dtcCodeInput.getText().toString().trim());
        params.put("sDtcTcCode", transformerCodeInput.getText().toString().trim());
        params.put("sCapacity", capacityInput.getText().toString().trim());
        params.put("sEnhancedCapacity", capacityDropdownInput.getText().toString().trim());
        params.put("sReason", reasonInput.getText().toString().trim());
        params.put("sDocName", documentInput.getText().toString().trim());
        params.put("sCrby", AppHelper.userId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sDeviceId", AppHelper.getDeviceId(this));
        params.put("sActionType", AppHelper.actionType);
        params.put("sFormName", "Enhancement");
        if (pageKey.equals("Inbox")) {
            params.put("sWoObjectId", inboxItem.woId);
            params.put("sWO_WFO_ID", inboxItem.woWfoId);
            params.put("sWOA_ID", inboxItem.woaId);
            params.put("sApproveComments", commentInput.getText().toString());
        }
        updateButton.setEnabled(false);
        AppHelper.postForm(this, "SaveEnhancementDetails", new JSONObject(params), true);
    }

    /** Sends the approve ("A") or reject ("R") decision on the inbox item with the comment. */
    public void submitApprovalAction() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWOId", inboxItem.woId);
        params.put("sCrby", AppHelper.userId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sApproveComments", commentInput.getText().toString());
        params.put("sActionType", AppHelper.actionType);
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        params.put("sWOA_ID", inboxItem.woaId);
        params.put("sDeviceId", AppHelper.getDeviceId(this));
        updateButton.setEnabled(false);
        AppHelper.postForm(this, "ApproveRejectActionPost", new JSONObject(params), true);
    }

    /** Locks the inputs a user could change; the comment stays open for approve and reject. */
    public void disableEditing() {
        capacityDropdownInput.setEnabled(false);
        reasonInput.setEnabled(false);
        documentInput.setEnabled(false);
    }
}
