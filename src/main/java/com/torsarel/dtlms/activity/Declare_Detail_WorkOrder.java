/*
 * Screen for entering or reviewing the commissioning, decommissioning, oil-filtration and credit
 * work orders of one failure or enhancement record. onCreate picks a mode from the "key" extra. An
 * Inbox item loads its data from the web service through fetchFailureDetails or
 * fetchWorkOrderDetails; any other mode fills a locked form from a parcelled WorkOrder. The fetch
 * callbacks store the reply in string fields and choose the visible cards by fail type. The save
 * click runs required-field checks, then validateDatesAndProceed, which calls saveWorkOrder or
 * approveOrRejectWorkOrder by the button text. Static AppHelper flags such as actionType,
 * rejectApproveRef and dateOkPressed carry state between these steps.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DbAdapter;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import model.InboxItem;
import model.WorkOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that a capacity pick can refresh the account codes through
 * onItemClick. Most state sits in package-visible fields that the network callbacks fill and the
 * save methods read back. A value read in saveWorkOrder therefore holds whatever the last fetch,
 * parcel or user action left there.
 */
public class Declare_Detail_WorkOrder extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    TextView issuedByView;
    TextView dtcCodeView;
    TextView dtcNameView;
    TextView tcCodeView;
    TextView failureDateView;
    TextView declaredByView;
    TextView saveButton;
    TextView changeValueLabel;
    TextView changeDateLabel;
    EditText commWoNo1;
    EditText commWoNo2;
    EditText commWoNo3;
    EditText commDate;
    EditText commAmount;
    EditText commAccount;
    EditText decomWoNo1;
    EditText decomWoNo2;
    EditText decomWoNo3;
    EditText decomDate;
    EditText decomAmount;
    EditText decomAccount;
    EditText comment;
    EditText oilDate;
    EditText oilAmount;
    EditText oilAccount;
    EditText oilWoNo1;
    EditText oilWoNo2;
    EditText oilWoNo3;
    EditText creditWoNo1;
    EditText creditWoNo2;
    EditText creditWoNo3;
    EditText creditDate;
    EditText creditAmount;
    EditText creditAccount;
    /**
     * Raw values from the parcelled WorkOrder or a service reply. org.json's getString turns a
     * JSON null into the four-letter text "null", which is why later code compares against that
     * literal and not against Java null.
     */
    String failureId;
    String mode;
    String dtcCode;
    String dtcName;
    String tcCode;
    String failureDate;
    String declaredBy;
    String estCapacityFromWo;
    String approvedFlag;
    /**
     * Full commissioning number plus its three shown parts. The parts are pieces 2, 3 and 4 of the
     * number split on "/", so the first two pieces of a stored number are never shown in the
     * boxes.
     */
    String commWoNo;
    String commWoPart1;
    String commWoPart2;
    String commWoPart3;
    String commDateStr;
    String commAmountStr;
    String accCodeStr;
    /**
     * Decommissioning number and its three parts, split the same way as commWoNo.
     */
    String deWoNo;
    String deWoPart1;
    String deWoPart2;
    String deWoPart3;
    String deCommDate;
    String deCommAmount;
    String decomAccCodeStr;
    /**
     * Message text of the last save reply, shown as a toast when the status is not "-1".
     */
    String message;
    /**
     * Capacity sent as sCapacity by fetchAccountCodes and saveWorkOrder. It is set from the
     * parcel, a fetch reply, or onItemClick. It can differ from the capacity field's text, which
     * saveWorkOrder sends separately as sNewCapacity.
     */
    String capacity;
    String enhancedCapacity;
    String failedEnhancedCapacity;
    /**
     * "1" or "4" selects the Failure labels and the failed-capacity rule; any other value selects
     * the Enhancement labels. Sent as sTaskType.
     */
    String taskType;
    String estCapacity;
    String repairer;
    /**
     * Starts as "" so the equals checks work before any reply arrives. "1" and "2" select which
     * work-order sections are required and shown. The non-Inbox path never sets it, so its save
     * checks take the branch for neither value.
     */
    String estFailType = "";
    String creditDateStr;
    String creditAmountStr;
    String creditAccCodeStr;
    String creditWo;
    String creditWoPart1;
    String creditWoPart2;
    String creditWoPart3;
    /**
     * With fail type "1", only the value "WGP" keeps the work-order cards visible. Sent as
     * sGuarentyType in both save and approve requests.
     */
    String guaranteeType;
    String oilCommDate;
    String oilCommWoNo;
    String oilCommAmount;
    String oilAccCode;
    String oilWoPart1;
    String oilWoPart2;
    String oilWoPart3;
    /**
     * Filled only on the non-Inbox path, from the "Data" parcelable extra.
     */
    WorkOrder workOrderData;
    /**
     * Initialised so the non-Inbox path still has an object to read. Inbox mode replaces it with
     * the "inbox" parcelable. Its woRecordId, woWfoId, woId and woaId become request parameters.
     */
    InboxItem inboxData = new InboxItem();
    AutoCompleteTextView capacityField;
    AutoCompleteTextView failureIdField;
    AutoCompleteTextView repairerField;
    AutoCompleteTextView natureOfWorkField;
    ImageView commPickDateButton;
    ImageView decomPickDateButton;
    ImageView oilPickDateButton;
    ImageView creditPickDateButton;
    /**
     * Start date for any dialog that onCreateDialog has not built yet. Each fetch callback and the
     * non-Inbox setup reset it to today. The date listeners overwrite it after OK.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    Calendar calendar;
    /**
     * Text from the "pageVisibleBTN" extra. It sets both the button label and the branch onCreate
     * takes for an existing workflow item.
     */
    String pageVisibleButtonText;
    /**
     * Stays "" on the non-Inbox path. It is R.string.zero for an item with a zero woWfoId, and the
     * "AppModify" extra for Approve items. R.string.one means approve-with-changes, which forces a
     * comment and actionType "M" on save.
     */
    String appModify = "";
    /**
     * Read from preferences and passed through AppHelper.decrypt in onCreate. Sent only as
     * sRoleId; the sBOId choice in saveWorkOrder reads AppHelper.roleId instead.
     */
    String roleId;
    RelativeLayout hideUpdateLayout;
    /**
     * Local database helper whose hasMapping results set canView and canSave on the non-Inbox
     * path.
     */
    DtlmsDatabaseHelper accessDb;
    Boolean canView;               // user auth
    Boolean canSave;
    LinearLayout decomTab;
    LinearLayout natureOfWorkLayout;
    LinearLayout repairerLayout;
    LinearLayout oilTab;
    Intent intent;
    CardView hideCard;
    CardView commCard;
    CardView oilCard;
    CardView creditCard;
    ArrayAdapter<String> schemeAdapter;
    CheckBox oilCheckBox;
    CheckBox creditCheckBox;
    /**
     * Scheme names loaded by loadSchemeList. Each pick rebuilds the adapter from this same list.
     */
    List<String> schemeList = new ArrayList<String>();

    /**
     * Shared by all four date pickers through the OK handlers in onCreateDialog. Text is written
     * only when that handler has just set AppHelper.dateOkPressed to true; any other call writes
     * nothing. The flag is cleared on every call, so one OK press fills one field.
     */
    final DatePickerDialog.OnDateSetListener commDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (AppHelper.dateOkPressed == true) {

                // Keeps the stored pick current. A dialog already built keeps its own date,
                // because showDialog reuses the cached instance.
                pickYear = year;
                pickMonth = month;
                pickDay = day;
                // DatePicker months count from 0, so month 0 is written as 1 before padding. The
                // text reads day/month/year plus a trailing space. DateFormat.parse in
                // validateDatesAndProceed reads from the start and ignores the trailing text.
                commDate.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickDay)).append("/").append(AppHelper.padTwoDigits((pickMonth + 1))).append("/").append(pickYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };
    /**
     * Same OK-flag gating and text format as commDateListener, but fills oilDate. It is reached
     * from the OK handler of dialog 2.
     */
    final DatePickerDialog.OnDateSetListener oilDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (AppHelper.dateOkPressed == true) {

                pickYear = year;
                pickMonth = month;
                pickDay = day;
                oilDate.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickDay)).append("/").append(AppHelper.padTwoDigits((pickMonth + 1))).append("/").append(pickYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };
    /**
     * Same gating and format, filling creditDate. It is reached from the OK handler of dialog 3.
     */
    final DatePickerDialog.OnDateSetListener creditDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (AppHelper.dateOkPressed == true) {

                pickYear = year;
                pickMonth = month;
                pickDay = day;
                creditDate.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickDay)).append("/").append(AppHelper.padTwoDigits((pickMonth + 1))).append("/").append(pickYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };
    /**
     * Same gating and format, filling decomDate. It is reached from the OK handler of dialog 1.
     */
    final DatePickerDialog.OnDateSetListener decomDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (AppHelper.dateOkPressed == true) {

                pickYear = year;
                pickMonth = month;
                pickDay = day;
                decomDate.setText(new StringBuilder().append(AppHelper.padTwoDigits(pickDay)).append("/").append(AppHelper.padTwoDigits((pickMonth + 1))).append("/").append(pickYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }
    };

    public Declare_Detail_WorkOrder() {
        new ArrayList<String>();
        new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Remove the string out of destination that is to be replaced
                StringBuilder sourceText = new StringBuilder(dest);
                sourceText.replace(dstart, dend, source.subSequence(start, end).toString());

                // Apply all or parts of sourceText to this regex. Everything that matches is allowed
                if (!sourceText.toString().matches("(([1-9]{1})([0-9]{0,5})?)?(\\.[0-9]{0,2})?"))
                    if (source.length() == 0) // To allow delete
                        return dest.subSequence(dstart, dend);
                    else
                        return "";
                return null; // null indicates that the original replacement should take place
            }
        };
    }

    /**
     * Last gate before any request. It parses the first and third arguments as dd/MM/yyyy and
     * rejects a first date earlier than the failure date; an equal date passes. Only when
     * estFailType is "2" is the second argument parsed and held to the same rule. The button text
     * then picks the action: approve or reject text goes to approveOrRejectWorkOrder,
     * modify-approve text to saveWorkOrder after a comment check, and the literal "Save" to
     * saveWorkOrder with actionType "M" or "".
     */
    public void validateDatesAndProceed(String commDate, String decomDateStr, String failureDate) {

        try {
            Date commissiondate, decomDate, failDate;
            // SimpleDateFormat is lenient by default. A day past the month's end rolls into the
            // next month instead of failing, so only text that cannot be read as numbers reaches
            // the catch.
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
            commissiondate = dateformat.parse(commDate);
            failDate = dateformat.parse(failureDate);
            // before() is never tested directly, so "after or equal" means "not earlier". A
            // commission date on the same day as the failure passes, and one day earlier fails
            // with the commissioning toast.
            if (commissiondate.after(failDate) || commissiondate.equals(failDate)) {

                // For any other fail type, the second argument is never parsed. That includes type
                // "1", whose callers pass creditDate here, so an empty credit date cannot fail
                // this step.
                if (estFailType.equals("2"))
                {
                    decomDate = dateformat.parse(decomDateStr);
                    if (decomDate.after(failDate) || decomDate.equals(failDate)) {
                        // Approve and reject go straight to approveOrRejectWorkOrder, which makes
                        // its own empty-comment check before sending.
                        if (saveButton.getText().equals(getResources().getString(R.string.approved)) || saveButton.getText().equals(getResources().getString(R.string.reject))) {
                            approveOrRejectWorkOrder();
                        } else if (saveButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                            // Modify-approve needs a comment before saving. actionType is already
                            // "M" from onCreate, so it is not set again here.
                            if (comment.getText().toString().trim().equals("")) {
                                Toast.makeText(Declare_Detail_WorkOrder.this, " Enter comment", Toast.LENGTH_SHORT).show();
                            } else {
                                saveWorkOrder();
                            }
                        }
                        // A separate if, not an else-if, tested against the literal "Save" and not
                        // a string resource. appModify equal to R.string.one turns the save into a
                        // modify that needs a comment.
                        if (saveButton.getText().equals("Save")) {
                            if (appModify.equals(getResources().getString(R.string.one))) {
                                if (!comment.getText().toString().trim().equals("")) {
                                    AppHelper.actionType = "M";
                                    saveWorkOrder();
                                } else {
                                    Toast.makeText(Declare_Detail_WorkOrder.this, " Enter comment", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // An empty actionType is what a fresh declaration or the non-Inbox
                                // path sends as sActionType.
                                AppHelper.actionType = "";
                                saveWorkOrder();
                            }
                        }
                    } else {
                        Toast.makeText(Declare_Detail_WorkOrder.this, " Decommissioning Date should be greater than Failure date", Toast.LENGTH_SHORT).show();
                    }

                }
                else{

                    // Same routing as the fail type "2" block above, minus the second date rule.
                    if (saveButton.getText().equals(getResources().getString(R.string.approved)) || saveButton.getText().equals(getResources().getString(R.string.reject))) {

                        approveOrRejectWorkOrder();

                    }
                    else if (saveButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                        if (comment.getText().toString().trim().equals("")) {
                            Toast.makeText(Declare_Detail_WorkOrder.this, " Enter comment", Toast.LENGTH_SHORT).show();
                        } else {
                            saveWorkOrder();
                        }
                    }
                    if (saveButton.getText().equals("Save")) {
                        if (appModify.equals(getResources().getString(R.string.one))) {
                            if (!comment.getText().toString().trim().equals("")) {
                                AppHelper.actionType = "M";
                                saveWorkOrder();

                            } else {
                                Toast.makeText(Declare_Detail_WorkOrder.this, " Enter comment", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            AppHelper.actionType = "";
                            saveWorkOrder();
                        }

                    }
                }
            } else {
                Toast.makeText(Declare_Detail_WorkOrder.this, "Commissioning Date should be greater than Failure date", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            // For example, an empty first date, or a failure date holding the text "null", throws
            // a ParseException whose toString is shown. No request is sent in that case.
            Toast.makeText(Declare_Detail_WorkOrder.this, e.toString(), Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Fills natureOfWorkField from the local scheme table and makes it a pick-only list. Focus or
     * touch opens the dropdown, and a pick looks up that scheme's account code into commAccount.
     * onCreate calls it once, before the mode is known, so the field is set up in every mode.
     */
    public void loadSchemeList() {

        DbAdapter db = new DbAdapter(this);
        db.open();
        // Only names from rows whose SCHM_ID is '17' are offered. An empty result leaves the
        // dropdown with nothing to show.
        schemeList = db.queryList("SELECT SCHM_NAME FROM TBLDTCSCHEME WHERE SCHM_ID='17'");
        schemeAdapter = new ArrayAdapter<String>(
                Declare_Detail_WorkOrder.this, R.layout.popuplayout, schemeList);
        // setThreshold(1) is the lowest value AutoCompleteTextView accepts. showDropDown in the
        // listeners below opens the list on focus or touch.
        natureOfWorkField.setThreshold(1);
        natureOfWorkField.setAdapter(schemeAdapter);
        natureOfWorkField.setTextColor(Color.parseColor("#000000"));
        // TYPE_NULL keeps the soft keyboard away, so the field acts as a pick-only dropdown.
        natureOfWorkField.setInputType(InputType.TYPE_NULL);
        natureOfWorkField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    natureOfWorkField.showDropDown();
                }
            }
        });
        natureOfWorkField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                natureOfWorkField.showDropDown();
                // Returning false lets the touch continue to the widget's own handling, so focus
                // and selection still work after the dropdown opens.
                return false;
            }
        });
        natureOfWorkField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                // The picked name is written back first, because the account lookup below reads
                // the field's text, not selectedValue.
                String selectedValue = (String) parent.getItemAtPosition(position);

                natureOfWorkField.setText(selectedValue);
                DbAdapter db = new DbAdapter(Declare_Detail_WorkOrder.this);
                db.open();
                // single quotes are doubled so the scheme name stays inside the SQL literal
                String commAccCode = "SELECT SCHM_ACCCODE FROM TBLDTCSCHEME WHERE SCHM_NAME='" +  natureOfWorkField.getText().toString().trim().replace("'", "''")  + "'";
                // queryFirst returns the first column of the first row. That single account code
                // replaces the commissioning account.
                commAccount.setText(db.queryFirst(commAccCode));
                // With the credit box ticked, the credit account is reset to the fixed code
                // "16-205", the same value fetchAccountCodes writes.
                if(creditCheckBox.isChecked())
                {
                    creditAccount.setText("16-205");
                }
                db.close();
                // The field gets a fresh adapter over the full schemeList after each pick.
                schemeAdapter = new ArrayAdapter<String>(Declare_Detail_WorkOrder.this, R.layout.popuplayout, schemeList);
                natureOfWorkField.setThreshold(1);
                natureOfWorkField.setAdapter(schemeAdapter);
                natureOfWorkField.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Closes the database opened at the top. The item handler opens and closes its own adapter
        // on each pick.
        db.close();


    }
    /**
     * Binds the save button to a chain of required-field checks. Each level rejects a field that
     * is empty or holds the literal "null"; issued-by and capacity also reject "select". The first
     * failure shows a toast and focuses that field, so one tap produces at most one message. It
     * must run after canView and canSave are set, since the handler calls toString on both.
     */
    public void setupSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either right is enough. In Inbox mode onCreate forces both to true; otherwise
                // hasMapping sets them.
                if (canView.toString().equals("true") || canSave.toString().equals("true")) {

                    // Common fields come first, in this order: failure id, issued-by, capacity,
                    // the three commissioning number parts, then commissioning date, amount and
                    // account code.
                    if (!failureIdField.getText().toString().trim().equals("null") && !failureIdField.getText().toString().trim().equals("")) {

                        if (!issuedByView.getText().toString().trim().equals("select") && !issuedByView.getText().toString().trim().equals("null") && !issuedByView.getText().toString().trim().equals("")) {

                            if (!capacityField.getText().toString().trim().equals("select") && !capacityField.getText().toString().trim().equals("null") && !capacityField.getText().toString().trim().equals("")) {

                                if (!commWoNo1.getText().toString().trim().equals("null") && !commWoNo1.getText().toString().trim().equals("") ) {

                                    if (!commWoNo2.getText().toString().trim().equals("null") && !commWoNo2.getText().toString().trim().equals("") ) {

                                        if (!commWoNo3.getText().toString().trim().equals("null") && !commWoNo3.getText().toString().trim().equals("") ) {

                                            if (!commDate.getText().toString().trim().equals("null") && !commDate.getText().toString().trim().equals("") ) {

                                                if (!commAmount.getText().toString().trim().equals("null") && !commAmount.getText().toString().trim().equals("")) {

                                                    if (!commAccount.getText().toString().trim().equals("null") && !commAccount.getText().toString().trim().equals("") ) {


                                                        // Fail type "1": credit fields are required only
                                                        // while the credit box is ticked. Either way
                                                        // creditDate is passed as the second date, which
                                                        // validateDatesAndProceed does not parse for this
                                                        // type.
                                                        if (estFailType.equals("1")) {

                                                            if (creditCheckBox.isChecked()) {

                                                                if (!creditWoNo1.getText().toString().trim().equals("null") && !creditWoNo1.getText().toString().trim().equals("") ) {

                                                                    if (!creditWoNo2.getText().toString().trim().equals("null") && !creditWoNo2.getText().toString().trim().equals("") ) {

                                                                        if (!creditWoNo3.getText().toString().trim().equals("null") && !creditWoNo3.getText().toString().trim().equals("")) {

                                                                            if (!creditDate.getText().toString().trim().equals("null") && !creditDate.getText().toString().trim().equals("")) {

                                                                                if (!creditAmount.getText().toString().trim().equals("null") && !creditAmount.getText().toString().trim().equals("") ) {

                                                                                    if (!creditAccount.getText().toString().trim().equals("null") && !creditAccount.getText().toString().trim().equals("") ) {

                                                                                        validateDatesAndProceed(commDate.getText().toString(), creditDate.getText().toString(), failureDate);
                                                                                    }
                                                                                    else {

                                                                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order A/C Code", Toast.LENGTH_SHORT).show();
                                                                                        creditAccount.requestFocus();
                                                                                    }

                                                                                } else {
                                                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order Amount", Toast.LENGTH_SHORT).show();
                                                                                    creditAmount.requestFocus();
                                                                                }

                                                                            } else {
                                                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order Date", Toast.LENGTH_SHORT).show();
                                                                                creditDate.requestFocus();
                                                                            }
                                                                        } else {

                                                                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order No", Toast.LENGTH_SHORT).show();
                                                                            creditWoNo3.requestFocus();
                                                                        }

                                                                    } else {

                                                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order No", Toast.LENGTH_SHORT).show();
                                                                        creditWoNo2.requestFocus();

                                                                    }
                                                                } else {
                                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Credit Work Order No", Toast.LENGTH_SHORT).show();
                                                                    creditWoNo1.requestFocus();

                                                                }
                                                            } else {
                                                                validateDatesAndProceed(commDate.getText().toString(), creditDate.getText().toString(), failureDate);
                                                            }
                                                        } else if (estFailType.equals("2")) {

                                                            if (!decomWoNo1.getText().toString().trim().equals("null") && !decomWoNo1.getText().toString().trim().equals("")) {

                                                                if (!decomWoNo2.getText().toString().trim().equals("null") && !decomWoNo2.getText().toString().trim().equals("")) {

                                                                    if (!decomWoNo3.getText().toString().trim().equals("null") && !decomWoNo3.getText().toString().trim().equals("")) {

                                                                        if (!decomDate.getText().toString().trim().equals("null") && !decomDate.getText().toString().trim().equals("")) {

                                                                            if (!decomAmount.getText().toString().trim().equals("null") && !decomAmount.getText().toString().trim().equals("")) {

                                                                                if (!decomAccount.getText().toString().trim().equals("null") && !decomAccount.getText().toString().trim().equals("")) {

                                                                                    if (oilCheckBox.isChecked()) {

                                                                                        if (!oilWoNo1.getText().toString().trim().equals("null") && !oilWoNo1.getText().toString().trim().equals("")) {

                                                                                            if (!oilWoNo2.getText().toString().trim().equals("null") && !oilWoNo2.getText().toString().trim().equals("")) {

                                                                                                if (!oilWoNo3.getText().toString().trim().equals("null") && !oilWoNo3.getText().toString().trim().equals("")) {

                                                                                                    if (!oilDate.getText().toString().trim().equals("null") && !oilDate.getText().toString().trim().equals("")) {

                                                                                                        if (!oilAmount.getText().toString().trim().equals("null") && !oilAmount.getText().toString().trim().equals("")) {

                                                                                                            if (!oilAccount.getText().toString().trim().equals("null") && !oilAccount.getText().toString().trim().equals("")) {

                                                                                                                // With oil filtration ticked, oilDate is passed as
                                                                                                                // the first date instead of commDate. The oil date
                                                                                                                // must then not precede the failure date, and
                                                                                                                // decomDate is checked as the second date.
                                                                                                                validateDatesAndProceed(oilDate.getText().toString(), decomDate.getText().toString(), failureDate);
                                                                                                            } else {
                                                                                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order A/C Code", Toast.LENGTH_SHORT).show();
                                                                                                                oilAccount.requestFocus();
                                                                                                            }
                                                                                                        } else {
                                                                                                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order Amount", Toast.LENGTH_SHORT).show();
                                                                                                            oilAmount.requestFocus();
                                                                                                        }
                                                                                                    } else {
                                                                                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order Date", Toast.LENGTH_SHORT).show();
                                                                                                        oilDate.requestFocus();
                                                                                                    }
                                                                                                } else {
                                                                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order No", Toast.LENGTH_SHORT).show();
                                                                                                    oilWoNo3.requestFocus();
                                                                                                }
                                                                                            } else {
                                                                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order No ", Toast.LENGTH_SHORT).show();
                                                                                                oilWoNo2.requestFocus();
                                                                                            }
                                                                                        } else {
                                                                                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Oil Filteration Work Order No ", Toast.LENGTH_SHORT).show();
                                                                                            oilWoNo1.requestFocus();
                                                                                        }
                                                                                    } else {
                                                                                        // Without oil filtration, the commissioning date is
                                                                                        // the first date and decomDate the second, both
                                                                                        // checked against the failure date.
                                                                                        validateDatesAndProceed(commDate.getText().toString(), decomDate.getText().toString(), failureDate);
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order A/C Code", Toast.LENGTH_SHORT).show();
                                                                                    decomAccount.requestFocus();
                                                                                }
                                                                            } else {
                                                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order Amount", Toast.LENGTH_SHORT).show();
                                                                                decomAmount.requestFocus();
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order Date", Toast.LENGTH_SHORT).show();
                                                                            decomDate.requestFocus();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order No", Toast.LENGTH_SHORT).show();
                                                                        decomWoNo3.requestFocus();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order No", Toast.LENGTH_SHORT).show();
                                                                    decomWoNo2.requestFocus();
                                                                }
                                                            } else {
                                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter DeCommissioning Work Order No", Toast.LENGTH_SHORT).show();
                                                                decomWoNo1.requestFocus();
                                                            }
                                                        } else {
                                                            // Any other fail type, including the "" left on the
                                                            // non-Inbox path, skips both extra sections. The
                                                            // second argument is not parsed there.
                                                            validateDatesAndProceed(commDate.getText().toString(), decomDate.getText().toString(), failureDate);
                                                        }
                                                    } else {
                                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order A/C Code", Toast.LENGTH_SHORT).show();
                                                        commAccount.requestFocus();
                                                    }

                                                } else {
                                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order Amount", Toast.LENGTH_SHORT).show();
                                                    commAmount.requestFocus();
                                                }

                                            } else {
                                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order Date", Toast.LENGTH_SHORT).show();
                                                commDate.requestFocus();
                                            }
                                        }
                                        else {

                                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order No ", Toast.LENGTH_SHORT).show();
                                            commWoNo3.requestFocus();
                                        }

                                    } else {

                                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order No ", Toast.LENGTH_SHORT).show();
                                        commWoNo2.requestFocus();
                                    }
                                } else {

                                    Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Commissioning Work Order No ", Toast.LENGTH_SHORT).show();
                                    commWoNo1.requestFocus();
                                }
                            } else {
                                Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Capacity of Work Order", Toast.LENGTH_SHORT).show();
                                capacityField.requestFocus();
                            }
                        } else {
                            Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Issued By Work Order", Toast.LENGTH_SHORT).show();
                            issuedByView.requestFocus();
                        }
                    } else {
                        Toast.makeText(Declare_Detail_WorkOrder.this, "Enter Failure Id ", Toast.LENGTH_SHORT).show();
                        failureIdField.requestFocus();
                    }
                } else {
                    // Without either right the tap shows only an alert; no field checks run.
                    ProgressHelper.showAlert(Declare_Detail_WorkOrder.this, "Sorry,You are not authorized to access this page", " ");
                }
            }
        });
    }
    /**
     * Asks the service for the commissioning and decommissioning account codes of the current
     * capacity. On a good reply it writes them into the form: the commissioning code also fills
     * the oil account, and the credit account is set to "16-205". Volley delivers the reply on the
     * main thread after the caller has returned, so it overwrites any account codes the caller
     * wrote meanwhile.
     */
    public void fetchAccountCodes() {
        ProgressHelper.showProgress(Declare_Detail_WorkOrder.this);
        String url = AppHelper.serviceUrl + "GetCommDecommAccCode_POST/";
        Map<String, String> params = new HashMap<String, String>();
        // capacity is whatever the parcel, the last fetch reply or onItemClick left in the field.
        params.put("sCapacity", capacity);

        // The map becomes the JSON body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {


                    // Both keys are read before any field is written. A reply missing either key
                    // throws at getString and leaves all four account fields as they were.
                    String commAccountCode, decomAccountCode;
                    commAccountCode = response.getString("sAccCode");
                    decomAccountCode = response.getString("sDecomAccCode");
                    commAccount.setText(commAccountCode);
                    oilAccount.setText(commAccountCode);
                    decomAccount.setText(decomAccountCode);
                    creditAccount.setText("16-205");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner is hidden after the catch, so it closes whether parsing worked or
                // not.
                ProgressHelper.hideProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request only closes the spinner. No message is shown and the account
                // fields keep their earlier text.
                ProgressHelper.hideProgress();
            }
        });


        AppHelper.applyRetryPolicy(jsonObjectRequest);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }



    /**
     * Closes the screen with no enter animation for the screen below, while this one leaves with
     * the slide_down animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,R.anim.slide_down);
    }
    /**
     * Binds views, restores the user from preferences and sets up the mode. Everything from
     * loadSchemeList on sits in one try. An exception there, such as from a missing "key" extra,
     * skips the rest including setupSaveClick and shows its message in an alert. In Inbox mode a
     * network callback fills the form later; in any other mode the form is filled here from the
     * parcel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and blanks the screen in the recent-apps preview.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare__detail__work_order);
        issuedByView = (TextView) findViewById(R.id.autoIssued);
        capacityField = (AutoCompleteTextView) findViewById(R.id.autoCapacity);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        accessDb = new DtlmsDatabaseHelper(this);
        // Office code, user id and role id are read from the private "mydata" preferences and
        // passed through AppHelper.decrypt. If a key is absent, the current static value or field
        // value is passed in as the default.
        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);
        AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        AppHelper.userId = prefs.getString("id", AppHelper.userId);
        AppHelper.userId = AppHelper.decrypt(AppHelper.userId);
        roleId = prefs.getString("RoleId", roleId);
        roleId = AppHelper.decrypt(roleId);
        // Keeps the soft keyboard closed when the screen opens, even if an input takes focus.
        Declare_Detail_WorkOrder.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        failureIdField = (AutoCompleteTextView) findViewById(R.id.txtId);
        natureOfWorkField = (AutoCompleteTextView) findViewById(R.id.autoNatureOfwork);
        repairerField = (AutoCompleteTextView) findViewById(R.id.autoRepairer);
        dtcCodeView = (TextView) findViewById(R.id.txtWoDtcCode);
        dtcNameView = (TextView) findViewById(R.id.txtWoDtcName);
        tcCodeView = (TextView) findViewById(R.id.txtWOTcCode);
        failureDateView = (TextView) findViewById(R.id.txtWOFailureDate);
        declaredByView = (TextView) findViewById(R.id.txtWODeclaredBy);
        changeValueLabel = (TextView) findViewById(R.id.txtChangeValue);
        changeDateLabel = (TextView) findViewById(R.id.txtChangeDate);
        TextView creditWoView = (TextView) findViewById(R.id.tvdCreditWorkorder);
        TextView creditDateView = (TextView) findViewById(R.id.tvdcreditdate);
        TextView creditAmountView = (TextView) findViewById(R.id.tvdCreditamount);
        TextView creditAccountView = (TextView) findViewById(R.id.tvdCreditaccode);
        commWoNo1 = (EditText) findViewById(R.id.etComWONo1);
        commWoNo2 = (EditText) findViewById(R.id.etComWONo2);
        commWoNo3 = (EditText) findViewById(R.id.etComWONo3);
        commDate = (EditText) findViewById(R.id.etComWODate);
        commAmount = (EditText) findViewById(R.id.etComWOAmount);
        commAccount = (EditText) findViewById(R.id.etComWOAccount);
        oilWoNo1 = (EditText) findViewById(R.id.OiletComWONo1);
        oilWoNo2 = (EditText) findViewById(R.id.OiletComWONo2);
        oilWoNo3 = (EditText) findViewById(R.id.OiletComWONo3);
        oilDate = (EditText) findViewById(R.id.OiletComWODate);
        oilAmount = (EditText) findViewById(R.id.OiletComWOAmount);
        oilAccount = (EditText) findViewById(R.id.OiletComWOAccount);
        decomWoNo1 = (EditText) findViewById(R.id.etDecomWONo1);
        decomWoNo2 = (EditText) findViewById(R.id.etDecomWONo2);
        decomWoNo3 = (EditText) findViewById(R.id.etDecomWONo3);
        decomDate = (EditText) findViewById(R.id.etDecomWODate);
        decomAmount = (EditText) findViewById(R.id.etDecomWOAmount);
        decomAccount = (EditText) findViewById(R.id.etDecomWOAccount);
        creditWoNo1 = (EditText) findViewById(R.id.etCreditDecomWONo1);
        creditWoNo2 = (EditText) findViewById(R.id.etCreditDecomWONo2);
        creditWoNo3 = (EditText) findViewById(R.id.etCreditDecomWONo3);
        creditDate = (EditText) findViewById(R.id.etCreditDecomWODate);
        creditAmount = (EditText) findViewById(R.id.etCreditDecomWOAmount);
        creditAccount = (EditText) findViewById(R.id.etCreditDecomWOAccount);
        commPickDateButton = (ImageView) findViewById(R.id.pickDate);
        decomPickDateButton = (ImageView) findViewById(R.id.pickDate2);
        oilPickDateButton = (ImageView) findViewById(R.id.OilpickDate);
        creditPickDateButton = (ImageView) findViewById(R.id.CreditpickDate2);
        saveButton = (TextView) findViewById(R.id.btnsave);
        hideUpdateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        LinearLayout commTab = (LinearLayout) findViewById(R.id.tabCommissioning);
        decomTab = (LinearLayout) findViewById(R.id.tabDecommissioning);
        natureOfWorkLayout = (LinearLayout) findViewById(R.id.natureofworkll);
        repairerLayout = (LinearLayout) findViewById(R.id.repairell);
        LinearLayout creditTab = (LinearLayout) findViewById(R.id.tabcreditworkOrder);
        hideCard = (CardView) findViewById(R.id.hideCardView);
        commCard = (CardView) findViewById(R.id.card_view);
        oilCard = (CardView) findViewById(R.id.CardOilFiltration);
        creditCard = (CardView) findViewById(R.id.card_creditword_order);
        oilCheckBox = (CheckBox) findViewById(R.id.checkOilFiltration);
        creditCheckBox = (CheckBox) findViewById(R.id.show_CreditWorkorder);
        comment = (EditText) findViewById(R.id.txtComment);
        hideCard.setVisibility(View.GONE);
        oilTab = (LinearLayout) findViewById(R.id.tabOilFiltration);
        try {
            loadSchemeList();


            // Ticking shows the oil card. Unticking hides it and clears only the three number
            // parts; date, amount and account keep their text. saveWorkOrder still sends all oil
            // values as "0" while the box is unticked.
            oilCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (oilCheckBox.isChecked()) {
                        oilCard.setVisibility(View.VISIBLE);
                    }
                    else {

                        oilWoNo1.setText("");
                        oilWoNo2.setText("");
                        oilWoNo3.setText("");
                        oilCard.setVisibility(View.GONE);
                    }
                }
            });

            // Ticking shows the credit card. Unticking hides it and clears all six credit fields,
            // so a later save sends them as "0/0/0" and "0".
            creditCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (creditCheckBox.isChecked()) {
                        creditCard.setVisibility(View.VISIBLE);
                    }
                    else {

                        creditDate.setText("");
                        creditAccount.setText("");
                        creditAmount.setText("");
                        creditWoNo1.setText("");
                        creditWoNo2.setText("");
                        creditWoNo3.setText("");
                        creditCard.setVisibility(View.GONE);
                    }
                }
            });

            intent = getIntent();
            mode = intent.getStringExtra("key");

            // "Inbox" opens a workflow item loaded from the service. Any other value is treated as
            // the read-only parcel path below.
            if (mode.equals("Inbox")) {

                failureIdField.setEnabled(false);
                failureIdField.setTextColor(Color.parseColor("#000000"));
                // Inbox items skip the local rights check, so both flags are true and the save
                // click always runs its field checks.
                canView=true;
                canSave=true;
                inboxData = getIntent().getExtras().getParcelable("inbox");
                // When woWfoId equals the zero string there is no workflow record to load. The
                // failure details are fetched by woRecordId instead, and the button reads save.
                if(inboxData.woWfoId.equals(getResources().getString(R.string.zero)))
                {
                    appModify=getResources().getString(R.string.zero);
                    fetchFailureDetails();
                    saveButton.setText(getResources().getString(R.string.save));

                }
                else {
                    // The button shows the pageVisibleBTN text. validateDatesAndProceed later
                    // routes the tap by comparing that text against the same resources.
                    pageVisibleButtonText = intent.getStringExtra("pageVisibleBTN");
                    saveButton.setText(pageVisibleButtonText);
                    if (pageVisibleButtonText.equals(getResources().getString(R.string.approved))) {
                        hideCard.setVisibility(View.VISIBLE);
                        appModify = intent.getStringExtra("AppModify");
                        // AppModify "1" lets the approver edit: the form stays enabled,
                        // sRejectApproveRef becomes "RA", and the button reads save. The tap then
                        // goes through the save checks, where a comment is required and actionType
                        // becomes "M". Any other value locks the form for a plain approve.
                        if (appModify.equals(getResources().getString(R.string.one))) {
                            AppHelper.rejectApproveRef = "RA";
                            saveButton.setText(getResources().getString(R.string.save));
                        } else {
                            disableAllFields();
                        }
                        // actionType becomes sActionType in both save and approve requests. "A"
                        // here, "R" for reject, "M" for modify.
                        AppHelper.actionType = "A";
                    }
                    // Reject shows the comment card but locks every work-order input. Only the
                    // comment and the button stay usable.
                    if (pageVisibleButtonText.equals(getResources().getString(R.string.reject))) {
                        hideCard.setVisibility(View.VISIBLE);
                        disableAllFields();
                        AppHelper.actionType = "R";
                    }
                    // View hides the update bar and locks the form, leaving no action on the
                    // screen.
                    if (pageVisibleButtonText.equals(getResources().getString(R.string.view))) {
                        hideUpdateLayout.setVisibility(View.GONE);
                        disableAllFields();
                    }
                    // Modify-approve keeps the form editable and clears the static
                    // rejectApproveRef, which could still hold "RA" from an earlier item.
                    if (pageVisibleButtonText.equals(getResources().getString(R.string.modify_approve))) {
                        hideCard.setVisibility(View.VISIBLE);
                        AppHelper.actionType = "M";
                        AppHelper.rejectApproveRef = "";
                    }

                    // Every button text loads the stored work order by woWfoId; the branches above
                    // only changed how the form behaves.
                    fetchWorkOrderDetails();

                }

            } else {
                // Non-Inbox path: the form is locked first, then filled from the "Data" parcel
                // without any service call except the account-code fetch.
                disableAllFields();
                workOrderData = getIntent().getExtras().getParcelable("Data");
                intent = getIntent();
                intent.getStringExtra("item");

                failureIdField.setEnabled(false);
                failureIdField.setTextColor(Color.parseColor("#000000"));
                failureId = workOrderData.failureId;
                dtcCode = workOrderData.dtcCode;
                dtcName = workOrderData.dtcName;
                tcCode = workOrderData.tcCode;
                failureDate = workOrderData.failureDate;
                declaredBy = workOrderData.declaredBy;
                approvedFlag = workOrderData.status;
                commWoNo = workOrderData.commWoNo;
                commDateStr = workOrderData.commDate;
                accCodeStr = workOrderData.accCode;
                commAmountStr = workOrderData.commAmount;
                deWoNo = workOrderData.deWoNo;
                deCommDate = workOrderData.deCommDate;
                deCommAmount = workOrderData.deCommAmount;
                decomAccCodeStr = workOrderData.decomAccCode;
                String newCapacity = workOrderData.newCapacity;
                capacity = workOrderData.capacity;

                // A slash means the numbers are stored in segments, and segments 2, 3 and 4 fill
                // the three boxes. For example, "P/Q/12/AB/7" splits into five pieces, so the
                // boxes get 12, AB and 7. Each number is split in its own try. A short one such as
                // "A/B/C" sets only part 1 before index 3 throws, logs, and leaves the other parts
                // at their earlier value, null at first, which shows as an empty box.
                if (commWoNo.contains("/")) {
                    try {
                        String[] commWoParts = workOrderData.commWoNo.split("/");
                        commWoPart1 = commWoParts[2];
                        commWoPart2 = commWoParts[3];
                        commWoPart3 = commWoParts[4];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("decalre workmorder", "outof index", e);
                    }
                    try {
                        String[] decomWoParts = workOrderData.deWoNo.split("/");
                        deWoPart1 = decomWoParts[2];
                        deWoPart2 = decomWoParts[3];
                        deWoPart3 = decomWoParts[4];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("decalre workmorder", "outof index", e);
                    }
                    try {
                        String[] creditWoParts = workOrderData.creditWo.split("/");
                        creditWoPart1 = creditWoParts[2];
                        creditWoPart2 = creditWoParts[3];
                        creditWoPart3 = creditWoParts[4];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("decalre workmorder", "outof index", e);
                    }

                    try {
                        String[] oilWoParts = workOrderData.ofCommWoNo.split("/");
                        oilWoPart1 = oilWoParts[2];
                        oilWoPart2 = oilWoParts[3];
                        oilWoPart3 = oilWoParts[4];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("decalre workmorder", "outof index", e);
                    }
                    commWoNo1.setText(commWoPart1);
                    commWoNo2.setText(commWoPart2);
                    commWoNo3.setText(commWoPart3);
                    decomWoNo1.setText(deWoPart1);
                    decomWoNo2.setText(deWoPart2);
                    decomWoNo3.setText(deWoPart3);
                    creditWoNo1.setText(creditWoPart1);
                    creditWoNo2.setText(creditWoPart2);
                    creditWoNo3.setText(creditWoPart3);
                    creditDate.setText(workOrderData.creditDate);
                    creditAmount.setText(workOrderData.creditAmount);

                    // The nature-of-work and repairer rows are hidden for a stored work order.
                    natureOfWorkLayout.setVisibility(View.GONE);
                    repairerLayout.setVisibility(View.GONE);

                    // An oil number of exactly "0" hides the whole oil tab; any other value fills
                    // the oil boxes, amount and date.
                    if (workOrderData.ofCommWoNo.equals("0")) {
                        oilTab.setVisibility(View.GONE);
                    } else {
                        oilWoNo1.setText(oilWoPart1);
                        oilWoNo2.setText(oilWoPart2);
                        oilWoNo3.setText(oilWoPart3);
                        oilAmount.setText(workOrderData.ofCommAmount);
                        oilDate.setText(workOrderData.ofCommDate);
                    }
                    commAmount.setText(commAmountStr);
                    decomAmount.setText(deCommAmount);
                } else {
                    // Without a slash, the whole number goes into the first box, or the box is
                    // left blank for the text "null". Boxes two and three stay as laid out.
                    if (commWoNo.equals("null")) {
                        commWoNo1.setText("");
                    } else {
                        commWoNo1.setText(commWoNo);
                    }

                    if (deWoNo.equals("null")) {
                        decomWoNo1.setText("");
                    } else {
                        decomWoNo1.setText(deWoNo);
                    }
                }

                // The date listeners are attached, but disableAllFields has already disabled these
                // icons and fields. A disabled view does not deliver clicks, so no dialog opens on
                // this path.
                commPickDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(0);
                    }
                });
                decomPickDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(1);
                    }
                });
                oilPickDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(2);
                    }
                });
                creditPickDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(3);
                    }
                });
                commDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(0);
                    }
                });
                creditDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(3);
                    }
                });
                decomDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(1);
                    }
                });
                oilDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDialog(2);
                    }
                });
                // Today becomes the default date for dialogs not built yet.
                calendar = Calendar.getInstance();
                pickYear = calendar.get(Calendar.YEAR);
                pickMonth = calendar.get(Calendar.MONTH);
                pickDay = calendar.get(Calendar.DAY_OF_MONTH);

                failureIdField.setText(failureId);
                dtcCodeView.setText(dtcCode);
                dtcNameView.setText(dtcName);
                tcCodeView.setText(tcCode);
                failureDateView.setText(failureDate);
                declaredByView.setText(declaredBy);
                capacityField.setText(capacity);
                // Once the reply lands, it overwrites the commissioning, decommissioning, oil and
                // credit account codes. The credit account becomes "16-205".
                fetchAccountCodes();

                // Rights come from the local mapping table. An approved order checks the pair
                // ("11","3") for viewing and hides the update bar; any other status checks
                // ("11","2"). Saving always checks ("11","1").
                if (approvedFlag.equals("YES")) {
                    saveButton.setText("View");
                    canView = accessDb.hasMapping("11", "3");
                    canSave = accessDb.hasMapping("11", "1");
                    hideUpdateLayout.setVisibility(View.GONE);

                } else {
                    saveButton.setText("Save");
                    canView = accessDb.hasMapping("11", "2");
                    canSave = accessDb.hasMapping("11", "1");

                }
                // Task types "1" and "4" label the record as a failure; every other type labels it
                // as an enhancement.
                if (workOrderData.taskType.equals("1") || workOrderData.taskType.equals("4")) {
                    changeValueLabel.setText("Failure Id");
                    changeDateLabel.setText("Failure Date");
                } else {
                    changeValueLabel.setText("Enhancement Id");
                    changeDateLabel.setText("Enhancement Date");
                }
                // The text "null" becomes an empty date field; any other text is shown as stored.
                if (commDateStr.equals("null")) {
                    commDate.setText("");
                } else {
                    commDate.setText(commDateStr);
                }
                if (deCommDate.equals("null")) {
                    decomDate.setText("");
                } else {
                    decomDate.setText(deCommDate);
                }

            }
            setupSaveClick();
        }
        catch (Exception e){
            // Any exception in the block above ends setup here, with its message in an alert
            // titled by the app. The save button is then left without a click handler.
            ProgressHelper.showAlert(this,e.getMessage(), "DTLMS");
        }
    }




    /**
     * Dialog ids: 0 commissioning, 1 decommissioning, 2 oil filtration, 3 credit. Future dates
     * cannot be picked. The dialog cannot be dismissed by back or by an outside touch, so only
     * Cancel or OK closes it. Both buttons are replaced, and OK raises the dateOkPressed flag and
     * calls the target listener directly. Activity.showDialog caches each dialog by id, so later
     * opens reuse the instance and its last picked date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                final DatePickerDialog commDatePicker = new DatePickerDialog(this, commDateListener, pickYear, pickMonth, pickDay);
                commDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                commDatePicker.setCancelable(false);
                commDatePicker.setCanceledOnTouchOutside(false);
                // Cancel clears the flag before closing, so an onDateSet that runs as the dialog
                // closes finds it false and writes nothing.
                commDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });
                // Setup OK button.
                commDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = commDatePicker.getDatePicker();
                            // Reads the date straight from the picker, because the replaced OK
                            // button no longer runs the dialog's own date callback.
                            commDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
                return commDatePicker;
            case 1:
                final DatePickerDialog decomDatePicker = new DatePickerDialog(this, commDateListener, pickYear, pickMonth, pickDay);
                decomDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                decomDatePicker.setCancelable(false);
                decomDatePicker.setCanceledOnTouchOutside(false);
                decomDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });
                // Setup OK button.
                decomDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = decomDatePicker.getDatePicker();
                            // Dialog 1 writes its date into decomDate through decomDateListener.
                            decomDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
                return decomDatePicker;

            case 2:
                final DatePickerDialog oilDatePicker = new DatePickerDialog(this, commDateListener, pickYear, pickMonth, pickDay);
                oilDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                oilDatePicker.setCancelable(false);
                oilDatePicker.setCanceledOnTouchOutside(false);
                oilDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });
                // Setup OK button.
                oilDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = oilDatePicker.getDatePicker();
                            // Dialog 2 writes its date into oilDate through oilDateListener.
                            oilDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
                return oilDatePicker;
            case 3:
                final DatePickerDialog creditDatePicker = new DatePickerDialog(this, creditDateListener, pickYear, pickMonth, pickDay);
                creditDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                creditDatePicker.setCancelable(false);
                creditDatePicker.setCanceledOnTouchOutside(false);
                creditDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            dialog.cancel();
                        }
                    }
                });
                // Setup OK button.
                creditDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = creditDatePicker.getDatePicker();
                            // Dialog 3 writes its date into creditDate through creditDateListener.
                            creditDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
                return creditDatePicker;
        }
        // An unknown id yields null, and showDialog then shows nothing.
        return null;
    }
    /**
     * Stores the picked text as capacity and refetches the account codes, which replace whatever
     * codes the form held.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        capacity = (String) parent.getItemAtPosition(position);
        fetchAccountCodes();
    }
    /**
     * Every menu item, including the Up arrow enabled in onCreate, leaves the screen the same way
     * as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onBackPressed();
        return  true;
    }
    /**
     * Loads the Inbox record's basic details by woRecordId and prepares the form for a new
     * declaration. It stores the reply in fields, picks which sections show, chooses the capacity
     * to display, binds the date pickers and fills the header views. No work-order numbers, dates
     * or amounts are written into the form here. The reply's credit and oil values are kept only
     * in fields.
     */
    public void fetchFailureDetails()
    {


        ProgressHelper.showProgress(this);
        String url = AppHelper.serviceUrl + "GetFailureBasicDetails_POST/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("sFailureId",inboxData.woRecordId );

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    dtcCode = response.getString("sDTCCode");
                    dtcName = response.getString("sDTCName");
                    tcCode = response.getString("sTCCode");
                    failureDate = response.getString("sFailureDate");
                    declaredBy = response.getString("sDeclaredBy");
                    // capacity is replaced before fetchAccountCodes below runs, so the codes match
                    // this record's capacity.
                    capacity=response.getString("sCapacity");
                    taskType=response.getString("sTaskType");
                    failureId=response.getString("sFailureId");
                    enhancedCapacity = response.getString("sEnhancedCapacity");
                    failedEnhancedCapacity=response.getString("sFailedEnhancedCapacity");
                    estCapacity=response.getString("sEstCapacity");
                    estFailType=response.getString("sEstFailType");
                    // A literal "null" repairer shows as empty, as in fetchWorkOrderDetails.
                    repairer = response.getString("sRepairer").equals("null")?"" : response.getString("sRepairer");
                    repairerField.setText(repairer);
                    guaranteeType=response.getString("sGuarenteeType");
                    // Credit and oil values of "null" are stored as "". These fields are not
                    // written into any view by this method.
                    creditDateStr = response.getString("sCreditDate").equals("null")?"" : response.getString("sCreditDate");
                    creditAmountStr = response.getString("sCreditAmount").equals("null") ? "" : response.getString("sCreditAmount");
                    creditAccCodeStr = response.getString("sCreditAccCode").equals("null")?"" : response.getString("sCreditAccCode");
                    creditWo = response.getString("sCreditWO").equals("null") ? "" : response.getString("sCreditWO");
                    oilCommWoNo = response.getString("sOFCommWoNo").equals("null") ? "" : response.getString("sOFCommWoNo");
                    oilCommDate = response.getString("sOFCommDate").equals("null") ? "" : response.getString("sOFCommDate");
                    oilCommAmount = response.getString("sOFCommAmmount").equals("null") ? "" : response.getString("sOFCommAmmount");
                    oilAccCode = response.getString("sOFAccCode").equals("null") ? "" : response.getString("sOFAccCode");

                    // Fail type "1" without guarantee "WGP" hides every work-order card and both
                    // check boxes, leaving nature-of-work and repairer visible. Any other
                    // combination, such as type "2", or type "1" with "WGP", fetches account codes
                    // and shows the commissioning, decommissioning and credit cards. The credit
                    // check box is hidden and nature-of-work and repairer are hidden.
                    if (estFailType.equals("1") && !guaranteeType.equals("WGP")) {

                        creditCheckBox.setVisibility(View.GONE);
                        creditCard.setVisibility(View.GONE);
                        decomTab.setVisibility(View.GONE);
                        commCard.setVisibility(View.GONE);
                        oilCheckBox.setVisibility(View.GONE);
                        oilCard.setVisibility(View.GONE);
                    }
                    else {

                        // Runs asynchronously; its reply fills the four account fields after this
                        // callback has finished.
                        fetchAccountCodes();
                        oilCheckBox.setChecked(false);
                        oilCheckBox.setVisibility(View.VISIBLE);
                        creditCard.setVisibility(View.VISIBLE);
                        natureOfWorkLayout.setVisibility(View.GONE);
                        repairerLayout.setVisibility(View.GONE);
                        creditCheckBox.setVisibility(View.GONE);
                        if(oilCheckBox.isChecked()){
                            oilCard.setVisibility(View.VISIBLE);
                        }
                        else {
                            oilCard.setVisibility(View.GONE);
                        }

                        decomTab.setVisibility(View.VISIBLE);
                        commCard.setVisibility(View.VISIBLE);

                    }
                    try {

                        // For failures, a non-empty failedEnhancedCapacity takes priority over
                        // capacity. With capacity "100" and failedEnhancedCapacity "", the field
                        // shows 100; with failedEnhancedCapacity "250" it shows 250. A capacity of
                        // "null" blanks the field whatever the other value.
                        if (taskType.equals("1") || taskType.equals("4")) {
                            changeValueLabel.setText("Failure Id");
                            changeDateLabel.setText("Failure Date");

                            if(!capacity.equals("null")){

                                if(failedEnhancedCapacity.equals("") || failedEnhancedCapacity.equals("null"))
                                {
                                    capacityField.setText(capacity);
                                }
                                else {

                                    capacityField.setText(failedEnhancedCapacity);
                                }
                            }
                            else {
                                capacityField.setText("");
                            }
                        } else {
                            // Enhancements show enhancedCapacity, or a blank field when the reply
                            // sent "null".
                            changeValueLabel.setText("Enhancement Id");
                            changeDateLabel.setText("Enhancement Date");

                            if(!enhancedCapacity.equals("null"))
                            {
                                capacityField.setText(enhancedCapacity);
                            }
                            else {
                                capacityField.setText("");
                            }
                        }
                    }
                    catch (Exception e)
                    {


                    }


                    // The date pickers are bound only once the reply is in. Until then, tapping a
                    // date icon or field on the Inbox path does nothing.
                    commPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(0);
                        }
                    });
                    creditPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(3);
                        }
                    });
                    decomPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(1);
                        }
                    });
                    oilPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(2);
                        }
                    });
                    commDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(0);
                        }
                    });
                    decomDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(1);
                        }
                    });
                    creditDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(3);
                        }
                    });
                    oilDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(2);
                        }
                    });
                    // Today becomes the default date for dialogs built after this reply.
                    calendar = Calendar.getInstance();
                    pickYear = calendar.get(Calendar.YEAR);
                    pickMonth = calendar.get(Calendar.MONTH);
                    pickDay = calendar.get(Calendar.DAY_OF_MONTH);

                    // Each header value holding the text "null" is shown as an empty view.
                    if (failureId.equals("null")) {
                        failureIdField.setText("");
                    } else {
                        failureIdField.setText(failureId);
                    }

                    if (dtcCode.equals("null")) {
                        dtcCodeView.setText("");
                    } else {
                        dtcCodeView.setText(dtcCode);
                    }
                    if (dtcName.equals("null")) {
                        dtcNameView.setText("");
                    } else {
                        dtcNameView.setText(dtcName);
                    }
                    if (tcCode.equals("null")) {
                        tcCodeView.setText("");
                    } else {
                        tcCodeView.setText(tcCode);
                    }
                    if (failureDate.equals("null")) {
                        failureDateView.setText("");
                    } else {
                        failureDateView.setText(failureDate);
                    }
                    if (declaredBy.equals("null")) {
                        declaredByView.setText("");
                    } else {
                        declaredByView.setText(declaredBy);
                    }
                } catch (JSONException e){
                    // A missing key stops parsing at that getString. Fields read before it keep
                    // their new values, later ones keep their old values, and the views below are
                    // not updated.
                    e.printStackTrace();
                    ProgressHelper.hideProgress();
                }
                ProgressHelper.hideProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request closes the spinner and hands the error to
                // AppHelper.showVolleyError for the user message.
                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, Declare_Detail_WorkOrder.this);
            }
        });
        AppHelper.applyRetryPolicy(jsonObjectRequest);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Loads a stored work order by woWfoId for approve, reject, view or modify, and fills every
     * section of the form from the reply: numbers, dates, amounts and account codes. It applies
     * the same visibility rules as fetchFailureDetails, except that the oil box is ticked when the
     * reply carries a split oil number.
     */
    public void fetchWorkOrderDetails() {
        ProgressHelper.showProgress(Declare_Detail_WorkOrder.this);
        String url = AppHelper.serviceUrl + "GetWODetailsFromXML_POST/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("sWO_WFO_ID",inboxData.woWfoId );
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    failureId = response.getString("sFailureId");
                    dtcCode = response.getString("sDTCCode");
                    dtcName = response.getString("sDTCName");
                    tcCode = response.getString("sTCCode");
                    failureDate = response.getString("sFailureDate");
                    declaredBy = response.getString("sDeclaredBy");
                    commWoNo = response.getString("sCommWoNo");
                    commDateStr = response.getString("sCommDate");
                    accCodeStr = response.getString("sAccCode");
                    commAmountStr = response.getString("sCommAmmount");
                    deWoNo = response.getString("sDeWoNo");
                    deCommDate = response.getString("sDeCommDate");
                    deCommAmount = response.getString("sDeCommAmmount");
                    decomAccCodeStr = response.getString("sDecomAccCode");
                    enhancedCapacity = response.getString("sEnhancedCapacity");
                    failedEnhancedCapacity=response.getString("sFailedEnhancedCapacity");
                    estFailType = response.getString("sEstFailType");
                    estCapacityFromWo = response.getString("sEstCapacity");
                    guaranteeType = response.getString("sGuarenteeType");
                    repairer = response.getString("sRepairer").equals("null") ? "" : response.getString("sRepairer");
                    // A scheme of "null" shows as an empty nature-of-work field; otherwise the
                    // stored scheme name is shown.
                    String scheme = response.getString("sDtcScheme").equals("null") ? "" : response.getString("sDtcScheme");
                    repairerField.setText(repairer);
                    natureOfWorkField.setText(scheme);
                    // Unlike fetchFailureDetails, credit and oil values are written to the views
                    // as received, so a missing value appears as the text "null".
                    creditDateStr = response.getString("sCreditDate");
                    creditAmountStr = response.getString("sCreditAmount");
                    creditAccCodeStr = response.getString("sCreditAccCode");
                    creditWo = response.getString("sCreditWO");
                    oilCommWoNo = response.getString("sOFCommWoNo");
                    oilCommDate = response.getString("sOFCommDate");
                    oilCommAmount = response.getString("sOFCommAmmount");
                    oilAccCode = response.getString("sOFAccCode");
                    capacity =response.getString("sCapacity");
                    taskType=response.getString("sTaskType");
                    creditDate.setText(creditDateStr);
                    creditAmount.setText(creditAmountStr);
                    creditAccount.setText(creditAccCodeStr);
                    oilDate.setText(oilCommDate);
                    oilAccount.setText(oilAccCode);
                    oilAmount.setText(oilCommAmount);
                    // Segments 2 to 4 fill the credit boxes. In the catch, the boxes get whatever
                    // parts were assigned before the failing index. For "A/B/C", box 1 gets C and
                    // the others keep earlier values, null at first, which shows as empty.
                    if (creditWo.contains("/")) {
                        try {
                            String creditWoParts[] = creditWo.split("/");
                            creditWoPart1 = creditWoParts[2];
                            creditWoPart2 = creditWoParts[3];
                            creditWoPart3 = creditWoParts[4];
                            creditWoNo1.setText(creditWoPart1);
                            creditWoNo2.setText(creditWoPart2);
                            creditWoNo3.setText(creditWoPart3);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            creditWoNo1.setText(creditWoPart1);
                            creditWoNo2.setText(creditWoPart2);
                            creditWoNo3.setText(creditWoPart3);
                            Log.e("decalre workmorder", "outof index", e);
                        }
                    }
                    // Same splitting for the oil number. Its first box decides the oil check box
                    // below.
                    if (oilCommWoNo.contains("/")) {
                        try {
                            String oilWoParts[] = oilCommWoNo.split("/");
                            oilWoPart1 = oilWoParts[2];
                            oilWoPart2 = oilWoParts[3];
                            oilWoPart3 = oilWoParts[4];
                            oilWoNo1.setText(oilWoPart1);
                            oilWoNo2.setText(oilWoPart2);
                            oilWoNo3.setText(oilWoPart3);
                        } catch (ArrayIndexOutOfBoundsException e) {

                            oilWoNo1.setText(oilWoPart1);
                            oilWoNo2.setText(oilWoPart2);
                            oilWoNo3.setText(oilWoPart3);
                            Log.e("decalre workmorder", "outof index", e);
                        }
                    }


                    // Same visibility rule as in fetchFailureDetails: fail type "1" without "WGP"
                    // hides every work-order card.
                    if (estFailType.equals("1") && !guaranteeType.equals("WGP")) {

                        creditCheckBox.setVisibility(View.GONE);
                        creditCard.setVisibility(View.GONE);
                        decomTab.setVisibility(View.GONE);
                        commCard.setVisibility(View.GONE);
                        oilCheckBox.setVisibility(View.GONE);
                        oilCard.setVisibility(View.GONE);
                    } else {

                        // Its reply arrives after this callback returns and overwrites the four
                        // account codes written further down with the service's codes. If that
                        // request fails, the stored codes remain.
                        fetchAccountCodes();
                        // The oil box is ticked when the first oil box received text above. For
                        // example, "P/Q/3/X/9" puts 3 there, so the box is ticked and the oil card
                        // shown. An oil number without a slash leaves box 1 empty and the box
                        // unticked.
                        if(oilWoNo1.length()>0){
                            oilCheckBox.setChecked(true);
                            oilCheckBox.setVisibility(View.VISIBLE);
                        }
                        else {
                            oilCheckBox.setChecked(false);
                            oilCheckBox.setVisibility(View.VISIBLE);

                        }

                        natureOfWorkLayout.setVisibility(View.GONE);
                        repairerLayout.setVisibility(View.GONE);
                        creditCheckBox.setVisibility(View.GONE);
                        creditCard.setVisibility(View.VISIBLE);
                        if (oilCheckBox.isChecked()) {
                            oilCard.setVisibility(View.VISIBLE);
                        } else {
                            oilCard.setVisibility(View.GONE);
                        }
                        decomTab.setVisibility(View.VISIBLE);
                        commCard.setVisibility(View.VISIBLE);
                    }
                    failureIdField.setText(failureId);

                    try {
                        // Same capacity rule as in fetchFailureDetails: for failures, a non-empty
                        // failedEnhancedCapacity wins over capacity, and "null" blanks the field.
                        if (taskType.equals("1") || taskType.equals("4")) {
                            changeValueLabel.setText("Failure Id");
                            changeDateLabel.setText("Failure Date");
                            if (!capacity.equals("null")) {
                                if (failedEnhancedCapacity.equals("") || failedEnhancedCapacity.equals("null")) {
                                    capacityField.setText(capacity);
                                }
                                else {

                                    capacityField.setText(failedEnhancedCapacity);
                                }
                            }
                            else {
                                capacityField.setText("");
                            }
                        } else {
                            changeValueLabel.setText("Enhancement Id");
                            changeDateLabel.setText("Enhancement Date");
                            if (!enhancedCapacity.equals("null")) {
                                capacityField.setText(enhancedCapacity);
                            } else {

                                capacityField.setText("");
                            }
                        }
                    }
                    catch (Exception e)
                    {


                    }

                    commPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(0);
                        }
                    });
                    creditPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(3);
                        }
                    });
                    decomPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(1);
                        }
                    });
                    oilPickDateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(2);
                        }
                    });
                    commDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(0);
                        }
                    });
                    decomDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(1);
                        }
                    });
                    creditDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(3);
                        }
                    });
                    // Today becomes the default date for dialogs built after this reply.
                    calendar = Calendar.getInstance();
                    pickYear = calendar.get(Calendar.YEAR);
                    pickMonth = calendar.get(Calendar.MONTH);
                    pickDay = calendar.get(Calendar.DAY_OF_MONTH);
                    if (dtcCode.equals("null")) {
                        dtcCodeView.setText("");
                    } else {
                        dtcCodeView.setText(dtcCode);
                    }
                    if (dtcName.equals("null")) {
                        dtcNameView.setText("");
                    } else {
                        dtcNameView.setText(dtcName);
                    }
                    if (tcCode.equals("null")) {
                        tcCodeView.setText("");
                    } else {
                        tcCodeView.setText(tcCode);
                    }
                    if (failureDate.equals("null")) {
                        failureDateView.setText("");
                    } else {
                        failureDateView.setText(failureDate);
                    }
                    if (declaredBy.equals("null")) {
                        declaredByView.setText("");
                    } else {
                        declaredByView.setText(declaredBy);
                    }
                    // Both date fields are blanked, then refilled below from the reply.
                    commDate.setText("");
                    decomDate.setText("");
                    // Only the commissioning number's slash is tested, and both numbers are then
                    // split by the same 2-to-4 rule. A decommissioning number that is too short
                    // leaves its boxes at earlier parts, or empty.
                    if (commWoNo.contains("/")) {
                        try {
                            String commWoParts[] = commWoNo.split("/");
                            commWoPart1 = commWoParts[2];
                            commWoPart2 = commWoParts[3];
                            commWoPart3 = commWoParts[4];
                        } catch (ArrayIndexOutOfBoundsException e) {

                            Log.e("decalre workmorder", "outof index", e);
                        }
                        try {
                            String decomWoParts[] = deWoNo.split("/");
                            deWoPart1 = decomWoParts[2];
                            deWoPart2 = decomWoParts[3];
                            deWoPart3 = decomWoParts[4];
                        } catch (ArrayIndexOutOfBoundsException e) {

                            Log.e("decalre workmorder", "outof index", e);
                        }

                        commWoNo1.setText(commWoPart1);
                        commWoNo2.setText(commWoPart2);
                        commWoNo3.setText(commWoPart3);
                        decomWoNo1.setText(deWoPart1);
                        decomWoNo2.setText(deWoPart2);
                        decomWoNo3.setText(deWoPart3);

                    }
                    else {
                        // Without a slash, each number goes whole into its first box, or the box
                        // is blank for the text "null".
                        if (commWoNo.equals("null")) {
                            commWoNo1.setText("");
                        } else {
                            commWoNo1.setText(commWoNo);
                        }
                        if (deWoNo.equals("null")) {
                            decomWoNo1.setText("");
                        } else {
                            decomWoNo1.setText(deWoNo);
                        }

                    }
                    if (commDateStr.equals("null")) {
                        commDate.setText("");
                    } else {
                        commDate.setText(commDateStr);

                    }
                    if (deCommDate.equals("null")) {
                        decomDate.setText("");
                    } else {
                        decomDate.setText(deCommDate);
                    }

                    // Stored account codes and amounts come last. On the visible-sections path,
                    // the pending fetchAccountCodes reply replaces these account codes when it
                    // lands.
                    commAccount.setText(accCodeStr);
                    commAmount.setText(commAmountStr);
                    decomAccount.setText(decomAccCodeStr);
                    decomAmount.setText(deCommAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressHelper.hideProgress();
                }
                ProgressHelper.hideProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, Declare_Detail_WorkOrder.this);
            }
        });
        AppHelper.applyRetryPolicy(jsonObjectRequest);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds and sends the save/update request from the current fields. The button and update bar
     * are greyed out first, so a second tap does not send a second request. Once a request is
     * sent they are not re-enabled in this class. Blank fields are sent as "0". The oil fields all
     * become "0" when the box is unticked. With fail type "1", a scheme that cannot be resolved
     * stops the save with an alert and no request, and the button is enabled again.
     */
    public void saveWorkOrder() {
        saveButton.setEnabled(false);
        saveButton.setClickable(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));

        hideUpdateLayout.setEnabled(false);
        hideUpdateLayout.setBackgroundResource(R.drawable.hide_blue);
        // Commissioning parts are joined exactly as typed, with none of the "0" fill used below.
        // "12", "AB" and "7" give "12/AB/7". Validation has already required all three parts.
        String commWoNumber=commWoNo1.getText().toString() + "/" + commWoNo2.getText().toString() + "/" + commWoNo3.getText().toString();
        // A local failureId shadows the field. A blank box is sent as "0".
        String failureId = failureIdField.getText().toString().trim().equals("") ? "0" : failureIdField.getText().toString().trim();
        String commDateValue = commDate.getText().toString().trim();
        String commAmountValue = commAmount.getText().toString().trim();

        // Blank decommissioning parts become "0", so a form with no decommissioning entries sends
        // "0/0/0", as fail types other than "2" normally do.
        String deWoNo1 = decomWoNo1.getText().toString().trim().equals("") ? "0" : decomWoNo1.getText().toString().trim();
        String deWoNo2 = decomWoNo2.getText().toString().trim().equals("") ? "0" : decomWoNo2.getText().toString().trim();
        String deWoNo3 = decomWoNo3.getText().toString().trim().equals("") ? "0" : decomWoNo3.getText().toString().trim();
        String deWoNo=deWoNo1+ "/" + deWoNo2 +"/" +deWoNo3;

        String decomDateValue = decomDate.getText().toString().trim().equals("") ? "0" : decomDate.getText().toString().trim();
        String decomAmountValue = decomAmount.getText().toString().trim().equals("") ? "0" : decomAmount.getText().toString().trim();
        String commAccCode = commAccount.getText().toString().trim().equals("") ? "0" : commAccount.getText().toString().trim();

        String decomAccCode = decomAccount.getText().toString().trim().equals("") ? "0" : decomAccount.getText().toString().trim();
        String deviceId = AppHelper.getDeviceId(this);
        // The shown capacity is sent as sNewCapacity next to the stored capacity sent as
        // sCapacity. A user edit therefore travels alongside the original value.
        String newCapacity=capacityField.getText().toString().trim();
        String repairer = repairerField.getText().toString().trim().equals("") ? "0" : repairerField.getText().toString().trim();
        String scheme="";
        if(estFailType.equals("1")) {
            scheme = natureOfWorkField.getText().toString().trim().equals("")?"0":natureOfWorkField.getText().toString().trim();
            scheme = AppHelper.resolveSchemeValue(this, scheme, "");
            if(scheme.length() == 0) {
                ProgressHelper.showInfoAlert(this, "Data Missing(Dtc Scheme),Please Sync Master Data", "DTLMS");
                // Nothing was sent, so the button and bar take their layout look back for a retry.
                saveButton.setEnabled(true);
                saveButton.setClickable(true);
                saveButton.setTextColor(getResources().getColor(R.color.white));
                hideUpdateLayout.setEnabled(true);
                hideUpdateLayout.setBackgroundResource(R.color.blue);
                return;
            }
        }
        else{
            scheme="0";
        }
        String oilComWoNo1 = oilWoNo1.getText().toString().trim().equals("") ? "0" : oilWoNo1.getText().toString().trim();
        String oilComWoNo2 = oilWoNo2.getText().toString().trim().equals("") ? "0" : oilWoNo2.getText().toString().trim();
        String oilComWoNo3 = oilWoNo3.getText().toString().trim().equals("") ? "0" : oilWoNo3.getText().toString().trim();
        String oilAccCode = oilAccount.getText().toString().trim().equals("") ? "0" : oilAccount.getText().toString().trim();
        String oilCommAmount = oilAmount.getText().toString().trim().equals("") ? "0" : oilAmount.getText().toString().trim();
        String oilCommDate = oilDate.getText().toString().trim().equals("") ? "0" : oilDate.getText().toString().trim();
        String oilWoNumber;
        // When ticked, the oil number is joined like the decommissioning one, with each blank part
        // sent as "0".
        if (oilCheckBox.isChecked()) {
            oilWoNumber = oilComWoNo1 + "/" + oilComWoNo2 + "/" + oilComWoNo3;
        }
        else {
            oilWoNumber="0";
            oilCommAmount="0";
            oilCommDate="0";
            oilAccCode="0";
        }

        String creditNo1 = creditWoNo1.getText().toString().trim().equals("") ? "0" : creditWoNo1.getText().toString().trim();
        String creditNo2 = creditWoNo2.getText().toString().trim().equals("") ? "0" : creditWoNo2.getText().toString().trim();
        String creditNo3 = creditWoNo3.getText().toString().trim().equals("") ? "0" : creditWoNo3.getText().toString().trim();
        // Credit values are sent whatever the box state. After an untick, whose handler clears
        // them, they go as "0/0/0" and "0".
        String creditWoNo=creditNo1+ "/" + creditNo2 +"/" +creditNo3;

        String creditAccCode = creditAccount.getText().toString().trim().equals("") ? "0" : creditAccount.getText().toString().trim();
        String creditAmountValue = creditAmount.getText().toString().trim().equals("") ? "0" : creditAmount.getText().toString().trim();
        String creditDateValue = creditDate.getText().toString().trim().equals("") ? "0" : creditDate.getText().toString().trim();

        String boId="";
        // sBOId is "74" for AppHelper.roleId "34", "26" or "1", and "11" for any other role.
        // AppHelper.roleId is read here but not set by this class.
        if(AppHelper.roleId.equals("34") || AppHelper.roleId.equals("26") || AppHelper.roleId.equals("1"))
        {
            boId="74";
        }
        else {
            boId="11";
        }
        ProgressHelper.showProgress(Declare_Detail_WorkOrder.this);
        String url = AppHelper.serviceUrl + "SaveUpdateWorkOrder/";
        Map<String, String> params = new HashMap<String, String>();
        // sWOId is always empty. The workflow ids come from inboxData, which on the non-Inbox path
        // is the default-constructed InboxItem from the field initializer.
        params.put("sWOId", "");
        params.put("sBOId", boId);
        params.put("sCommWoNo", commWoNumber.trim());
        params.put("sFailureId", failureId);
        params.put("sCommDate", commDateValue);
        params.put("sDeCommDate", decomDateValue);
        params.put("sCommAmmount", commAmountValue);
        params.put("sDeWoNo", deWoNo.trim());
        params.put("sDeCommAmmount", decomAmountValue);
        params.put("sAccCode", commAccCode);
        params.put("sLocationCode", AppHelper.officeCode);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sCrBy", AppHelper.userId);
        params.put("sDecomAccCode", decomAccCode);
        params.put("sIssuedBy", issuedByView.getText().toString());
        params.put("sCapacity", capacity);
        params.put("sNewCapacity", newCapacity);
        params.put("sDeviceId", deviceId);
        params.put("sFormName", "WorkOrder");
        // actionType was set by onCreate or validateDatesAndProceed: "" for a new save, "M" for
        // modify, and "A" or "R" from the approve and reject branches.
        params.put("sActionType", AppHelper.actionType);
        params.put("sWoObjectId", inboxData.woId);
        params.put("sTaskType",taskType);
        params.put("sWO_WFO_ID", inboxData.woWfoId);
        params.put("sApproveComments", comment.getText().toString());
        params.put("sDTCCode", dtcCode);
        params.put("sDTCName", dtcName);
        params.put("sRequestLoc", AppHelper.officeCode);
        params.put("sRejectApproveRef",AppHelper.rejectApproveRef);
        params.put("sWOA_ID",inboxData.woaId);
        params.put("sFailType",estFailType);
        params.put("sRoleId",roleId);
        params.put("sRepairer",repairer);
        params.put("sOFCommWoNo",oilWoNumber);
        params.put("sOFCommDate",oilCommDate);
        params.put("sOFCommAmmount",oilCommAmount);
        params.put("sOFAccCode",oilAccCode);
        params.put("sDtcScheme",scheme);
        params.put("sCreditWO",creditWoNo);
        params.put("sCreditAccCode",   creditAccCode);
        params.put("sCreditAmount",creditAmountValue);
        params.put("sCreditDate",creditDateValue);
        params.put("sGuarentyType",guaranteeType);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Status "-1" shows the message in an alert; any other status shows it as a
                    // toast. Both values are also kept in static AppHelper fields. A reply without
                    // these keys gives no feedback beyond the spinner closing.
                    AppHelper.responseMessage = response.getString("Message").trim();
                    AppHelper.responseStatus = response.getString("Status");
                    if (AppHelper.responseStatus.equals("-1")) {

                        ProgressHelper.showAlert(Declare_Detail_WorkOrder.this, AppHelper.responseMessage, "DTLMS");

                    } else {
                        message = response.getString("Message").trim();
                        Toast
                                .makeText(Declare_Detail_WorkOrder.this,
                                        message, Toast.LENGTH_SHORT)
                                .show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressHelper.hideProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, Declare_Detail_WorkOrder.this);
            }
        }) {
            // Headers are set by hand: a JSON content type and a User-agent taken from the
            // http.agent system property.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        AppHelper.applyRetryPolicy(jsonObjectRequest);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Sends approve or reject for the current inbox item, with the action taken from actionType.
     * An empty comment stops it with a toast before anything changes. The button is then greyed
     * out. No spinner is shown, and a reply only produces a toast.
     */
    public void approveOrRejectWorkOrder() {
        if (comment.getText().toString().trim().equals("")) {
            Toast.makeText(Declare_Detail_WorkOrder.this, " Enter comment", Toast.LENGTH_SHORT).show();
        }
        else {
            // Greyed out exactly as in saveWorkOrder. Neither callback re-enables the button, so
            // another attempt needs the screen reopened.
            saveButton.setEnabled(false);
            saveButton.setClickable(false);
            saveButton.setTextColor(getResources().getColor(R.color.dul_blue));

            hideUpdateLayout.setEnabled(false);
            hideUpdateLayout.setBackgroundResource(R.drawable.hide_blue);

            String url =AppHelper.serviceUrl + "ApproveRejectActionPost/";
            Map<String, String> params = new HashMap<String, String>();

            // Only workflow ids, the comment, the action and a few record fields are sent. No
            // work-order values are read from the form.
            params.put("sWOId", inboxData.woId);
            params.put("sCrby", AppHelper.userId);
            params.put("sOfficeCode", AppHelper.officeCode );
            params.put("sApproveComments", comment.getText().toString());
            params.put("sActionType",  AppHelper.actionType);
            params.put("sFailType",estFailType);
            params.put("sDTCCode",dtcCode);
            params.put("sWO_WFO_ID",inboxData.woWfoId);
            params.put("sWOA_ID",inboxData.woaId);
            params.put("sGuarentyType", guaranteeType);
            params.put("sDeviceId", AppHelper.getDeviceId(this));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String message = response.getString("Message").trim();
                        Toast.makeText(Declare_Detail_WorkOrder.this, message, Toast.LENGTH_SHORT)
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {


                    // Errors go to AppHelper.showVolleyError. There is no spinner here to close.
                    AppHelper.showVolleyError(error, Declare_Detail_WorkOrder.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("User-agent", System.getProperty("http.agent"));
                    return headers;
                }
            };
            AppHelper.applyRetryPolicy(jsonObjectRequest);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }
    /**
     * Locks the work-order inputs for read-only modes by disabling them and dimming their text to
     * dul_black. failureIdField, repairerField, the comment box and the save button are left
     * untouched. The approve and reject paths that call this can therefore still collect the
     * comment that approveOrRejectWorkOrder requires.
     */
    public void disableAllFields() {
        capacityField.setEnabled(false);
        commWoNo1.setEnabled(false);
        commWoNo2.setEnabled(false);
        commWoNo3.setEnabled(false);
        decomWoNo1.setEnabled(false);
        decomWoNo2.setEnabled(false);
        decomWoNo3.setEnabled(false);
        commDate.setEnabled(false);
        commAmount.setEnabled(false);
        commAccount.setEnabled(false);
        decomDate.setEnabled(false);
        decomAmount.setEnabled(false);
        decomAccount.setEnabled(false);
        commPickDateButton.setEnabled(false);
        decomPickDateButton.setEnabled(false);
        creditPickDateButton.setEnabled(false);
        oilPickDateButton.setEnabled(false);
        commDate.setEnabled(false);
        decomDate.setEnabled(false);
        // The disabled check boxes keep their loaded state. Their click handlers can no longer
        // hide cards or clear fields.
        oilCheckBox.setEnabled(false);
        creditCheckBox.setEnabled(false);
        creditDate.setEnabled(false);
        creditAmount.setEnabled(false);
        creditAccount.setEnabled(false);
        creditWoNo1.setEnabled(false);
        creditWoNo2.setEnabled(false);
        creditWoNo3.setEnabled(false);
        oilWoNo1.setEnabled(false);
        oilWoNo2.setEnabled(false);
        oilWoNo3.setEnabled(false);
        oilDate.setEnabled(false);
        oilAmount.setEnabled(false);
        oilAccount.setEnabled(false);
        // natureOfWorkField is disabled, but its text colour is left unchanged.
        natureOfWorkField.setEnabled(false);
        capacityField.setTextColor(getResources().getColor(R.color.dul_black));
        commWoNo1.setTextColor(getResources().getColor(R.color.dul_black));
        commWoNo2.setTextColor(getResources().getColor(R.color.dul_black));
        commWoNo3.setTextColor(getResources().getColor(R.color.dul_black));
        decomWoNo1.setTextColor(getResources().getColor(R.color.dul_black));
        decomWoNo2.setTextColor(getResources().getColor(R.color.dul_black));
        decomWoNo3.setTextColor(getResources().getColor(R.color.dul_black));
        commDate.setTextColor(getResources().getColor(R.color.dul_black));
        commAmount.setTextColor(getResources().getColor(R.color.dul_black));
        commAccount.setTextColor(getResources().getColor(R.color.dul_black));
        decomDate.setTextColor(getResources().getColor(R.color.dul_black));
        decomAmount.setTextColor(getResources().getColor(R.color.dul_black));
        decomAccount.setTextColor(getResources().getColor(R.color.dul_black));
        oilWoNo1.setTextColor(getResources().getColor(R.color.dul_black));
        oilWoNo2.setTextColor(getResources().getColor(R.color.dul_black));
        oilWoNo3.setTextColor(getResources().getColor(R.color.dul_black));
        oilDate.setTextColor(getResources().getColor(R.color.dul_black));
        oilAmount.setTextColor(getResources().getColor(R.color.dul_black));
        oilAccount.setTextColor(getResources().getColor(R.color.dul_black));
        oilCheckBox.setTextColor(getResources().getColor(R.color.dul_black));
        creditCheckBox.setTextColor(getResources().getColor(R.color.dul_black));
        creditDate.setTextColor(getResources().getColor(R.color.dul_black));
        creditAmount.setTextColor(getResources().getColor(R.color.dul_black));
        creditAccount.setTextColor(getResources().getColor(R.color.dul_black));
        creditWoNo1.setTextColor(getResources().getColor(R.color.dul_black));
        creditWoNo2.setTextColor(getResources().getColor(R.color.dul_black));
        creditWoNo3.setTextColor(getResources().getColor(R.color.dul_black));
    }
}
