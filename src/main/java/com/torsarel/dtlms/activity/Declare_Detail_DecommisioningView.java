/*
 * Shows one decommissioning record, lets the user fill in or check its dates, readings, store and
 * remarks, and posts it to the service, either as a save or as an approve/reject action. onCreate
 * picks the source from the "key" extra. An inbox work order loads its details from the service:
 * GetDTCBasicDetails when the work-flow id is the zero string, otherwise GetDecommDetailsFromXML.
 * Any other key reads a parcelled DecommissionData and shows it with editing disabled. The Save
 * button runs the field checks and then validateDates, which orders the failure, decommission and
 * RI dates and, by the button's label, calls submitDecommission or postApproveReject. Three date
 * pickers share the pickedYear/Month/Day fields and the static AppHelper.dateOkPressed flag, and
 * the action type and reference reach the requests through static AppHelper fields that onCreate
 * sets.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import model.DecommissionData;
import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Declare_Detail_DecommisioningView extends AppCompatActivity {
    /**
     * View references bound once in onCreate; every other method here reads them, so none may run
     * before onCreate has set the content view.
     */
    TextView manualRiNumberView, commDateView, failureIdView, dtcNameView, failureDateView, tcCodeView,
            makeNameView, failureIdLabel, failureDateLabel, riNumberView, saveButton;
    AutoCompleteTextView dtcCodeInput, storeNameInput;
    ImageView riDatePickButton, decommDatePickButton, commDatePickButton;
    EditText riDateInput, decommDateInput, trReadingInput, oilQtyInput, remarksInput, commentInput;
    Intent intent;
    RelativeLayout updateLayout;
    CardView actionCard;
    /**
     * Shared by all three date listeners: the last picked date, and the start date for a dialog
     * when it is first created. onCreate and both load responses reset it to today.
     */
    private int pickedYear, pickedMonth, pickedDay;
    Calendar calendar;
    /**
     * Filled only on the non-inbox path, from the "Data" extra; it stays null on the inbox path.
     */
    DecommissionData dataItem;
    /**
     * Built with the activity as its context during field initialisation, before onCreate runs;
     * only onCreate uses it, for hasMapping rights lookups.
     */
    DtlmsDatabaseHelper rightsDb = new DtlmsDatabaseHelper(this);
    /**
     * Boxed rights flags that the Save handler reads through toString. Both branches of onCreate
     * set them before the Save listener is attached.
     */
    Boolean hasViewRight, hasEditRight;
    /**
     * Copies of the record's values, filled from a load response on the inbox path and from
     * dataItem otherwise. submitDecommission reads invoiceId, taskType and tcCode from these
     * fields but takes the other values from the views. Only appModify starts as the empty string;
     * the rest start null.
     */
    String dtcCode, dtcName, failureId, failureDate, tcCode, makeName, invoiceId, taskType,
            storeName, decommDate, riNumber, riDate, trReading, storeId, oilQty,
            approvalFlag, remarks, sourceKey, buttonLabel, appModify = "";
    /**
     * Rebuilt by setupStoreField and by the touch and item-click handlers, each time over the
     * current storeNames list.
     */
    ArrayAdapter<String> storeAdapter;
    /**
     * Parallel lists: storeNames.get(i) and storeIds.get(i) describe the same store, because the
     * load responses append to both together. Both save methods map a shown name to its id through
     * this pairing, by index. Each load method swaps in new lists before sending its request.
     */
    ArrayList<String> storeNames = new ArrayList<String>(), storeIds = new ArrayList<String>();
    // A stored record opened from the list has no inbox item; its Submit asks the service, which
    // answers for the record.
    InboxItem workOrder = new InboxItem();

    /**
     * Writes a picked date into commDateView as dd/MM/yyyy plus a trailing space. DatePicker
     * months count from 0, so day 5 with month index 2 gives "05/03/" followed by the year and a
     * space.
     */
    final DatePickerDialog.OnDateSetListener commDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (AppHelper.dateOkPressed) {
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;
                // Only an OK press (which sets AppHelper.dateOkPressed to true just before calling
                // this) writes the date. The flag is then always cleared, so a later onDateSet
                // from the dialog's own path with the flag false leaves the field unchanged.
                commDateView.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickedDay)).append("/")
                        .append(AppHelper.padTwoDigits(pickedMonth + 1)).append("/")
                        .append(pickedYear).append(" "));
            }
            // Cleared whether or not a date was written, so a true set by one OK press is used by
            // exactly one listener call.
            AppHelper.dateOkPressed = false;
        }
    };
    /**
     * Date-set callback for the RI-date dialog (id 1). It follows the same rules as
     * commDateListener: it writes only when dateOkPressed is true, and the chosen date also becomes
     * the start date for the next picker opened.
     */
    final DatePickerDialog.OnDateSetListener riDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (AppHelper.dateOkPressed) {
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;

                // Same format as commDateView. The Save handler trims the field before
                // validateDates parses it, so the trailing space never reaches the parser.
                riDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickedDay)).append("/").append(AppHelper.padTwoDigits(pickedMonth + 1)).
                        append("/").append(pickedYear).append(" "));
            }

            AppHelper.dateOkPressed = false;
        }
    };
    /**
     * Date-set callback for the decommission-date dialog (id 0), with the same flag rule and the
     * same dd/MM/yyyy-plus-space format as the other two.
     */
    final DatePickerDialog.OnDateSetListener decommDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (AppHelper.dateOkPressed) {
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;
                decommDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickedDay)).append("/").append(AppHelper.padTwoDigits(pickedMonth + 1)).
                        append("/").append(pickedYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };

    /**
     * Closes the screen with no enter animation for the screen below and with slide_down as this
     * screen's exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);

    }

    /**
     * Checks that the decommission date is on or after the failure date and the RI date is on or
     * after the decommission date, then dispatches on saveButton's label. Text that can't be
     * parsed throws ParseException back to the Save handler. If any of the three texts is empty,
     * no comparison runs, all four flags stay false and the decommission-date toast shows.
     * Example: decommission on the failure day with RI two days later passes; RI one day before
     * decommission shows the RI toast.
     */
    public void validateDates(String failureDateText, String decommDateText, String riDateText) throws ParseException {
        boolean decommOnFailureDay = false, decommAfterFailure = false, riOnDecommDay = false, riAfterDecomm = false;
        // SimpleDateFormat is lenient by default, so a day such as 31/02 rolls over into March
        // instead of failing to parse.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy");
        if (!decommDateText.equals("") && !riDateText.equals("") && !failureDateText.equals("")) {
            java.util.Date decommission = sdf.parse(decommDateText);
            java.util.Date ri = sdf.parse(riDateText);
            java.util.Date failure = sdf.parse(failureDateText);
            // Date.equals compares exact milliseconds. dd/MM/yyyy parses to midnight, so two texts
            // naming the same day compare equal.
            decommOnFailureDay = decommission.equals(failure);
            decommAfterFailure = decommission.after(failure);
            riOnDecommDay = ri.equals(decommission);
            riAfterDecomm = ri.after(decommission);

        }
        if (decommAfterFailure || decommOnFailureDay) {
            if (riAfterDecomm || riOnDecommDay) {


                // The Approve and Reject labels go to postApproveReject, which checks the comment
                // itself. The modify-approve label checks the comment here before saving through
                // submitDecommission.
                if (saveButton.getText().equals(getResources().getString(R.string.approved)) || saveButton.getText().equals(getResources().getString(R.string.reject))) {
                    postApproveReject();

                } else if (saveButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                    if (commentInput.getText().toString().trim().equals("")) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter comment", Toast.LENGTH_SHORT).show();
                    } else {
                        submitDecommission();

                    }
                }
                // A separate if, not an else, but any label matches at most one of these groups.
                // "Submit" is set literally in onCreate on the approve-with-modify path; otherwise
                // the label is the layout's text or the intent's. A label that matches none of
                // them, such as View, ends here with nothing sent.
                if (saveButton.getText().equals("Submit")) {
                    // An appModify other than R.string.one is a plain save with an empty action
                    // type. R.string.one marks an approver's modification, which needs a comment
                    // and sends action type M.
                    if (!appModify.equals(getResources().getString(R.string.one))) {
                        AppHelper.actionType = "";
                        submitDecommission();
                    } else if (!commentInput.getText().toString().trim().equals("")) {
                        AppHelper.actionType = "M";
                        submitDecommission();
                    } else {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter comment", Toast.LENGTH_SHORT).show();
                    }
                }
            } else
                Toast.makeText(getApplicationContext(), "RI Date must be greater than or Equal to DeCommissioning Date", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), "DeCommissioning Date must be greater than or Equal to" + (failureDateLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes storeNameInput a pick-only drop-down: TYPE_NULL blocks typing, gaining focus hides the
     * keyboard, and a touch or any focus change opens the list. Threshold 1 lets filtering start
     * at one character. The adapter holds the storeNames list by reference, so stores added to
     * that list by the load response appear once the adapter next refreshes.
     */
    public void setupStoreField() {
        storeAdapter = new ArrayAdapter<String>(Declare_Detail_DecommisioningView.this, R.layout.popuplayout, storeNames);
        storeNameInput.setThreshold(1);
        storeNameInput.setAdapter(storeAdapter);
        storeNameInput.setTextColor(Color.parseColor("#000000"));
        // Runs right after the new adapter is set, so any stores already in the list are shown.
        storeAdapter.notifyDataSetChanged();
        storeNameInput.setInputType(InputType.TYPE_NULL);
        storeNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The list opens on losing focus as well as on gaining it, because showDropDown
                // sits outside this if.
                if (hasFocus) {
                    AppHelper.hideKeyboard(Declare_Detail_DecommisioningView.this, view);
                }

                storeNameInput.showDropDown();
            }
        });

        storeNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Rebuilt on each touch, so the list shown is the current storeNames; each load
                // method assigns a new list object.
                storeAdapter = new ArrayAdapter<String>(Declare_Detail_DecommisioningView.this, R.layout.popuplayout, storeNames);
                storeNameInput.setThreshold(1);
                storeNameInput.setAdapter(storeAdapter);
                storeNameInput.setTextColor(Color.parseColor("#000000"));

                storeNameInput.showDropDown();
                // Returning false lets the view go on to handle the touch as usual once the list
                // is open.
                return false;
            }
        });
        storeNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked text becomes the field's value. The save methods later map it back to
                // a store id by its index in storeNames.
                String selected = (String) parent.getItemAtPosition(position);
                storeNameInput.setText(selected);

                // Rebuilds the adapter over the current storeNames after the selection, as the
                // touch handler does.
                storeAdapter = new ArrayAdapter<String>(Declare_Detail_DecommisioningView.this, R.layout.popuplayout, storeNames);
                storeNameInput.setThreshold(1);
                storeNameInput.setAdapter(storeAdapter);
                storeNameInput.setTextColor(Color.parseColor("#000000"));

            }
        });
    }

    /**
     * Loads a new work order's basic details by its record id, with the office code and role id,
     * and fills the read-only fields. The decommission, RI and commission dates are cleared first,
     * and only the commission date is refilled from the response, so the user picks the other two.
     * Date-picker click handlers are attached only when the response arrives.
     */
    public void loadDtcDetails() {
        ProgressHelper.showProgress(Declare_Detail_DecommisioningView.this);
        // New lists rather than cleared ones. onCreate calls setupStoreField just after this
        // returns, so that adapter is built on these same lists, which the response then fills.
        storeNames = new ArrayList<String>();
        storeIds = new ArrayList<String>();

        // The endpoint name is appended to the base service URL, and the params map becomes the
        // JSON body of the POST.
        String url = AppHelper.serviceUrl + "GetDTCBasicDetails/";
        Map<String, String> params = new HashMap<String, String>();
        // Uses the inbox item, which onCreate has already read from the intent on this path.
        params.put("sWoRecordId", workOrder.woRecordId);
        params.put("sOfficeCode", AppHelper.officeCode);


        params.put("roleid", AppHelper.roleId);

        // The JSON body is built from params.
        JsonObjectRequest jobRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {

                        try {

                            // The store part has its own catch, so a failure there still lets the
                            // record fields below load.
                            try {
                                storeName = object.getString("sStoreName");
                                storeId = object.getString("sStoreId");
                                // org.json's getString returns the text "null" for a JSON null,
                                // hence the string compare. An empty storeId then matches no list
                                // entry.
                                if (storeId.equals("null")) {
                                    storeId = "";
                                } else
                                    storeId = object.getString("sStoreId");
                                JSONArray jsonArray = object.getJSONArray("lststoredetails");
                                // index i names the same store in both lists. The entry whose id
                                // equals storeId becomes the shown name; if several ids match, the
                                // last one wins.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject storeObject = jsonArray.getJSONObject(i);
                                        storeNames.add(storeObject.getString("sStoreName"));
                                        storeIds.add(storeObject.getString("sStoreId"));
                                        if (storeIds.get(i).equals(storeId)) {
                                            storeName = storeNames.get(i);
                                            storeNameInput.setText(storeName);
                                        }

                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            // These reads sit outside the inner try, so a missing key throws
                            // JSONException and skips the rest of the filling.
                            dtcCode = object.getString("sDTCCode");
                            dtcName = object.getString("sDTCName");
                            failureId = object.getString("sFailureId");
                            failureDate = object.getString("sFailureDate");
                            tcCode = object.getString("sTCCode");
                            makeName = object.getString("sMakeName");
                            invoiceId = object.getString("sInvoiceId");
                            taskType = object.getString("sTaskType");
                            riNumber = object.getString("sRINumber");

                            // Only the labels depend on this: "1" and "4" show failure labels, and
                            // any other value shows enhancement labels.
                            if (taskType.equals("1") || taskType.equals("4")) {
                                failureDateLabel.setText("Failure Date");
                                failureIdLabel.setText("Failure ID");
                            } else {
                                failureDateLabel.setText("Enhancement Date");
                                failureIdLabel.setText("Enhancement ID");
                            }
                            // Dialog ids: 0 is the decommission date, 1 the RI date and 2 the
                            // commission date. On this path only the commission button opens
                            // dialog 2; the commission text view gets no handler.
                            decommDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            riDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(1);
                                }
                            });
                            commDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(2);
                                }
                            });
                            decommDateInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            riDateInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(1);
                                }
                            });
                            // Resets the start date to today. A dialog that has already been
                            // created keeps its own state.
                            calendar = Calendar.getInstance();
                            pickedYear = calendar.get(Calendar.YEAR);
                            pickedMonth = calendar.get(Calendar.MONTH);
                            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                            // Cleared before filling. The decommission and RI dates stay empty on
                            // this path, and the commission date is set again below.
                            riDateInput.setText("");
                            decommDateInput.setText("");
                            commDateView.setText("");
                            // These assignments show the raw values, including the text "null";
                            // the checks below replace such values with empty text.
                            dtcCodeInput.setText(dtcCode);
                            dtcNameView.setText(dtcName);
                            failureIdView.setText(failureId);
                            failureDateView.setText(failureDate);
                            tcCodeView.setText(tcCode);
                            makeNameView.setText(makeName);
                            storeNameInput.setText(storeName);
                            riNumberView.setText(riNumber);

                            commDateView.setText(object.getString("sCommissionDate"));

                            if (dtcCode.equals("null"))
                                dtcCodeInput.setText("");
                            else
                                dtcCodeInput.setText(dtcCode);
                            if (dtcName.equals("null"))
                                dtcNameView.setText("");
                            else
                                dtcNameView.setText(dtcName);
                            if (failureId.equals("null"))
                                failureIdView.setText("");
                            else
                                failureIdView.setText(failureId);
                            if (failureDate.equals("null"))
                                failureDateView.setText("");
                            else
                                failureDateView.setText(failureDate);
                            if (tcCode.equals("null"))
                                tcCodeView.setText("");
                            else
                                tcCodeView.setText(tcCode);
                            if (makeName.equals("null"))
                                makeNameView.setText("");
                            else
                                makeNameView.setText(makeName);
                            if (storeName.equals("null"))
                                storeNameInput.setText("");
                            else
                                storeNameInput.setText(storeName);
                            if (riNumber.equals("null"))
                                riNumberView.setText("");
                            else
                                riNumberView.setText(riNumber);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the catch, so the progress dialog also closes when the JSON
                        // is missing a key.
                        ProgressHelper.dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path closes the progress dialog too, before showing the Volley error.
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(volleyError, Declare_Detail_DecommisioningView.this);
            }
        });

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jobRequest);

    }

    /**
     * Loads an in-progress decommission by its work-flow object id and fills every field,
     * including the saved decommission and RI dates, TR reading, oil quantity, remarks and manual
     * RI number. Store handling, labels and progress handling match loadDtcDetails. Here, though,
     * commDateView itself also opens dialog 2, and the request gets AppHelper.applyRetryPolicy
     * before it is queued.
     */
    public void loadDecommDetails() {
        ProgressHelper.showProgress(Declare_Detail_DecommisioningView.this);
        storeNames = new ArrayList<String>();
        storeIds = new ArrayList<String>();
        String url = AppHelper.serviceUrl + "GetDecommDetailsFromXML/";
        Map<String, String> params = new HashMap<String, String>();
        // On this path the work-flow id differs from the zero string; that is how onCreate chose
        // this loader.
        params.put("sWO_WFO_ID", workOrder.woWfoId);
        params.put("sOfficeCode", AppHelper.officeCode);


        params.put("roleid", AppHelper.roleId);

        JsonObjectRequest jobRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {

                        try {

                            try {
                                storeName = object.getString("sStoreName");
                                storeId = object.getString("sStoreId");
                                if (storeId.equals("null")) {
                                    storeId = "";
                                } else
                                    storeId = object.getString("sStoreId");
                                // Same index pairing and storeId match as in loadDtcDetails.
                                JSONArray jsonArray = object.getJSONArray("lststoredetails");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject storeObject = jsonArray.getJSONObject(i);
                                        storeNames.add(storeObject.getString("sStoreName"));
                                        storeIds.add(storeObject.getString("sStoreId"));
                                        if (storeIds.get(i).equals(storeId)) {
                                            storeName = storeNames.get(i);
                                            storeNameInput.setText(storeName);
                                        }

                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            dtcCode = object.getString("sDTCCode");
                            dtcName = object.getString("sDTCName");
                            failureId = object.getString("sFailureId");
                            failureDate = object.getString("sFailureDate");
                            tcCode = object.getString("sTCCode");
                            makeName = object.getString("sMakeName");
                            invoiceId = object.getString("sInvoiceId");
                            taskType = object.getString("sTaskType");
                            riNumber = object.getString("sRINumber");
                            riDate = object.getString("sRIDate");

                            decommDate = object.getString("sDeCommDate");


                            trReading = object.getString("sTRReading");


                            oilQty = object.getString("sOilQty");
                            remarks = object.getString("sRemarks");
                            if (taskType.equals("1") || taskType.equals("4")) {
                                failureDateLabel.setText("Failure Date");
                                failureIdLabel.setText("Failure ID");
                            } else {
                                failureDateLabel.setText("Enhancement Date");
                                failureIdLabel.setText("Enhancement ID");
                            }
                            decommDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            riDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(1);
                                }
                            });
                            commDatePickButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(2);
                                }
                            });
                            decommDateInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            riDateInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(1);
                                }
                            });
                            commDateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(2);
                                }
                            });
                            // The dialog start date is reset to today, not to the loaded dates.
                            calendar = Calendar.getInstance();
                            pickedYear = calendar.get(Calendar.YEAR);
                            pickedMonth = calendar.get(Calendar.MONTH);
                            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                            // Cleared first and then refilled below from the loaded decommission
                            // and RI dates and the commission date.
                            riDateInput.setText("");
                            decommDateInput.setText("");
                            commDateView.setText("");

                            dtcNameView.setText(dtcName);
                            dtcCodeInput.setText(dtcCode);
                            failureIdView.setText(failureId);
                            failureDateView.setText(failureDate);
                            tcCodeView.setText(tcCode);
                            makeNameView.setText(makeName);
                            riNumberView.setText(riNumber);
                            storeNameInput.setText(storeName);
                            decommDateInput.setText(decommDate);
                            riDateInput.setText(riDate);
                            // A saved reading of "0" is shown as empty, and submitDecommission
                            // sends an empty reading as "0", so the value round-trips.
                            if (trReading.equals("0"))
                                trReadingInput.setText("");
                            else
                                trReadingInput.setText(trReading);
                            oilQtyInput.setText(oilQty);
                            remarksInput.setText(remarks);


                            commDateView.setText(object.getString("sCommissionDate"));
                            String manualRiNo = object.getString("sManualRINumber");
                            // Likewise, a manual RI number of "0" is shown as empty and is sent
                            // back as "0" on save.
                            if (manualRiNo.equals("0"))
                                manualRiNumberView.setText("");
                            else
                                manualRiNumberView.setText(object.getString("sManualRINumber"));


                            // Overwrites the raw values set above with empty text wherever the
                            // service sent JSON null.
                            if (dtcCode.equals("null"))
                                dtcCodeInput.setText("");
                            else
                                dtcCodeInput.setText(dtcCode);

                            if (dtcName.equals("null"))
                                dtcNameView.setText("");
                            else
                                dtcNameView.setText(dtcName);
                            if (failureId.equals("null"))
                                failureIdView.setText("");
                            else
                                failureIdView.setText(failureId);
                            if (failureDate.equals("null"))
                                failureDateView.setText("");
                            else
                                failureDateView.setText(failureDate);
                            if (tcCode.equals("null"))
                                tcCodeView.setText("");
                            else
                                tcCodeView.setText(tcCode);
                            if (makeName.equals("null"))
                                makeNameView.setText("");
                            else
                                makeNameView.setText(makeName);
                            if (decommDate.equals("null"))
                                decommDateInput.setText("");
                            else
                                decommDateInput.setText(decommDate);
                            if (storeName.equals("null"))
                                storeNameInput.setText("");
                            else
                                storeNameInput.setText(storeName);
                            if (riNumber.equals("null"))
                                riNumberView.setText("");
                            else
                                riNumberView.setText(riNumber);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after the catch, so a JSONException still closes the progress
                        // dialog.
                        ProgressHelper.dismissProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(volleyError, Declare_Detail_DecommisioningView.this);
            }
        });

        // Add the request to the RequestQueue.
        AppHelper.applyRetryPolicy(jobRequest);
        AppController.getInstance().addToRequestQueue(jobRequest);


    }

    /**
     * Sets up the screen and takes one of two paths by the "key" extra, which must be present.
     * "Inbox" reads an InboxItem, grants both rights, then either loads a new work order or loads
     * saved details and shapes the screen by the pageVisibleBTN label. Any other key reads a
     * DecommissionData, looks up rights, fills the views from it and disables editing. The Save
     * listener is attached last, on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare__detail__decommissioningview);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The office code and user id are stored under "OfficeCode" and "id". When a key is
        // missing, the current AppHelper value is the default, and it goes through decrypt as
        // well.
        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);

        AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        AppHelper.userId = prefs.getString("id", AppHelper.userId);
        AppHelper.userId = AppHelper.decrypt(AppHelper.userId);

        //Initialization
        manualRiNumberView = (TextView) findViewById(R.id.txtManualRINO);
        commDateView = (TextView) findViewById(R.id.txtCommDate);
        failureIdView = (TextView) findViewById(R.id.txtFailureId);
        dtcCodeInput = (AutoCompleteTextView) findViewById(R.id.txtDTCCode);
        dtcNameView = (TextView) findViewById(R.id.txtDTCName);
        failureDateView = (TextView) findViewById(R.id.txtFailureDate);
        tcCodeView = (TextView) findViewById(R.id.txtTCCode);
        makeNameView = (TextView) findViewById(R.id.txtMakeName);
        failureIdLabel = (TextView) findViewById(R.id.tvFailureId);
        failureDateLabel = (TextView) findViewById(R.id.tvFailureDate);
        riDatePickButton = (ImageView) findViewById(R.id.RIpickDate);
        commDatePickButton = (ImageView) findViewById(R.id.etCommPickDate);
        riNumberView = (TextView) findViewById(R.id.txtRINumber);
        riDateInput = (EditText) findViewById(R.id.etRIDate);
        commentInput = (EditText) findViewById(R.id.txtComment);
        decommDateInput = (EditText) findViewById(R.id.etDecommDate);
        decommDatePickButton = (ImageView) findViewById(R.id.DecommpickDate);
        trReadingInput = (EditText) findViewById(R.id.etTRReading);
        storeNameInput = (AutoCompleteTextView) findViewById(R.id.txtstoreName);
        oilQtyInput = (EditText) findViewById(R.id.etOilQty);
        remarksInput = (EditText) findViewById(R.id.etRemarks);
        saveButton = (TextView) findViewById(R.id.btnsave);

        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        actionCard = (CardView) findViewById(R.id.hideCardView);
        // Hidden until the Inbox branch finds an Approve, Reject or modify-approve label.
        actionCard.setVisibility(View.GONE);
        intent = getIntent();
        sourceKey = intent.getStringExtra("key");
        if (sourceKey.equals("Inbox")) {
            dtcCodeInput.setEnabled(false);
            dtcCodeInput.setTextColor(Color.parseColor("#000000"));
            // Inbox access grants both rights without a database lookup.
            hasViewRight = true;
            hasEditRight = true;
            // The inbox extra replaces the empty InboxItem that the field started with.
            workOrder = getIntent().getExtras().getParcelable("inbox");
            // A work-flow id equal to R.string.zero takes the basic-details loader. appModify
            // becomes that zero string, so a later "Submit" counts as a plain save with an empty
            // action type.
            if (workOrder.woWfoId.equals(getResources().getString(R.string.zero))) {
                appModify = getResources().getString(R.string.zero);

                loadDtcDetails();

            } else {

                // The pageVisibleBTN label sets the mode. The checks below are separate ifs; a
                // matching label sets AppHelper.actionType and, for some labels, rejectApproveRef,
                // which the requests read later.
                buttonLabel = intent.getStringExtra("pageVisibleBTN");
                saveButton.setText(buttonLabel);
                // Approve: when AppModify equals R.string.one the approver may edit, so the fields
                // stay enabled, the reference becomes RA and the label becomes Submit, which saves
                // with action M. Otherwise the fields are disabled, and action A goes through
                // postApproveReject.
                if (buttonLabel.equals(getResources().getString(R.string.approved))) {
                    actionCard.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "A";
                    appModify = intent.getStringExtra("AppModify");
                    if (appModify.equals(getResources().getString(R.string.one))) {
                        AppHelper.rejectApproveRef = "RA";
                        saveButton.setText("Submit");
                    } else
                        disableFields();

                }
                // Reject: the fields are disabled, and action R is sent through postApproveReject
                // once a comment is given.
                if (buttonLabel.equals(getResources().getString(R.string.reject))) {
                    actionCard.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "R";
                    disableFields();

                }
                // View: the Save control is hidden and the fields disabled, so nothing can be sent
                // from this screen.
                if (buttonLabel.equals(getResources().getString(R.string.view))) {
                    saveButton.setVisibility(View.GONE);
                    disableFields();

                }
                // Modify-approve: the fields stay editable, and the save goes through
                // submitDecommission with action M and an empty reference once a comment is
                // entered.
                if (buttonLabel.equals(getResources().getString(R.string.modify_approve))) {
                    actionCard.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "M";
                    AppHelper.rejectApproveRef = "";

                }

                // Called after the label checks; its response fills the fields whether or not they
                // were disabled.
                loadDecommDetails();
            }
            // Runs after the load request is queued but before its reply, on the lists the loader
            // has just created. The touch handler rebuilds the adapter whenever the field is next
            // touched.
            setupStoreField();
        } else {
            // Non-inbox path: the record arrives whole in the "Data" extra. workOrder stays the
            // empty item and storeNames stays empty, so both store checks on save are skipped and
            // no store id is sent.
            dataItem = getIntent().getExtras().getParcelable("Data");
            // Rights come from the local database, using the code pairs shown; the Save handler
            // needs at least one of the two.
            hasEditRight = rightsDb.hasMapping("14", "3");
            hasViewRight = rightsDb.hasMapping("14", "1");
            dtcCodeInput.setEnabled(false);
            dtcCodeInput.setTextColor(Color.parseColor("#000000"));
            // Copies the record into the fields first; the views are filled from those fields
            // below.
            dtcCode = dataItem.dtcCode;
            failureId = dataItem.failureId;
            dtcName = dataItem.dtcName;
            failureDate = dataItem.failureDate;
            tcCode = dataItem.tcCode;
            storeName = dataItem.storeName;
            decommDate = dataItem.decommDate;
            riNumber = dataItem.riNumber;
            riDate = dataItem.riDate;
            trReading = dataItem.trReading;
            storeId = dataItem.storeId;
            oilQty = dataItem.oilQty;
            remarks = dataItem.remarks;
            invoiceId = dataItem.invoiceId;
            // A status of "YES" switches the screen to view mode further down, with rights looked
            // up under a different code.
            approvalFlag = dataItem.status;
            taskType = dataItem.taskType;
            if (taskType.equals("1") || taskType.equals("4")) {
                failureIdLabel.setText("Failure Id");
                failureDateLabel.setText("Failure Date");
            } else {
                failureIdLabel.setText("Enhancement Id");
                failureDateLabel.setText("Enhancement Date");
            }

            decommDatePickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            riDatePickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            commDatePickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(2);
                }
            });
            decommDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            riDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            commDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            // The dialog start date is today, not the record's own dates.
            calendar = Calendar.getInstance();
            pickedYear = calendar.get(Calendar.YEAR);
            pickedMonth = calendar.get(Calendar.MONTH);
            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Cleared first; the checks below refill each field, or leave it empty where the
            // record holds the text "null".
            riDateInput.setText("");
            decommDateInput.setText("");
            commDateView.setText("");
            if (dtcCode.equals("null"))
                dtcCodeInput.setText("");
            else
                dtcCodeInput.setText(dtcCode);
            if (dtcName.equals("null"))
                dtcNameView.setText("");
            else
                dtcNameView.setText(dtcName);
            if (failureId.equals("null"))
                failureIdView.setText("");
            else
                failureIdView.setText(failureId);
            if (failureDate.equals("null"))
                failureDateView.setText("");
            else
                failureDateView.setText(failureDate);
            if (tcCode.equals("null"))
                tcCodeView.setText("");
            else
                tcCodeView.setText(tcCode);
            makeNameView.setText(makeName);
            if (decommDate.equals("null"))
                decommDateInput.setText("");
            else
                decommDateInput.setText(decommDate);
            if (storeName.equals("null"))
                storeNameInput.setText("");
            else
                storeNameInput.setText(storeName);
            if (riNumber.equals("null"))
                riNumberView.setText("");
            else
                riNumberView.setText(riNumber);
            if (riDate.equals("null"))
                riDateInput.setText("");
            else
                riDateInput.setText(riDate);
            if (oilQty.equals("null"))
                oilQtyInput.setText("");
            else
                oilQtyInput.setText(oilQty);
            if (remarks.equals("null"))
                remarksInput.setText("");
            else
                remarksInput.setText(remarks);
            if (trReading.equals("null"))
                trReadingInput.setText("");
            else
                trReadingInput.setText(trReading);


            dtcCodeInput.setText(dtcCode);
            failureIdView.setText(failureId);
            dtcNameView.setText(dtcName);
            failureDateView.setText(failureDate);
            tcCodeView.setText(tcCode);
            riNumberView.setText(riNumber);
            storeNameInput.setText(storeName);
            commDateView.setText(dataItem.commissionDate);
            manualRiNumberView.setText(dataItem.manualRiNumber);
            // A record whose status is "YES" gets the label View, has its rights re-read under
            // code 12, and has its update layout hidden.
            if (approvalFlag.equals("YES")) {
                saveButton.setText("View");
                hasEditRight = rightsDb.hasMapping("12", "3");
                hasViewRight = rightsDb.hasMapping("12", "1");
                updateLayout.setVisibility(View.GONE);
            }

            // Every record on this path has editing disabled, whatever its status.
            disableFields();

        }
        // Validates in a fixed order and stops at the first failure with a toast; validateDates
        // runs only when every check passes. Oil quantity and TR reading may not be "." alone, and
        // the TR reading may be empty. Remarks must be 1 to 200 characters after trimming. The
        // manual RI number may be empty but not "." or "null".
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Boolean.toString gives "true" only for TRUE, so at least one right must be held.
                if (hasEditRight.toString().equals("true") || hasViewRight.toString().equals("true")) {

                    if (TextUtils.isEmpty(dtcCodeInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter DTC Code", Toast.LENGTH_SHORT).show();
                        dtcCodeInput.requestFocus();
                    } else if (TextUtils.isEmpty(decommDateInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter DeCommissioning Date", Toast.LENGTH_SHORT).show();
                        decommDateInput.requestFocus();
                    } else if (TextUtils.isEmpty(riNumberView.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter RI Number", Toast.LENGTH_SHORT).show();
                        riNumberView.requestFocus();
                    } else if (TextUtils.isEmpty(riDateInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter RI Date", Toast.LENGTH_SHORT).show();
                        riDateInput.requestFocus();
                    } else if (TextUtils.isEmpty(oilQtyInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter Oil Quantity", Toast.LENGTH_SHORT).show();
                        oilQtyInput.requestFocus();
                    } else if (oilQtyInput.getText().toString().trim().equals(".")) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter valid Oil Quantity", Toast.LENGTH_SHORT).show();

                    } else if (manualRiNumberView.getText().toString().trim().equals(".") || manualRiNumberView.getText().toString().trim().equalsIgnoreCase("null")) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter Valid Manual RI Number", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(commDateView.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter  Commission Date", Toast.LENGTH_SHORT).show();
                        commDateView.requestFocus();
                    } else if (remarksInput.getText().toString().trim().length() > 200 || TextUtils.isEmpty(remarksInput.getText().toString().trim())) {


                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter valid Remarks", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(storeNameInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter StoreName", Toast.LENGTH_SHORT).show();

                    } else if (trReadingInput.getText().toString().trim().equals(".")) {
                        Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter valid DtrReading", Toast.LENGTH_SHORT).show();
                        trReadingInput.requestFocus();
                    } else {

                        try {
                            // A date that fails to parse is shown as a toast of the exception,
                            // and nothing is sent.
                            validateDates(failureDateView.getText().toString().trim(), decommDateInput.getText().toString().trim(), riDateInput.getText().toString().trim());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(Declare_Detail_DecommisioningView.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else
                    ProgressHelper.showAlert(Declare_Detail_DecommisioningView.this, "Sorry,You are not authorized to access this page", " ");
            }
        });
    }

    /**
     * Builds the date dialog for an id: 0 for decommission, 1 for RI, 2 for commission.
     * Activity.showDialog calls this only the first time an id is shown and then reuses that
     * dialog, so its start date is the pickedYear/Month/Day value at that first opening. Each
     * dialog caps the date at the current moment and has its own Cancel and OK buttons.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                // The listener passed to the constructor is overwritten by the custom OK button
                // below. The button calls the right listener with dateOkPressed true. All three
                // dialogs pass decommDateListener here, but only the OK handler decides which
                // field is written.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, decommDateListener, pickedYear, pickedMonth, pickedDay);
                // setMaxDate with the current time blocks future dates.
                datePickerDialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
                // With both set to false, only the Cancel or OK button closes the dialog; Back and
                // outside touches do nothing.
                datePickerDialog.setCancelable(false);
                datePickerDialog.setCanceledOnTouchOutside(false);
                // Cancel clears the flag, so no listener writes a date.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });



                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Set just before the call so the listener accepts the date;
                                    // the listener clears it again.
                                    AppHelper.dateOkPressed = true;
                                    DatePicker datePicker = datePickerDialog.getDatePicker();
                                    decommDateListener.onDateSet(datePicker, datePicker.getYear(),
                                            datePicker.getMonth(), datePicker.getDayOfMonth());

                                }
                            }
                        });
                dialog = datePickerDialog;

                break;
            }
            case 1: {
                // Same setup as id 0; here OK writes through riDateListener into riDateInput.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, decommDateListener, pickedYear, pickedMonth, pickedDay);
                datePickerDialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
                datePickerDialog.setCancelable(false);
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;

                            dialog.cancel();
                        }
                    }
                });



                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    AppHelper.dateOkPressed = true;
                                    DatePicker datePicker = datePickerDialog.getDatePicker();
                                    riDateListener.onDateSet(datePicker, datePicker.getYear(),
                                            datePicker.getMonth(), datePicker.getDayOfMonth());

                                }
                            }
                        });

                dialog = datePickerDialog;
                break;
            }
            case 2: {
                // Same setup again; here OK writes through commDateListener into commDateView.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, decommDateListener, pickedYear, pickedMonth, pickedDay);
                datePickerDialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
                datePickerDialog.setCancelable(false);
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;

                            dialog.cancel();
                        }
                    }
                });



                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    AppHelper.dateOkPressed = true;

                                    DatePicker datePicker = datePickerDialog.getDatePicker();
                                    commDateListener.onDateSet(datePicker, datePicker.getYear(),
                                            datePicker.getMonth(), datePicker.getDayOfMonth());

                                }
                            }
                        });
                dialog = datePickerDialog;
                break;
            }
        }
        // null for any id other than 0, 1 and 2.
        return dialog;
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Saves the record through SaveReplaceDetails. It sends the current view values, plus
     * invoiceId, taskType and tcCode from the fields and the ids from workOrder. The save control
     * and update layout are disabled before sending, and nothing in this class enables them again.
     * A reply Status of "-1" shows its Message in an alert; any other status shows it in a toast.
     * The screen stays open either way.
     */
    public void submitDecommission() {

        // A shown store name that the loaded store list lacks would be sent with no store, so the
        // store is to be picked from the list first.
        if (storeNames.size() > 0 && storeNames.indexOf(storeNameInput.getText().toString()) < 0) {
            Toast.makeText(Declare_Detail_DecommisioningView.this, "Enter StoreName", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the request is built, so a second tap can't queue a duplicate save.
        saveButton.setEnabled(false);
        saveButton.setClickable(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
        updateLayout.setEnabled(false);
        updateLayout.setBackgroundResource(R.drawable.hide_blue);
        // These locals shadow the fields of the same names, so the request carries the values in
        // the views, not the loaded ones.
        String dtcCode = dtcCodeInput.getText().toString().trim();

        String failureId = failureIdView.getText().toString().trim();
        String trReading = trReadingInput.getText().toString().trim();
        String riNumber = riNumberView.getText().toString().trim();
        String riDate = riDateInput.getText().toString().trim();
        String remarks = remarksInput.getText().toString().trim();
        String oilQty = oilQtyInput.getText().toString().trim();
        String decommDate = decommDateInput.getText().toString().trim();
        // The device id fills both sDeviceId and sClientIP.
        String deviceId = AppHelper.getDeviceId(Declare_Detail_DecommisioningView.this);
        String url = AppHelper.serviceUrl + "SaveReplaceDetails/";
        Map<String, String> params = new HashMap<String, String>();
        int position;
        try {
            // The store is looked up by the shown name, which the check above keeps in the list.
            // Note that sStoreName also gets the store id.
            if (storeNames.size() > 0) {
                position = storeNames.indexOf(storeNameInput.getText().toString());
                params.put("sStoreName", storeIds.get(position));
                params.put("sStoreId", storeIds.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        params.put("sDTCCode", dtcCode);
        // The decommission id is always sent empty.
        params.put("sDecommId", "");
        params.put("sFailureId", failureId);
        // An empty reading is sent as "0"; a lone "." was already rejected by the Save handler.
        if (trReading.equals(""))
            params.put("sTRReading", "0");
        else
            params.put("sTRReading", trReading);
        params.put("sRINumber", riNumber);
        params.put("sRIDate", riDate);
        params.put("sOilQty", oilQty);
        params.put("sDecommDate", decommDate);
        params.put("sRemarks", remarks);
        // invoiceId, taskType and tcCode come from the fields set by the load response or by
        // dataItem, not from any view.
        params.put("sInvoiceId", invoiceId);
        params.put("sCrby", AppHelper.userId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sTaskType", taskType);
        params.put("sDeviceId", deviceId);
        params.put("sTCCode", tcCode);
        params.put("sFormName", "DeCommissioning");
        params.put("sClientIP", deviceId);
        // The action type comes from AppHelper.actionType: "" for a plain submit, "M" for a
        // modify, or the value set in onCreate.
        params.put("sActionType", AppHelper.actionType);
        // workOrder is only filled in the Inbox path; a stored record sends the empty item's ids.
        params.put("sWoObjectId", workOrder.woId);
        // The comment is sent untrimmed; only its trimmed form was checked for emptiness.
        params.put("sApproveComments", commentInput.getText().toString());
        // "RA" on the approve-with-modify path and empty for modify-approve; on other paths,
        // whatever value this static field already held.
        params.put("sRejectApproveRef", AppHelper.rejectApproveRef);
        params.put("sWOA_ID", workOrder.woaId);
        params.put("sCommissionDate", commDateView.getText().toString().trim());
        // An empty manual RI number is sent as "0", matching the "0" that is shown as empty on
        // load.
        if (!manualRiNumberView.getText().toString().trim().equals(""))
            params.put("sManualRINumber", manualRiNumberView.getText().toString().trim());
        else
            params.put("sManualRINumber", "0");
        JsonObjectRequest jobRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {

                            // Both values are also kept in static AppHelper fields. A reply
                            // without these keys throws JSONException, and nothing is shown.
                            AppHelper.responseMessage = jsonObject.getString("Message").trim();
                            AppHelper.responseStatus = jsonObject.getString("Status");
                            if (AppHelper.responseStatus.equals("-1"))
                                ProgressHelper.showAlert(Declare_Detail_DecommisioningView.this,
                                        AppHelper.responseMessage, "DTLMS");
                            else {
                                Toast.makeText(Declare_Detail_DecommisioningView.this, jsonObject.getString("Message").trim(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // No progress dialog was opened for a save, so only the error is shown.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppHelper.showVolleyError(volleyError, Declare_Detail_DecommisioningView.this);
            }
        }) {

            // Replaces the request headers with a JSON content type and the platform's http.agent
            // user agent.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

        };

        AppHelper.applyNoRetryPolicy(jobRequest);
        AppController.getInstance().addToRequestQueue(jobRequest);
    }


    /**
     * Posts an approve or reject for the inbox work order to ApproveRejectActionPost, using action
     * A or R as set in onCreate. A comment is required; without one a toast shows, and nothing is
     * sent or disabled. Otherwise the save control and layout are disabled as in
     * submitDecommission, and the reply's Message shows as a toast. Unlike submitDecommission, it
     * doesn't first check the shown store name against the list.
     */
    public void postApproveReject() {
        if (commentInput.getText().toString().trim().equals("")) {
            Toast.makeText(Declare_Detail_DecommisioningView.this, " Enter comment", Toast.LENGTH_SHORT).show();

        } else {
            saveButton.setEnabled(false);
            saveButton.setClickable(false);
            saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
            updateLayout.setEnabled(false);
            updateLayout.setBackgroundResource(R.drawable.hide_blue);
            String url = AppHelper.serviceUrl + "ApproveRejectActionPost/";
            Map<String, String> params = new HashMap<String, String>();
            int position;
            try {
                // If the shown name isn't in storeNames, indexOf gives -1 and get throws; the
                // catch then leaves both store keys out, and the post is still sent.
                if (storeNames.size() > 0) {
                    position = storeNames.indexOf(storeNameInput.getText().toString());
                    params.put("sStoreName", storeIds.get(position));
                    params.put("sStoreId", storeIds.get(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The ids come from the inbox item: work order, work-flow object and WOA.
            params.put("sWOId", workOrder.woId);
            params.put("sCrby", AppHelper.userId);
            params.put("sFailureId", failureIdView.getText().toString().trim());
            params.put("sOfficeCode", AppHelper.officeCode);
            params.put("sApproveComments", commentInput.getText().toString());
            // actionType is "A" or "R", set in onCreate from the button label.
            params.put("sActionType", AppHelper.actionType);
            params.put("sWO_WFO_ID", workOrder.woWfoId);
            params.put("sWOA_ID", workOrder.woaId);
            params.put("sDeviceId", AppHelper.getDeviceId(Declare_Detail_DecommisioningView.this));

            JsonObjectRequest jobRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {

                                // Only the Message is shown; the Status is not read here, and the
                                // screen stays open.
                                Toast.makeText(Declare_Detail_DecommisioningView.this, jsonObject.getString("Message").trim(), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AppHelper.showVolleyError(volleyError, Declare_Detail_DecommisioningView.this);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("User-agent", System.getProperty("http.agent"));
                    return headers;
                }

            };

            AppHelper.applyNoRetryPolicy(jobRequest);
            AppController.getInstance().addToRequestQueue(jobRequest);
        }
    }

    /**
     * Disables the editable fields and the date triggers; the DTC code field is disabled
     * separately in onCreate. The date, reading, quantity and remarks fields also get dul_black
     * text, so they show in that colour while disabled.
     */
    public void disableFields() {
        decommDatePickButton.setEnabled(false);
        riDatePickButton.setEnabled(false);
        commDatePickButton.setEnabled(false);
        trReadingInput.setEnabled(false);
        oilQtyInput.setEnabled(false);
        remarksInput.setEnabled(false);
        decommDateInput.setEnabled(false);
        riDateInput.setEnabled(false);
        commDateView.setEnabled(false);
        storeNameInput.setEnabled(false);
        decommDateInput.setTextColor(getResources().getColor(R.color.dul_black));
        commDateView.setTextColor(getResources().getColor(R.color.dul_black));
        riDateInput.setTextColor(getResources().getColor(R.color.dul_black));
        trReadingInput.setTextColor(getResources().getColor(R.color.dul_black));
        oilQtyInput.setTextColor(getResources().getColor(R.color.dul_black));
        remarksInput.setTextColor(getResources().getColor(R.color.dul_black));
    }


}
