/*
 * Shows one repair-inspection (RI) record from an inbox item and lets the user save, approve,
 * reject or modify-approve it. onCreate reads stored session values and the launch extras. It then
 * fills the form from one of two POST services and configures the single save button according to
 * the requested action. The click handler checks the form and sends either UpdateReplaceDetails or
 * ApproveRejectActionForRIOnlyPost. Ids and values from the load response are kept in fields that
 * the submit methods read back. Static AppHelper fields (actionType, rejectApproveRef, dateOkPressed)
 * carry the chosen action and date-picker state between onCreate, the click handler, the dialog
 * and the request bodies.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Declare_Detail_RI_Approval extends AppCompatActivity {

    /**
     * Text values from the load responses. Submit methods send them back unchanged, so tcId,
     * failureId, decommissionId and taskType stay null until a load response has been parsed.
     * appModifyFlag holds the "AppModify" extra, or the zero resource when the item has no
     * workflow object.
     */
    String officeCode, userId, tcId, failureId, decommissionId, rvDate, appModifyFlag,
            remarksText, currentDateText, taskType, intentKey, woDecommissionNo, tcCode, riDate,
            roleId, tcMake, tcSerialNo, oilQuantitySk, oilQuantityBySo, pageVisibleButtonText, ackNo;
    /**
     * Form inputs. The first eight are made read-only by disableFields; commentField stays
     * editable in every mode, so approval comments can always be typed.
     */
    EditText tcCodeField, dtrSerialField, transformerMakeField, oilQuantityBySoField,
            oilQuantityField, ackNumberField, ackDateField, remarksField, commentField, workOrderField;
    /**
     * saveButton is a TextView used as a button; the click handler chooses the action by comparing
     * its current text.
     */
    TextView saveButton, manualRiNoView;
    /**
     * Holds the approval section. It starts hidden and is shown only for approve, reject and
     * modify-approve actions.
     */
    CardView hideCardView;
    /**
     * Date shown when the picker first opens. Set to today when a load response arrives; until
     * then each is 0.
     */
    private int pickerYear, pickerMonth, pickerDay;
    private ImageView pickDateButton;
    Intent launchIntent;
    InboxItem itemEntity;

    /**
     * Closes the screen with no enter animation and the slide_down exit animation. The toolbar
     * home item goes through here too.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, since it shows
        // record data.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare_detail_riapproval);
        // Keeps the soft keyboard closed when the screen opens, even though editable fields are
        // present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each session value is read from the "mydata" preferences and then passed through
        // AppHelper.decrypt before use.
        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);

        officeCode = prefs.getString("OfficeCode", officeCode);
        officeCode = AppHelper.decrypt(officeCode);
        userId = prefs.getString("id", userId);
        userId = AppHelper.decrypt(userId);
        AppHelper.userId = prefs.getString("id", userId);
        roleId = prefs.getString("RoleId", roleId);
        roleId = AppHelper.decrypt(roleId);

        // Replaces the raw value assigned two lines above with the value that has gone through
        // AppHelper.decrypt; only this processed value reaches sCrby in submitApproveReject.
        AppHelper.userId = prefs.getString("id", AppHelper.userId);
        AppHelper.userId = AppHelper.decrypt(AppHelper.userId);

        tcCodeField = (EditText) findViewById(R.id.txtTCCode);
        dtrSerialField = (EditText) findViewById(R.id.txtDtrSerialNum);
        transformerMakeField = (EditText) findViewById(R.id.txtTransformerMake);
        oilQuantityBySoField = (EditText) findViewById(R.id.txtOilQuantityBySo);
        oilQuantityField = (EditText) findViewById(R.id.txtOilQuantity);
        ackNumberField = (EditText) findViewById(R.id.txtAckNumber);
        workOrderField = (EditText) findViewById(R.id.txtworkordernumber);

        ackDateField = (EditText) findViewById(R.id.txtAckDate);
        remarksField = (EditText) findViewById(R.id.txtRemarks);
        commentField = (EditText) findViewById(R.id.txtComment);

        saveButton = (TextView) findViewById(R.id.btnsave);
        manualRiNoView = (TextView) findViewById(R.id.txtManualACK);
        hideCardView = (CardView) findViewById(R.id.hideCardView);
        pickDateButton = (ImageView) findViewById(R.id.mPickDate);
        hideCardView.setVisibility(View.GONE);
        launchIntent = getIntent();
        // The "key" extra must be present, because equals is called on it directly. For any value
        // other than "Inbox" nothing is loaded and the save button gets no click listener.
        intentKey = launchIntent.getStringExtra("key");

        if (intentKey.equals("Inbox")) {
            if (roleId.equals("5")) {
                hideCardView.setVisibility(View.GONE);
            }
            // The "inbox" parcelable supplies wfoId, woId and woaId, used in every request, so it
            // is required in the Inbox path.
            itemEntity = getIntent().getExtras().getParcelable("inbox");
            // An item whose wfoId equals the zero resource has no workflow object yet. Its details
            // come from GetRIDetails by decommission id, and the button performs a plain save.
            if (itemEntity.woWfoId.equals(getResources().getString(R.string.zero))) {
                appModifyFlag = getResources().getString(R.string.zero);
                loadRiDetails();
                saveButton.setText(getResources().getString(R.string.save));
            } else {
                // The "pageVisibleBTN" extra becomes the button text and chooses the mode.
                // Approve, reject and modify-approve show the approval card, while view hides both
                // the card and the button.
                pageVisibleButtonText = launchIntent.getStringExtra("pageVisibleBTN");
                saveButton.setText(pageVisibleButtonText);
                if (pageVisibleButtonText.equals(getResources().getString(R.string.approved))) {
                    hideCardView.setVisibility(View.VISIBLE);
                    appModifyFlag = launchIntent.getStringExtra("AppModify");
                    // Approval with AppModify equal to the one resource turns the button into Save
                    // and leaves the fields editable. For example, approve with AppModify one sets
                    // rejectApproveRef "RA" and actionType "A", and the Save path later changes
                    // actionType to "M".
                    if ((appModifyFlag.equals(getResources().getString(R.string.one)))) {
                        AppHelper.rejectApproveRef = "RA";
                        saveButton.setText(getResources().getString(R.string.save));
                    } else {
                        disableFields();
                    }
                    // actionType becomes sActionType in both request bodies, so it must be set
                    // before the user can click.
                    AppHelper.actionType = "A";
                }

                if (pageVisibleButtonText.equals(getResources().getString(R.string.reject))) {
                    hideCardView.setVisibility(View.VISIBLE);
                    disableFields();
                    AppHelper.actionType = "R";
                }
                if (pageVisibleButtonText.equals(getResources().getString(R.string.view))) {
                    hideCardView.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    disableFields();
                }
                // Modify-approve keeps the fields editable and clears rejectApproveRef, so
                // sRejectApproveRef is sent empty.
                if (pageVisibleButtonText.equals(getResources().getString(R.string.modify_approve))) {
                    hideCardView.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "M";
                    AppHelper.rejectApproveRef = "";
                }
                // Every mode with a workflow object fills the form from the saved workflow data,
                // including remarks, the SK oil quantity and the manual RI number.
                loadRiDetailsFromXml();
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in a fixed order and stop at the first failure: remarks, oil
                    // quantity, a lone "." as oil quantity, then the manual RI number. In
                    // read-only modes remarks cannot be typed, so they must come from the load
                    // response.
                    if (TextUtils.isEmpty(remarksField.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_RI_Approval.this, "Enter Remarks for RI Approval", Toast.LENGTH_SHORT).show();
                        remarksField.requestFocus();
                    } else if (TextUtils.isEmpty(oilQuantityField.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_RI_Approval.this, "Enter Oil Quantity", Toast.LENGTH_SHORT).show();
                        oilQuantityField.requestFocus();
                    } else if ((oilQuantityField.getText().toString().trim()).equals(".")) {
                        Toast.makeText(Declare_Detail_RI_Approval.this, "Enter valid Oil Quantity", Toast.LENGTH_SHORT).show();

                    } else if (manualRiNoView.getText().toString().trim().equals(".") || manualRiNoView.getText().toString().trim().equalsIgnoreCase("null")) {
                        Toast.makeText(Declare_Detail_RI_Approval.this, "Enter valid Manual ACK number", Toast.LENGTH_SHORT).show();

                    } else {
                        // Approve and reject go to the approve/reject service, which does its own
                        // comment check. Modify-approve needs a comment before the replace-details
                        // service is called.
                        if (saveButton.getText().equals(getResources().getString(R.string.approved)) || saveButton.getText().equals(getResources().getString(R.string.reject))) {
                            submitApproveReject();
                        } else if (saveButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                            if (commentField.getText().toString().trim().equals("")) {
                                Toast.makeText(Declare_Detail_RI_Approval.this, " Enter comment", Toast.LENGTH_SHORT).show();
                            } else {
                                submitReplaceDetails();
                            }
                        }
                        // Compares against the literal "Save", not the string resource, so this
                        // branch runs only when the button shows exactly that text.
                        if (saveButton.getText().equals("Save")) {

                            // Without the modify flag the save goes out with an empty action type.
                            // With it, a comment is required and the action type becomes "M".
                            if (!(appModifyFlag.equals(getResources().getString(R.string.one)))) {
                                AppHelper.actionType = "";
                                submitReplaceDetails();
                            } else if ((appModifyFlag.equals(getResources().getString(R.string.one)))) {
                                if (commentField.getText().toString().trim().equals(""))
                                    Toast.makeText(Declare_Detail_RI_Approval.this, " Enter comment", Toast.LENGTH_SHORT).show();
                                else {
                                    AppHelper.actionType = "M";
                                    submitReplaceDetails();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads details for an item that has no workflow object by posting sDecommId to GetRIDetails.
     * The response fills the id fields and form, and sets up the date picker. The progress dialog
     * is dismissed on success, on a parse failure and on a network error.
     */
    public void loadRiDetails() {
        ProgressHelper.showProgress(this);

        String url = AppHelper.serviceUrl + "GetRIDetails/";

        // Spaces in the service URL are escaped as %20, the only encoding applied.
        url = url.replaceAll(" ", "%20");

        Map<String, String> params = new HashMap<>();
        params.put("sDecommId", itemEntity.woRecordId);

        JSONObject json = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getString throws for a missing key. All assignments after that key are
                        // skipped and the form stays partly filled, but the progress dialog is
                        // still dismissed after the catch.
                        try {

                            ackNo = response.getString("sAckNo");
                            oilQuantityBySo = response.getString("sOilQuantity");
                            oilQuantitySk = response.getString("sOilQuantitySK");
                            rvDate = response.getString("sRVDate");
                            tcCode = response.getString("sTCCode");
                            tcId = response.getString("sTCId");
                            tcMake = response.getString("sTcMake");
                            tcSerialNo = response.getString("sTcSlno");
                            taskType = response.getString("sTasktype");
                            decommissionId = response.getString("sDecommId");
                            failureId = response.getString("sFailureId");
                            riDate = response.getString("sRIDate");
                            woDecommissionNo = response.getString("sWoDecommssionNo");

                            // Date-picker listeners are attached only after data arrives, so the
                            // picker cannot open before the starting date fields below are set.
                            pickDateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog(0);
                                }
                            });
                            ackDateField.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog(0);
                                }
                            });
                            // Starts the picker at today's date. onCreateDialog reads these values
                            // when the dialog is first built.
                            calendar = Calendar.getInstance();
                            pickerYear = calendar.get(Calendar.YEAR);
                            pickerMonth = calendar.get(Calendar.MONTH);
                            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                            ackDateField.setText(calendar.toString());

                            // A JSON null arrives from getString as the text "null", so each value
                            // is checked for that text and an empty field is shown instead.
                            if(riDate.equals("null")){
                                riDate = "";
                            }
                            if (ackNo.equals("null")) {
                                ackNumberField.setText("");
                            } else {
                                ackNumberField.setText(ackNo);
                            }
                            if (woDecommissionNo.equals("null")) {
                                workOrderField.setText("");
                            } else {
                                workOrderField.setText(woDecommissionNo);
                            }
                            if (oilQuantityBySo.equals("null")) {
                                oilQuantityBySoField.setText("");
                            } else {
                                oilQuantityBySoField.setText(oilQuantityBySo);
                            }
                            // When there is no RV date, currentDateText is still null here because
                            // it is assigned only further down.
                            if (rvDate.equals("null")) {
                                ackDateField.setText(currentDateText);
                            } else {
                                ackDateField.setText(rvDate);
                            }
                            if (tcCode.equals("null")) {
                                tcCodeField.setText("");
                            } else {
                                tcCodeField.setText(tcCode);
                            }
                            if (tcMake.equals("null")) {
                                transformerMakeField.setText("");
                            } else {
                                transformerMakeField.setText(tcMake);
                            }
                            if (tcSerialNo.equals("null")) {
                                dtrSerialField.setText("");
                            } else {
                                dtrSerialField.setText(tcSerialNo);
                            }
                            if (tcSerialNo.equals("null")) {
                                dtrSerialField.setText("");
                            } else {
                                dtrSerialField.setText(tcSerialNo);
                            }

                            // The acknowledgement date always ends up as today, formatted as
                            // two-digit day, two-digit month and four-digit year separated by
                            // slashes, whatever was set above.
                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            java.util.Date dt = new java.util.Date();
                            currentDateText = df.format(dt);
                            ackDateField.setText(currentDateText);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProgressHelper.dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Declare_Detail_RI_Approval.this, error.toString(), Toast.LENGTH_SHORT).show();
                ProgressHelper.dismissProgress();
            }
        });

        // Sent with the queue's default retry settings; only the XML load applies
        // AppHelper.applyRetryPolicy.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the stored details of an item that has a workflow object by posting sWO_WFO_ID to
     * GetRIDetailsFromXML. Unlike loadRiDetails, it also fills remarks, the SK oil quantity and
     * the manual RI number, and it keeps the stored RV date instead of using today.
     */
    public void loadRiDetailsFromXml() {
        ProgressHelper.showProgress(this);

        String url = AppHelper.serviceUrl + "GetRIDetailsFromXML/";
        url = url.replaceAll(" ", "%20");

        Map<String, String> params = new HashMap<>();
        params.put("sWO_WFO_ID", itemEntity.woWfoId);

        JSONObject json = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The acknowledgement number is read from sRVNo here, while
                            // loadRiDetails reads it from sAckNo.
                            ackNo = response.getString("sRVNo");
                            oilQuantityBySo = response.getString("sOilQuantity");
                            oilQuantitySk = response.getString("sOilQuantitySK");
                            rvDate = response.getString("sRVDate");
                            remarksText = response.getString("sRemarks");
                            tcCode = response.getString("sTCCode");
                            tcId = response.getString("sTCId");
                            tcMake = response.getString("sTcMake");
                            tcSerialNo = response.getString("sTcSlno");
                            taskType = response.getString("sTasktype");
                            decommissionId = response.getString("sDecommId");
                            failureId = response.getString("sFailureId");
                            riDate = response.getString("sRIDate");
                            woDecommissionNo = response.getString("sWoDecommssionNo");
                            // Set straight from the response with no "null" check; the save
                            // handler rejects the text "null" later.
                            manualRiNoView.setText(response.getString("sManualRINo"));

                            pickDateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog(0);
                                }
                            });
                            ackDateField.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog(0);
                                }
                            });
                            calendar = Calendar.getInstance();
                            pickerYear = calendar.get(Calendar.YEAR);
                            pickerMonth = calendar.get(Calendar.MONTH);
                            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                            if(riDate.equals("null")){
                                riDate = "";
                            }
                            if (ackNo.equals("null")) {
                                ackNumberField.setText("");
                            } else {
                                ackNumberField.setText(ackNo);
                            }
                            if (woDecommissionNo.equals("null")) {
                                workOrderField.setText("");
                            } else {
                                workOrderField.setText(woDecommissionNo);
                            }
                            if (oilQuantitySk.equals("null")) {
                                oilQuantityField.setText("");
                            } else {
                                oilQuantityField.setText(oilQuantitySk);
                            }
                            if (oilQuantityBySo.equals("null")) {
                                oilQuantityBySoField.setText("");
                            } else {
                                oilQuantityBySoField.setText(oilQuantityBySo);
                            }
                            // A missing RV date leaves the date field empty; the user can pick one
                            // only if the fields are still enabled.
                            if (rvDate.equals("null")) {
                                ackDateField.setText("");
                            } else {
                                ackDateField.setText(rvDate);
                            }
                            if (tcCode.equals("null")) {
                                tcCodeField.setText("");
                            } else {
                                tcCodeField.setText(tcCode);
                            }
                            if (tcMake.equals("null")) {
                                transformerMakeField.setText("");
                            } else {
                                transformerMakeField.setText(tcMake);
                            }
                            if (tcSerialNo.equals("null")) {
                                dtrSerialField.setText("");
                            } else {
                                dtrSerialField.setText(tcSerialNo);
                            }
                            if (remarksText.equals("null")) {
                                remarksField.setText("");
                            } else {
                                remarksField.setText(remarksText);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProgressHelper.dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here go through AppHelper.showVolleyError rather than the raw toast used
                // by loadRiDetails.
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, Declare_Detail_RI_Approval.this);
            }
        });

        // Applies AppHelper's retry policy before queuing; the other requests in this class do
        // not.
        AppHelper.applyRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sends the whole form plus the stored ids to UpdateReplaceDetails. Action type and
     * reject/approve reference come from AppHelper.actionType and rejectApproveRef, so the click
     * handler must set them first. A Status of "-1" shows the server message in an alert titled
     * "DTLMS"; any other status shows it as a toast.
     */
    public void submitReplaceDetails() {
        // disable the button after click to avoid duplicate submissions
        saveButton.setEnabled(false);
        // Nothing in this class enables the button again, so after any response or error a new
        // submit needs the screen to be reopened.
        saveButton.setClickable(false);
        saveButton.setTextColor(Declare_Detail_RI_Approval.this.getResources().getColor(R.color.dul_blue));
        saveButton.setEnabled(false);
        saveButton.setBackgroundResource(R.drawable.hide_blue);
        // The local oilQuantityBySo hides the field of the same name; the value loaded earlier is
        // not changed here.
        String ackNumber, remarks, oilQuantity, oilQuantityBySo, ackDate;
        ackNumber = ackNumberField.getText().toString().trim();
        remarks = remarksField.getText().toString().trim();
        oilQuantity = oilQuantityField.getText().toString().trim();
        oilQuantityBySo = oilQuantityBySoField.getText().toString().trim();
        ackDate = ackDateField.getText().toString().trim();
        // The same device id fills both sDeviceId and sClientIP.
        final String deviceId = AppHelper.getDeviceId(this);
        String url = AppHelper.serviceUrl + "UpdateReplaceDetails/";
        Map<String, String> params = new HashMap<>();
        params.put("sTCCode", tcCode);
        params.put("sTCId", tcId);
        params.put("sFailureId", failureId);
        params.put("sDecommId", decommissionId);
        params.put("sRVNo", ackNumber);
        params.put("sRVDate", ackDate);
        params.put("sOilQuantity", oilQuantityBySo);
        params.put("sOilQuantitySK", oilQuantity);
        params.put("sRemarks", remarks);
        // sCrby uses the user id from preferences, while sRequestLoc uses the static
        // AppHelper.officeCode rather than this screen's officeCode field.
        params.put("sCrby", userId);
        params.put("sOfficeCode", officeCode);
        params.put("sTasktype", taskType);
        params.put("sDeviceId", deviceId);
        params.put("sFormName", "RIApprove");
        params.put("sClientIP", deviceId);
        params.put("sActionType", AppHelper.actionType);
        params.put("sWoObjectId", itemEntity.woId);
        params.put("sWO_WFO_ID", itemEntity.woWfoId);
        // The comment is sent untrimmed, although the click handler checks only its trimmed value.
        params.put("sApproveComments", commentField.getText().toString());
        params.put("sRequestLoc", AppHelper.officeCode);
        params.put("sRejectApproveRef", AppHelper.rejectApproveRef);
        params.put("sWOA_ID", itemEntity.woaId);
        params.put("sManualRINo", manualRiNoView.getText().toString().trim());
        params.put("sAckNumber", ackNumberField.getText().toString().trim());
        JSONObject json = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Message and Status are stored in static AppHelper fields, so they
                            // outlive this screen; a missing key stops here and nothing is shown.
                            AppHelper.responseMessage = response.getString("Message").trim();
                            AppHelper.responseStatus = response.getString("Status");

                            if (AppHelper.responseStatus.equals("-1")) {
                                ProgressHelper.showAlert(Declare_Detail_RI_Approval.this, AppHelper.responseMessage, "DTLMS");
                            } else {
                                String result = response.getString("Message");
                                Toast.makeText(Declare_Detail_RI_Approval.this, result, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showVolleyError(error, Declare_Detail_RI_Approval.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Created when the activity is built and replaced with a fresh instance in each load response.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Applies a picked date only when AppHelper.dateOkPressed was set by the dialog's OK button, then
     * always clears the flag. Any other call of onDateSet just resets it. The month from the
     * picker is zero-based, so index 2 is written as 3. The text has day, month and year separated
     * by "/" with a trailing space.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // the date is only applied when the dialog's OK button set the flag
            if (AppHelper.dateOkPressed) {
                pickerYear = year;
                pickerMonth = month;
                pickerDay = day;
                ackDateField.setText(new StringBuilder()
                        .append(AppHelper.padTwoDigits(pickerDay))
                        .append("/")
                        .append(AppHelper.padTwoDigits(pickerMonth + 1))
                        .append("/")
                        .append(pickerYear)
                        .append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };

    /**
     * Builds the acknowledgement-date picker for id 0 and returns null for any other id. The
     * activity caches managed dialogs, so pickerYear, pickerMonth and pickerDay are read only the
     * first time it is built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        dateSetListener, pickerYear, pickerMonth, pickerDay);
                // Dates after the current moment cannot be picked.
                datePickerDialog.getDatePicker()
                        .setMaxDate(new java.util.Date().getTime());
                // Back presses and outside touches cannot close the dialog; only its two buttons
                // can.
                datePickerDialog.setCancelable(false);
                datePickerDialog.setCanceledOnTouchOutside(false);
                // Cancel clears the flag before closing, so no later onDateSet call can apply a
                // date.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });
                // OK sets the flag and then calls the listener itself with the picker's current
                // values, which makes this the only path that changes the date field.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = datePickerDialog.getDatePicker();
                            dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
                return datePickerDialog;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Sends only the workflow decision to ApproveRejectActionForRIOnlyPost, not the form values. A
     * comment is required; without it the button stays enabled and nothing is sent.
     */
    public void submitApproveReject() {
        if (commentField.getText().toString().trim().equals("")) {
            Toast.makeText(this, " Enter comment", Toast.LENGTH_SHORT).show();
        } else {
            // disable the button after click to avoid duplicate submissions
            saveButton.setEnabled(false);
            saveButton.setClickable(false);
            saveButton.setTextColor(Declare_Detail_RI_Approval.this.getResources().getColor(R.color.dul_blue));
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.hide_blue);

            String url = AppHelper.serviceUrl + "ApproveRejectActionForRIOnlyPost/";
            Map<String, String> params = new HashMap<>();
            params.put("sWOId", itemEntity.woId);
            // The creator is the processed AppHelper.userId from onCreate, not the userId field used
            // by submitReplaceDetails.
            params.put("sCrby", AppHelper.userId);
            params.put("sOfficeCode", AppHelper.officeCode);
            params.put("sApproveComments", commentField.getText().toString());
            params.put("sActionType", AppHelper.actionType);
            // decommissionId is set only by a load response, so sNewRecordId is null if the load
            // failed.
            params.put("sNewRecordId", decommissionId);
            params.put("sWO_WFO_ID", itemEntity.woWfoId);
            params.put("sWOA_ID", itemEntity.woaId);
            params.put("sDeviceId", AppHelper.getDeviceId(this));
            params.put("sAckNumber", ackNumberField.getText().toString().trim());
            JSONObject json = new JSONObject(params);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the server message is shown; the status is not checked, and
                                // the button stays disabled whatever the result.
                                String result = response.getString("Message").trim();
                                Toast.makeText(Declare_Detail_RI_Approval.this, result, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppHelper.showVolleyError(error, Declare_Detail_RI_Approval.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("User-agent", System.getProperty("http.agent"));
                    return headers;
                }

            };

            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }
    }

    // makes the detail fields read-only
    public void disableFields() {
        tcCodeField.setEnabled(false);
        dtrSerialField.setEnabled(false);
        transformerMakeField.setEnabled(false);
        oilQuantityBySoField.setEnabled(false);
        oilQuantityField.setEnabled(false);
        ackNumberField.setEnabled(false);
        ackDateField.setEnabled(false);
        pickDateButton.setEnabled(false);
        ackDateField.setEnabled(false);
        remarksField.setEnabled(false);
        // The dul_black colour is applied to keep the disabled fields readable.
        tcCodeField.setTextColor(getResources().getColor(R.color.dul_black));
        dtrSerialField.setTextColor(getResources().getColor(R.color.dul_black));
        transformerMakeField.setTextColor(getResources().getColor(R.color.dul_black));
        oilQuantityBySoField.setTextColor(getResources().getColor(R.color.dul_black));
        oilQuantityField.setTextColor(getResources().getColor(R.color.dul_black));
        ackNumberField.setTextColor(getResources().getColor(R.color.dul_black));
        ackDateField.setTextColor(getResources().getColor(R.color.dul_black));
        remarksField.setTextColor(getResources().getColor(R.color.dul_black));
    }


}
