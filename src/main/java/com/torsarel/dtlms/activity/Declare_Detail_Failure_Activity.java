/*
 * Shows one transformer failure record as a form and sends it to the server, either as a new
 * failure declaration or as an approve, reject, view or modify-and-approve step on a workflow
 * item. onCreate picks the mode from the "key" extra. The inbox path loads the record by its
 * work-flow id through fetchFailureDetails. The declaration path fills the form from an
 * EstimationItem and asks the server whether a failure entry already exists. Dropdown choices come
 * from local master-data tables through loadMasterData and setupDropdowns, and the update button
 * runs field checks before validateDates routes to saveFailureDetails or submitApprovalAction by
 * button text, with AppHelper statics carrying state between these steps.
 */
package com.torsarel.dtlms.activity;


import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import model.EstimationItem;
import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DbAdapter;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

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
 * Holds the whole form state in fields: the view references, the record's raw values as strings,
 * and the master-data lists behind the dropdowns. Strings copied from a server response can hold
 * the literal text "null", so most display code compares against that text before writing it to a
 * view.
 */
public class Declare_Detail_Failure_Activity extends AppCompatActivity
{
    /**
     * Dropdown-style inputs. Most are set to InputType.TYPE_NULL in setupDropdowns, so the
     * keyboard cannot type into them and the value comes from the list. usageInput holds the
     * purpose-of-usage choice and capacityDropdownInput holds the enhanced capacity.
     */
    AutoCompleteTextView dtcCodeInput, failureTypeInput,htBushingInput, ltBushingInput,
            drainValveInput, htRodNutInput ,ltRodNutInput ,oilLevelInput, explosionVentInput ,
            breatherInput ,silicaGelInput,usageInput ,capacityDropdownInput,repairerInput, modemInput,oilTypeInput,
            dtcTypeInput, tankConditionInput,replacementInput;
    /**
     * silicaGelLayout is shown only while the breather answer is the first option or the stored
     * code "1". commissionLayout is the collapsible section that transformButtonLayout toggles and
     * that several validation failures expand.
     */
    LinearLayout silicaGelLayout,commissionLayout;
    /**
     * Plain text inputs. Several are filled from server strings after the text "null" is mapped to
     * empty. Date fields set by a picker hold day/month/year text followed by a space.
     */
    EditText manufactureDateInput,dtrSerialNumberInput,lastRepairedByInput,lastRepairedDateInput,reasonInput,
            failureDateInput,pgrsDateInput,dtcReadingInput,oilQuantityInput,dtcNameInput,loadKwInput,loadHpInput,
            dtcCommissionDateInput,dtrCommissionDateInput,capacityInput,sectionInput,transformerCodeInput,
            transformerMakeInput,docketNumberInput,customerMobileInput,customerNameInput;
    /**
     * When ticked, capacityDropdownInput must hold a value before saving. In the inbox flows it is
     * hidden, or shown ticked, depending on the stored enhanced capacity.
     */
    CheckBox enhanceCapacityCheckBox;
    LinearLayout enhanceCapacityLayout;
    CardView enhanceCapacityCardView;
    /**
     * commentInput feeds sApproveComments and is required for every inbox save or decision.
     * ratingInput is only written, never read back.
     */
    EditText meggerInput, commentInput,ratingInput;
    /**
     * Takes focus once in onCreate; its text is never read.
     */
    EditText focusInput;
    /**
     * Shown only for the approve, reject and modify-approve labels on the inbox path.
     */
    CardView approvalCardView;
    RelativeLayout transformButtonLayout;
    ImageView downIcon,upIcon;
    /**
     * Tracks whether the next tap on transformButtonLayout expands (true) or collapses (false)
     * commissionLayout; only setupToggleClick changes it.
     */
    boolean isTransformerVisible = true;
    TextView updateButton;
    /**
     * Set only on the declaration path from the "Data" extra; it stays null on the inbox path.
     */
    EstimationItem declarationData;
    /**
     * Start date for pickers 1 to 3 and the last date confirmed in any picker. It is reset to
     * today in the declaration path of onCreate and after each fetch.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private ImageView failureDatePickIcon,pgrsDatePickIcon;
    /**
     * Hidden in view modes. It is disabled with the hide_blue background once a request is queued
     * or a submitted record is locked.
     */
    RelativeLayout updateLayout;
    /**
     * Button text passed as the "pageVisibleBTN" extra on the inbox path; it stays null on the
     * declaration path.
     */
    String buttonLabel;
    Intent intent;
    /**
     * Workflow item from the "inbox" extra. Its woWfoId, woId and woaId go into the bodies
     * built by fetchFailureDetails, saveFailureDetails and submitApprovalAction.
     */
    InboxItem inboxItem;
    Calendar calendar = Calendar.getInstance();
    /**
     * guarantySource is filled only from a fetch response and is sent back unchanged as
     * sGuarantySource. On a declaration that was never fetched it stays empty.
     */
    String dtcCommissionDate = "", ltBushing = "", guarantySource = "";
    /**
     * Display choices for the fixed dropdowns. saveFailureDetails maps "Good" and "Yes" to "1" and
     * every other text, including "Bad", "Worn Out" and "No", to "2".
     */
    String[] goodBadOptions = { "Good" ,"Bad"};
    String[] yesNoOptions = { "Yes","No"};
    String[] conditionOptions = { "Good" ,"Worn Out"};
    String[] colorNames= { "Blue" ,"Yellow","White"};
    String[] dtcLabels = { "AGP", "WRGP", "WGP" };
    /**
     * Raw values of the record as strings, taken from declarationData or from the fetch response.
     * workOrderId keys the fetch, statusCode holds Id1 from the existence check, and pageKey holds
     * the "key" extra that picks the screen mode.
     */
    String dtcCode,dtcName,loadKw,loadHp,dtrCommissionDate,capacity,section,tcCode,makeName,
            dtrSerialNumber,failureDate,reason,dtcId,officeCode,manufactureDate,lastRepairedBy,lastRepairedDate,
            modifyFlag,failureType,htBushing,repairer,htRodNutValue,ltRodNutValue,oilLevelValue,oilQuantity,
            drainValveValue,tankCondition,explosionVentValue,breatherValue,oilType,dtcType,modem,docketNumber,
            customerName,customerMobile,meggerValue,purpose,alternateReplaceType,enhancedCapacity,
            rating,dtcReading,message,isSubmitted,docketDate,workOrderId,statusCode,pageKey;
    /**
     * Used only for the hasMapping lookups on the declaration path.
     */
    DtlmsDatabaseHelper dbHelper=new DtlmsDatabaseHelper(this);
    /**
     * Boxed flags that the submit handler reads through toString(). The inbox path sets both to
     * true; the declaration path sets them from hasMapping.
     */
    Boolean isViewAllowed,isActionAllowed;
    /**
     * These lists start empty and are replaced, not refilled, by loadMasterData. An adapter
     * therefore sees the loaded values only if it is built after that call.
     */
    List<String> failureTypes = new ArrayList<>(),silicaGelList = new ArrayList<>(),
            replacementList = new ArrayList<>(),
            repairerList = new ArrayList<>(),
            capacityList = new ArrayList<>(),
            usageList = new ArrayList<>(),
            oilTypeList  = new ArrayList<>(),
            dtcTypeList  = new ArrayList<>();
    /**
     * Rebuilt every time setupDropdowns runs, each over the list object current at that moment.
     */
    ArrayAdapter<String> replacementAdapter, failureTypeAdapter, repairerAdapter, capacityAdapter,
            usageAdapter, silicaGelAdapter, oilTypeAdapter, dtcTypeAdapter, goodBadAdapter, yesNoAdapter;
    /**
     * Closes the screen with the slide_down exit animation; onOptionsItemSelected sends every menu
     * item here too.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }
    /**
     * Wires the views and loads master data, then branches on the "key" extra. "Inbox" loads the
     * record from the server and sets up the button from the label extra; any other key fills the
     * form from the "Data" parcel. Any exception, such as a missing extra, is logged and leaves
     * the form only partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {

            super.onCreate(savedInstanceState);
            // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
            // displays.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            setContentView(R.layout.activity_declare_transformer_details);
            // Keeps the soft keyboard hidden when the window first gains focus; several dropdowns
            // also hide it on focus change.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The office code, user id and role id are read from the "mydata" preferences and
            // passed through AppHelper.decrypt into AppHelper's static fields. A missing key falls
            // back to the field's current value, which is then also passed through decrypt.
            // officeCode and userId go into request bodies, and roleId gates the docket
            // rule in the submit handler.
            SharedPreferences prefs = getSharedPreferences("mydata",MODE_PRIVATE);
            AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
            AppHelper.userId = prefs.getString("id", AppHelper.userId);
            AppHelper.userId = AppHelper.decrypt(AppHelper.userId);
            AppHelper.roleId = prefs.getString("RoleId", AppHelper.roleId);
            AppHelper.roleId = AppHelper.decrypt(AppHelper.roleId);

            //input data fields
            dtcCodeInput = (AutoCompleteTextView) findViewById(R.id.autoDtcCode);
            failureTypeInput = (AutoCompleteTextView) findViewById(R.id.autoFailureType);
            htBushingInput = (AutoCompleteTextView) findViewById(R.id.autoHTBusing);
            ltBushingInput = (AutoCompleteTextView) findViewById(R.id.autoLTBusing);
            drainValveInput = (AutoCompleteTextView) findViewById(R.id.autoDrainValve);
            htRodNutInput = (AutoCompleteTextView) findViewById(R.id.autoHTRodNut);
            ltRodNutInput = (AutoCompleteTextView) findViewById(R.id.autoLTRodNut);
            oilLevelInput = (AutoCompleteTextView) findViewById(R.id.autoOilLevelGauge);
            tankConditionInput = (AutoCompleteTextView) findViewById(R.id.autoConditionOfTank);
            explosionVentInput = (AutoCompleteTextView) findViewById(R.id.autoExplosionVentValve);
            breatherInput = (AutoCompleteTextView) findViewById(R.id.autoBreather);
            capacityDropdownInput = (AutoCompleteTextView) findViewById(R.id.autoCapacity);
            repairerInput = (AutoCompleteTextView) findViewById(R.id.autoRepairer);
            modemInput = (AutoCompleteTextView) findViewById(R.id.autoModem);
            oilTypeInput = (AutoCompleteTextView) findViewById(R.id.autoTypeofOil);
            dtcTypeInput = (AutoCompleteTextView) findViewById(R.id.autoTypeofDTC);
            replacementInput = (AutoCompleteTextView) findViewById(R.id.autoAlternateReplacement);
            dtcNameInput = (EditText)findViewById(R.id.txtDTCName);
            loadKwInput = (EditText)findViewById(R.id.txtLoadKW);
            loadHpInput = (EditText)findViewById(R.id.txtLoadHp);
            dtcCommissionDateInput = (EditText)findViewById(R.id.txtDtcCommissionDate);
            dtrCommissionDateInput = (EditText)findViewById(R.id.txtDtrCommissionDate);
            capacityInput = (EditText)findViewById(R.id.txtCapacity);
            sectionInput = (EditText)findViewById(R.id.txtSection);
            transformerCodeInput = (EditText)findViewById(R.id.txtTransformerCode);
            transformerMakeInput = (EditText)findViewById(R.id.txtTransformerMake);
            manufactureDateInput  = (EditText)findViewById(R.id.txtManfDate);
            dtrSerialNumberInput  = (EditText)findViewById(R.id.txtDtrSerialNum);
            lastRepairedByInput  = (EditText)findViewById(R.id.txtLastRepairedBy);
            lastRepairedDateInput  = (EditText)findViewById(R.id.txtLastRepairedDate);
            reasonInput  = (EditText)findViewById(R.id.txtReason);
            failureDateInput  = (EditText)findViewById(R.id.txtFailedDate);
            pgrsDateInput  = (EditText)findViewById(R.id.txtPGRSDate);
            dtcReadingInput  = (EditText)findViewById(R.id.txtDtcReading);
            oilQuantityInput  = (EditText)findViewById(R.id.txtQuantityOfOil);
            updateButton  = (TextView) findViewById(R.id.txtUpdate);
            failureDatePickIcon = (ImageView) findViewById(R.id.pickDate);
            pgrsDatePickIcon = (ImageView) findViewById(R.id.pickDate1);
            updateLayout  = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
            silicaGelLayout  = (LinearLayout) findViewById(R.id.LrSilicaGel);
            commissionLayout  = (LinearLayout) findViewById(R.id.above);
            transformButtonLayout  = (RelativeLayout) findViewById(R.id.Transformbutton);
            approvalCardView  = (CardView) findViewById(R.id.hideCardView);
            commentInput  = (EditText)findViewById(R.id.txtComment);
            ratingInput = (EditText)findViewById(R.id.txtRating);
            enhanceCapacityLayout = (LinearLayout) findViewById(R.id.llEnhanceCapacity);
            enhanceCapacityCheckBox = (CheckBox) findViewById(R.id.checkEnhanceCapacity);
            enhanceCapacityCardView = (CardView)findViewById(R.id.cCardEnhanceCapacity);
            docketNumberInput = (EditText)findViewById(R.id.txtPGRSDocketNO);
            customerNameInput = (EditText)findViewById(R.id.txtCustomerName);
            customerMobileInput = (EditText)findViewById(R.id.txtCustomerMobileNO);
            meggerInput = (EditText)findViewById(R.id.txtMeggarvalue);
            usageInput = (AutoCompleteTextView) findViewById(R.id.autoPurposeOfusage) ;
            silicaGelInput = (AutoCompleteTextView)findViewById(R.id.autoSilicaGel);
            // focusInput takes focus at startup. Several dropdowns set up later open their lists
            // whenever they gain focus, and none of them holds focus at this point.
            focusInput = (EditText) findViewById(R.id.testFocuse);
            focusInput.requestFocus();
            downIcon = (ImageView) findViewById(R.id.ic_down);
            upIcon = (ImageView) findViewById(R.id.ic_up);
            // Collapsed start: the commission section, the approval card and the enhance-capacity
            // section are hidden, and only the down arrow shows.
            upIcon.setVisibility(View.GONE);
            commissionLayout.setVisibility(View.GONE);
            approvalCardView.setVisibility(View.GONE);
            enhanceCapacityLayout.setVisibility(View.GONE);
            // The DTR commission date stays read-only unless the declaration data marks it
            // "Enable".
            dtrCommissionDateInput.setEnabled(false);
            // loadMasterData must run before the adapters below are built, because it replaces
            // each list object; an adapter built earlier would keep the old empty list.
            loadMasterData();
            failureTypeAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, failureTypes);
            // A threshold of 1 lets the list filter after one typed character. The touch and focus
            // listeners in setupDropdowns also open it without any typing.
            failureTypeInput.setThreshold(1);
            failureTypeInput.setAdapter(failureTypeAdapter);
            failureTypeInput.setTextColor(Color.parseColor("#000000"));
            repairerAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, repairerList);
            repairerInput.setThreshold(1);
            repairerInput.setAdapter(repairerAdapter);
            repairerInput.setTextColor(Color.parseColor("#000000"));
            replacementAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, replacementList);
            replacementInput.setThreshold(1);
            replacementInput.setAdapter(replacementAdapter);
            replacementInput.setTextColor(Color.parseColor("#000000"));
            usageAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, usageList);
            usageInput.setThreshold(1);
            usageInput.setAdapter(usageAdapter);
            usageInput.setTextColor(Color.parseColor("#000000"));
            capacityAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, capacityList);
            capacityDropdownInput.setThreshold(1);
            capacityDropdownInput.setAdapter(capacityAdapter);
            capacityDropdownInput.setTextColor(Color.parseColor("#000000"));
            silicaGelAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, silicaGelList);
            silicaGelInput.setThreshold(1);
            silicaGelInput.setAdapter(silicaGelAdapter);
            silicaGelInput.setTextColor(Color.parseColor("#000000"));
            // setupDropdowns builds the fixed-choice adapters and builds the master-data ones
            // again, so the adapters set above are replaced by its own instances.
            setupDropdowns();
            intent = getIntent();
            // pageKey decides the mode here and is read again in saveFailureDetails to choose the
            // request body.
            pageKey = intent.getStringExtra("key");
            if (pageKey.equals("Inbox"))
            {
                dtcCodeInput.setEnabled(false);
                dtcCodeInput.setTextColor(Color.parseColor("#000000"));
                // No permission lookup happens on this path. Both flags are set to true, so the
                // submit handler never shows the not-authorized alert here.
                isViewAllowed = true;
                isActionAllowed = true;
                inboxItem = getIntent().getExtras().getParcelable("inbox");
                workOrderId=inboxItem.woWfoId;

                // fetchFailureDetails only queues the request. Its response handler later reads
                // buttonLabel and modifyFlag, which are assigned below.
                fetchFailureDetails();

                buttonLabel = intent.getStringExtra("pageVisibleBTN");
                updateButton.setText(buttonLabel);

                // The four label checks are independent ifs on the label text. A label that
                // matches none leaves the form editable, with the label as the button text.
                if (buttonLabel.equals(getResources().getString(R.string.approved)))
                {
                    approvalCardView.setVisibility(View.VISIBLE);
                    // actionType "A" is later sent as sActionType by submitApprovalAction or
                    // saveFailureDetails.
                    AppHelper.actionType = "A";
                    reasonInput.requestFocus();
                    modifyFlag=intent.getStringExtra("AppModify");
                    // With AppModify equal to R.string.one, the approver may edit. rejectApproveRef
                    // "RA" is sent as sRejectApproveRef, and the button text changes to
                    // R.string.save, so validateDates no longer sends it to submitApprovalAction.
                    // Otherwise the form is locked and only the comment is entered.
                    if(modifyFlag.equals(getResources().getString(R.string.one))) {
                        AppHelper.rejectApproveRef = "RA";
                        updateButton.setText(getResources().getString(R.string.save));
                    }
                    else {
                        disableEditing();
                    }
                }

                // Rejection sends actionType "R" through submitApprovalAction; the form is
                // locked so only the comment can be entered.
                if (buttonLabel.equals(getResources().getString(R.string.reject)))
                {
                    approvalCardView.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "R";
                    disableEditing();
                    reasonInput.requestFocus();
                }

                // View mode hides the update area and locks every input listed in disableEditing.
                if (buttonLabel.equals(getResources().getString(R.string.view)))
                {
                    updateLayout.setVisibility(View.GONE);
                    disableEditing();
                    reasonInput.requestFocus();
                }

                // Modify-and-approve keeps the form editable and sends actionType "M" with an
                // empty rejectApproveRef, which goes out as "0". It always shows the enhance-capacity
                // section with the checkbox hidden, and fetchFailureDetails later sets the
                // checkbox state from the stored enhanced capacity.
                if (buttonLabel.equals(getResources().getString(R.string.modify_approve)))
                {
                    approvalCardView.setVisibility(View.VISIBLE);
                    AppHelper.actionType = "M";
                    reasonInput.requestFocus();
                    AppHelper.rejectApproveRef = "";
                    enhanceCapacityCheckBox.setVisibility(View.GONE);
                    setupEnhanceCheckBox();
                    enhanceCapacityLayout.setVisibility(View.VISIBLE);
                }
            }

            else
            {
                // Declaration path: every value comes from the EstimationItem parcel. Fetched
                // values replace them only if the existence check below triggers
                // fetchFailureDetails.
                declarationData = getIntent().getExtras().getParcelable("Data");
                modifyFlag=intent.getStringExtra("AppModify");
                dtcCodeInput.setEnabled(false);
                dtcCodeInput.setTextColor(Color.parseColor("#000000"));
                setupEnhanceCheckBox();
                dtcCode = declarationData.dtcCode;
                dtcName = declarationData.dtcName;
                loadKw = declarationData.loadKw;
                loadHp = declarationData.loadHp;
                dtcCommissionDate = declarationData.dtcCommissionDate;
                dtrCommissionDate = declarationData.dtrCommissionDate;
                capacity = declarationData.capacity;
                section = declarationData.section;
                tcCode = declarationData.tcCode;
                makeName = declarationData.makeName;
                failureDate = declarationData.failureDate;
                docketDate = declarationData.docketDate;
                reason = declarationData.reason;
                dtcReading = declarationData.dtcReading;
                isSubmitted= declarationData.declareStatus;
                dtcId = declarationData.dtcId;
                rating = declarationData.rating;
                dtrSerialNumber = declarationData.dtrSerialNumber;
                manufactureDate = declarationData.manfDate;
                lastRepairedBy = declarationData.lastRepairedBy;
                lastRepairedDate = declarationData.lastRepairedDate;
                failureType = declarationData.failureType;
                htBushing = declarationData.htBusing;
                ltBushing = declarationData.ltBusing;
                htRodNutValue = declarationData.htBusingRod;
                ltRodNutValue = declarationData.ltBusingRod;
                drainValveValue = declarationData.drainValue;
                oilLevelValue = declarationData.oilLevel;
                oilQuantity = declarationData.oilQty;
                tankCondition = declarationData.tankCondition;
                explosionVentValue = declarationData.explosionVentValve;
                breatherValue = declarationData.breather;
                enhancedCapacity=declarationData.failedEnhancedCapacity;

                // Picker ids: 0 is the failure date, 1 the DTR commission date, 2 the DTC
                // commission date and 3 the PGRS docket date; onCreateDialog builds each one.
                failureDatePickIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(0);
                    }
                });
                pgrsDatePickIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(3);
                    }
                });
                failureDateInput.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(0);
                    }
                });
                pgrsDateInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(3);
                    }
                });

                // Values arrive as strings, and the text "null" stands for no value, so it is
                // shown as an empty field.
                if (dtrCommissionDate.equals("null")) {
                    dtrCommissionDateInput.setText("");
                } else {
                    dtrCommissionDateInput.setText(dtrCommissionDate);

                }

                // Only the "Enable" status makes the DTR commission date editable through picker
                // 1; any other status leaves it disabled.
                if (declarationData.dtrDateEnable.equals("Enable"))
                {
                    dtrCommissionDateInput.setEnabled(true);
                    dtrCommissionDateInput.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            showDialog(1);
                        }
                    });
                }
                else {
                    dtrCommissionDateInput.setEnabled(false);
                }
                /*
                    check whether a failure entry already exists for the DTC
                */
                String url = (AppHelper.serviceUrl + "CheckAlreadyExistEntryForFailure_POST/").replaceAll(" ", "%20");

                Map<String, String> params = new HashMap<String, String>();
                params.put("sDtcCode", declarationData.dtcCode);

                JsonObjectRequest existenceCheckRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Handles the existence check. Message "true" means an entry
                                // exists; Id becomes workOrderId for a later fetch, and Id1 picks
                                // the case. With Id1 "9" on an already submitted declaration, the
                                // form is refilled from the server and locked. With Id1 "10", a
                                // finishing alert reports a pending enhancement. A parse error
                                // here is swallowed, and the form stays as filled from the parcel.
                                try {
                                    AppHelper.responseMessage = response.getString("Message");
                                    workOrderId=response.getString("Id");
                                    statusCode = response.getString("Id1");

                                    if (AppHelper.responseMessage.equals("true")) {
                                        if (statusCode.equals("9")) {
                                            if (isSubmitted.equals("YES")) {
                                                fetchFailureDetails();
                                                // Disabling the button and greying its layout stops
                                                // any further save of this record from this screen.
                                                updateButton.setEnabled(false);
                                                updateButton.setClickable(false);
                                                updateButton.setTextColor(getResources().getColor(R.color.dul_blue));
                                                updateLayout.setEnabled(false);
                                                updateLayout.setBackgroundResource(R.drawable.hide_blue);
                                                disableEditing();
                                            }
                                        } else if (statusCode.equals("10")) {
                                            ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "Enhancement already Declared  for DTC Code " + declarationData.dtcCode + " and Waiting for approval", "DTLMS");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, new Response.ErrorListener() {

                    // A failed existence check is ignored; the form stays as filled from the
                    // parcel.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // This request is queued without AppHelper.applyRetryPolicy, unlike the other
                // requests in this class.
                AppController.getInstance().addToRequestQueue(existenceCheckRequest);

                /*
                    get the current date
                */
                calendar = Calendar.getInstance();
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                //display data

                dtcCodeInput.setText(dtcCode);
                dtcNameInput.setText(dtcName);
                loadKwInput.setText(loadKw);
                loadHpInput.setText(loadHp);
                ratingInput.setText(rating);
                // With no stored DTC commission date (empty or "null"), tapping the field opens
                // picker 2. A stored date is shown, and no picker is attached.
                if (dtcCommissionDate.equals("") || dtcCommissionDate.equalsIgnoreCase("null")) {
                    dtcCommissionDateInput.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDialog(2);
                        }
                    });
                } else {
                    dtcCommissionDateInput.setText(dtcCommissionDate);
                }

                capacityInput.setText(capacity);
                sectionInput.setText(section);
                transformerCodeInput.setText(tcCode);
                transformerMakeInput.setText(makeName);
                manufactureDateInput.setText(manufactureDate);
                lastRepairedByInput.setText(lastRepairedBy);
                lastRepairedDateInput.setText(lastRepairedDate);

                // An already submitted declaration shows "View", hides the update area and uses
                // permission codes "9"/"3" for viewing. Otherwise the button shows "Save" and
                // viewing uses "9"/"2". Both cases use "9"/"1" for the action right.
                if (isSubmitted.equals("YES"))
                {
                    updateButton.setText("View");
                    isViewAllowed=dbHelper.hasMapping("9","3");
                    isActionAllowed=dbHelper.hasMapping("9","1");
                    updateLayout.setVisibility(View.GONE);

                }

                else
                {
                    updateButton.setText("Save");
                    isViewAllowed=dbHelper.hasMapping("9","2");
                    isActionAllowed=dbHelper.hasMapping("9","1");
                }

                // These fields were set a few lines above; the checks here overwrite them with
                // empty text when the value is "null".
                if (lastRepairedBy.equals("null")) {
                    lastRepairedByInput.setText("");
                } else {
                    lastRepairedByInput.setText(lastRepairedBy);

                }

                if (lastRepairedDate.equals("null")) {
                    lastRepairedDateInput.setText("");
                } else {
                    lastRepairedDateInput.setText(lastRepairedDate);

                }

                if (failureDate.equals("null")) {
                    failureDateInput.setText("");
                } else {
                    failureDateInput.setText(failureDate);

                }


                if (dtrSerialNumber.equals("null")) {
                    dtrSerialNumberInput.setText("");
                } else {
                    dtrSerialNumberInput.setText(dtrSerialNumber);

                }
                // Read-only fill of a submitted declaration. Dropdown texts come from the stored
                // codes through setDropDownValues, the adapters are rebuilt, and then the inputs
                // are locked.
                if (updateButton.getText().equals("View") && (isSubmitted.equals("YES"))) {
                    setDropDownValues();
                    setupDropdowns();
                    disableEditing();
                    dtrCommissionDateInput.setEnabled(false);
                    if (failureDate.equals("null")) {
                        failureDateInput.setText("");
                    } else {
                        failureDateInput.setText(failureDate);
                    }
                    if (docketDate.equals("null")) {
                        pgrsDateInput.setText("");
                    } else {
                        pgrsDateInput.setText(docketDate);
                    }
                    if (reason.equals("null")) {
                        reasonInput.setText("");
                    } else {
                        reasonInput.setText(reason);
                    }
                    if (dtcReading.equals("null")) {
                        dtcReadingInput.setText("");
                    } else {
                        dtcReadingInput.setText(dtcReading);
                    }
                    if (oilQuantity.equals("null")) {
                        oilQuantityInput.setText("");
                    } else {
                        oilQuantityInput.setText(oilQuantity);
                    }

                    // The enhance-capacity card is removed when no enhanced capacity was stored.
                    // Otherwise the section is shown with its checkbox hidden.
                    capacityDropdownInput.setText(enhancedCapacity);

                    if (enhancedCapacity.equals("") || enhancedCapacity.equals("null")) {
                        enhanceCapacityCardView.setVisibility(View.GONE);
                    } else {
                        enhanceCapacityLayout.setVisibility(View.VISIBLE);
                        enhanceCapacityCheckBox.setVisibility(View.GONE);
                    }


                }
            }

            // Runs on both paths, so the update button always gets its click handler unless
            // something above threw.
            setupSubmitButton();
        }

        catch (Exception e)
        {
            // Any exception here, such as a missing "key" or "Data" extra, ends setup early and is
            // only logged.
            Log.e("Declare_Failure", "I got an error", e);

        }

    }

    /**
     * Builds the managed date dialogs opened by showDialog. The Activity creates a dialog once per
     * id and then reuses it, so ranges and start dates are fixed when each dialog is first built.
     * Each dialog ignores Back and outside touches and replaces the stock buttons with its own
     * handlers.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id)
    {

        switch (id)
        {
            case 0: {

                // Failure dates are limited to the current month up to today. The minimum is day 1
                // of this month and the maximum is today, so on the 17th the picker allows the 1st
                // through the 17th.
                Calendar limit = Calendar.getInstance();
                int year = limit.get(Calendar.YEAR);
                int month = limit.get(Calendar.MONTH);
                int day = limit.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog dialog = new DatePickerDialog(this, failureDateListener, year, month, day);

                limit.set(year, month, 1);
                dialog.getDatePicker().setMinDate(limit.getTimeInMillis());
                limit.set(year, month, day);
                dialog.getDatePicker().setMaxDate(limit.getTimeInMillis());
                dialog.show();

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Cancel clears AppHelper.dateOkPressed before cancelling, so the shared listener
                // writes nothing for this dialog.
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    AppHelper.dateOkPressed = false;
                                    dialogInterface.cancel();
                                }
                            }
                        });

                // OK sets dateOkPressed and calls the listener directly with the picker's current
                // values. The listener writes the field only while that flag is set and then
                // clears it.
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = dialog.getDatePicker();
                            failureDateListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }

                    }
                });

                return dialog;
            }
            case 1: {

                // Picker 1 starts from the shared selected date as it stands when the dialog is
                // first built, so it can open on a date confirmed in another picker; future dates
                // are blocked.
                final DatePickerDialog dialog = new DatePickerDialog(this, dtrCommissionDateListener, selectedYear, selectedMonth, selectedDay);

                dialog.getDatePicker().setMaxDate(new Date().getTime());

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    AppHelper.dateOkPressed = false;
                                    dialogInterface.cancel();
                                }
                            }
                        });
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = dialog.getDatePicker();
                            dtrCommissionDateListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }

                    }
                });

                return dialog;
            }

            case 2: {

                // Picker 2 uses the same start date and today-as-maximum rule as picker 1, but
                // writes the DTC commission date.
                final DatePickerDialog dialog = new DatePickerDialog(this, dtcCommissionDateListener, selectedYear, selectedMonth, selectedDay);

                dialog.getDatePicker().setMaxDate(new Date().getTime());

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    AppHelper.dateOkPressed = false;
                                    dialogInterface.cancel();
                                }
                            }
                        });
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = dialog.getDatePicker();
                            dtcCommissionDateListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }

                    }
                });

                return dialog;
            }

            case 3: {

                // Picker 3 feeds the PGRS docket date. It has no minimum here; its order relative
                // to the failure date is checked in saveFailureDetails.
                final DatePickerDialog dialog = new DatePickerDialog(this, pgrsDateListener, selectedYear, selectedMonth, selectedDay);

                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    AppHelper.dateOkPressed = false;
                                    dialogInterface.cancel();
                                }
                            }
                        });
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = dialog.getDatePicker();
                            pgrsDateListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }

                    }
                });

                return dialog;
            }

            // Unknown ids return null.
            default:
                return null;
        }

    }

    /**
     * Writes the failure date only when the OK handler has set AppHelper.dateOkPressed, and always
     * clears the flag afterwards. The text is day/month/year, with day and month passed through
     * AppHelper.padTwoDigits and a trailing space. The picker's month is zero-based, so month
     * index 2 is written as 3. The chosen date also becomes the shared selected date.
     */
    final DatePickerDialog.OnDateSetListener failureDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            if (AppHelper.dateOkPressed)
            {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                failureDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/")
                        .append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }

    };

    /**
     * Same flag rule and text layout as the failure-date listener, written into the PGRS date
     * field.
     */
    final DatePickerDialog.OnDateSetListener pgrsDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            if (AppHelper.dateOkPressed)
            {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                pgrsDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/")
                        .append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }

    };

    /**
     * Same flag rule and text layout, written into the DTR commission date field.
     */
    final DatePickerDialog.OnDateSetListener dtrCommissionDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            if (AppHelper.dateOkPressed)
            {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                dtrCommissionDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/")
                        .append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }

    };

    /**
     * Same flag rule and text layout, written into the DTC commission date field.
     */
    final DatePickerDialog.OnDateSetListener dtcCommissionDateListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            if (AppHelper.dateOkPressed)
            {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                dtcCommissionDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/")
                        .append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
            }
            AppHelper.dateOkPressed = false;
        }

    };


    /**
     * Checks date order and then sends the action. The parse format is dd/MM/yyyy;
     * DateFormat.parse(String) stops after the pattern, so the trailing space the pickers append
     * does not cause an error. Each pair passes when the earlier date is before or equal to the
     * later one, and a pair whose dates are absent is forced to pass.
     */
    public void validateDates(String dtcCommissionDate,String dtrCommissionDate,String failureDate,String pgrsDate )
    {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            boolean dtcEqualsFailure;
            boolean dtrEqualsFailure;
            boolean dtcBeforeFailure;
            boolean dtrBeforeFailure;
            boolean failureBeforePgrs;
            boolean failureEqualsPgrs;

            // From the submit handler, both commission dates are already non-empty, so this is the
            // branch taken there. It compares each commission date with the failure date and
            // forces the failure-to-PGRS pair to pass, leaving that order to saveFailureDetails.
            if (!dtcCommissionDate.equals("") && !dtrCommissionDate.equals("")) {
                Date dtc = format.parse(dtcCommissionDate);
                Date dtr = format.parse(dtrCommissionDate);
                Date failure = format.parse(failureDate);
                dtcEqualsFailure = dtc.equals(failure);
                dtrEqualsFailure = dtr.equals(failure);
                dtcBeforeFailure = dtc.before(failure);
                dtrBeforeFailure = dtr.before(failure);
                failureBeforePgrs = true;
                failureEqualsPgrs = true;
            } else if (!dtcCommissionDate.equals("")) {
                Date dtc = format.parse(dtcCommissionDate);
                Date failure = format.parse(failureDate);
                dtcBeforeFailure = dtc.before(failure);
                dtcEqualsFailure = dtc.equals(failure);
                dtrBeforeFailure = false;
                failureBeforePgrs = true;
                dtrEqualsFailure = true;
                failureEqualsPgrs = true;
            } else if (!dtrCommissionDate.equals("")) {
                Date dtr = format.parse(dtrCommissionDate);
                Date failure = format.parse(failureDate);
                dtrBeforeFailure = dtr.before(failure);
                dtrEqualsFailure = dtr.equals(failure);
                dtcBeforeFailure = false;
                failureBeforePgrs = true;
                dtcEqualsFailure = true;
                failureEqualsPgrs = true;
            } else if (!failureDate.equals("")) {
                Date failure = format.parse(failureDate);
                Date pgrs = format.parse(pgrsDate);
                failureBeforePgrs = failure.before(pgrs);
                failureEqualsPgrs = failure.equals(pgrs);
                dtcBeforeFailure = true;
                dtrBeforeFailure = true;
                dtcEqualsFailure = true;
                dtrEqualsFailure = true;
            }
            else {
                dtcBeforeFailure = true;
                dtrBeforeFailure = true;
                failureBeforePgrs = true;
                dtcEqualsFailure = true;
                dtrEqualsFailure = true;
                failureEqualsPgrs = true;
            }
            // The grouped condition is true whenever any of the DTC commission, DTR commission or
            // failure dates is non-empty.
            if ((!dtcCommissionDate.equals(""))&&(!dtrCommissionDate.equals(""))||(!dtcCommissionDate.equals(""))||
                    (!dtrCommissionDate.equals(""))||(!failureDate.equals("")))
            {
                // Rejects the form when any pair has the later date first. Example: DTC commission
                // on the 10th and failure on the 9th of the same month gives before false and
                // equal false, so the toast shows and nothing is sent; the same day for both
                // passes.
                if (!dtcBeforeFailure && !dtcEqualsFailure || !dtrBeforeFailure && !dtrEqualsFailure
                        || !failureBeforePgrs && !failureEqualsPgrs)
                {
                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Failure Date should be greater than DtcCommission Date and DtrCommission date", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Routing by button text: the approve and reject labels go to
                // submitApprovalAction, and the modify-approve label goes to saveFailureDetails.
                // After that, any text other than "Save" returns here.
                if (updateButton.getText().equals(getResources().getString(R.string.approved))) {
                    submitApprovalAction();
                } else if (updateButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                    saveFailureDetails();
                } else if (updateButton.getText().equals(getResources().getString(R.string.reject))) {
                    submitApprovalAction();
                }

                if (!updateButton.getText().equals("Save")) {
                    return;
                }
                // For a plain save, AppModify equal to R.string.one requires a comment and marks
                // the action "M". Otherwise sActionType is sent empty.
                if (modifyFlag.equals(getResources().getString(R.string.one))) {
                    if (commentInput.getText().toString().trim().equals("")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, " Enter comment", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppHelper.actionType = "M";
                }
                else {
                    AppHelper.actionType = "";
                }
            }
            else
            {
                // Reached only when the DTC commission, DTR commission and failure dates are all
                // empty. The button routing is the same as above.
                if (updateButton.getText().equals(getResources().getString(R.string.approved))) {
                    submitApprovalAction();
                } else if (updateButton.getText().equals(getResources().getString(R.string.modify_approve))) {
                    saveFailureDetails();
                } else if (updateButton.getText().equals(getResources().getString(R.string.reject))) {
                    submitApprovalAction();
                }

                if (!updateButton.getText().equals("Save")) {
                    return;
                }
                if (modifyFlag.equals(getResources().getString(R.string.one))) {
                    if (!commentInput.getText().toString().trim().equals("")) {
                        AppHelper.actionType = "M";
                        return;
                    }
                    Toast.makeText(Declare_Detail_Failure_Activity.this, " Enter comment", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppHelper.actionType = "";
            }
            // Only the plain save path gets this far; every other path has already returned above.
            saveFailureDetails();
        }


        catch (Exception e)
        {
            // Any exception raised here, including a date that does not parse, is shown as a toast
            // of its text.
            Toast.makeText(Declare_Detail_Failure_Activity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Reads each dropdown's choices from the local master-data table by MD_TYPE code, and reads
     * repairer names in upper case from TBLTRANSREPAIRER. Each query replaces its list field with
     * a new list. If a query fails, the stack trace is printed, and the lists not yet assigned
     * keep their earlier contents.
     */
    public void loadMasterData() {
        try {
            DbAdapter dbAdapter = new DbAdapter(this);
            dbAdapter.open();

            failureTypes = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='FT'");
            silicaGelList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='SG'");
            replacementList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='ARM'");
            usageList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='POU'");
            oilTypeList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='OT'");
            dtcTypeList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='DTCT'");
            repairerList = dbAdapter.queryList("SELECT  UPPER(TR_NAME) FROM TBLTRANSREPAIRER");
            capacityList = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='C'");
            dbAdapter.close();
            failureTypeAdapter.notifyDataSetChanged();
            replacementAdapter.notifyDataSetChanged();
            repairerAdapter.notifyDataSetChanged();
            usageAdapter.notifyDataSetChanged();
            capacityAdapter.notifyDataSetChanged();
            silicaGelAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Every menu item acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onBackPressed();
        return true;
    }
    /**
     * Attaches adapters and open-on-touch or open-on-focus listeners to every dropdown. Each call
     * replaces the adapters and listeners rather than adding more, so calling it again after a
     * fetch only rebinds them. The touch listeners return false, so the view still handles the
     * touch itself.
     */
    public void setupDropdowns()
    {
        // The Good/Bad adapter is shared by both bushings and the tank condition. The same field
        // is then reused for a Good/Worn Out adapter on the rod-and-nut inputs, and each view
        // keeps the instance it was given.
        goodBadAdapter = new ArrayAdapter<String>
                (this, R.layout.popuplayout, goodBadOptions);
        htBushingInput.setInputType(InputType.TYPE_NULL);
        ltBushingInput.setInputType(InputType.TYPE_NULL);
        tankConditionInput.setInputType(InputType.TYPE_NULL);
        htBushingInput.setAdapter(goodBadAdapter);
        ltBushingInput.setAdapter(goodBadAdapter);
        tankConditionInput.setAdapter(goodBadAdapter);

        goodBadAdapter = new ArrayAdapter<String>
                (this, R.layout.popuplayout, conditionOptions);
        htRodNutInput.setInputType(InputType.TYPE_NULL);
        ltRodNutInput.setInputType(InputType.TYPE_NULL);
        htRodNutInput.setAdapter(goodBadAdapter);
        ltRodNutInput.setAdapter(goodBadAdapter);

        // One Yes/No adapter serves the drain valve, oil level, explosion vent, breather and modem
        // inputs.
        yesNoAdapter = new ArrayAdapter<String>
                (this, R.layout.popuplayout, yesNoOptions);
        drainValveInput.setInputType(InputType.TYPE_NULL);
        oilLevelInput.setInputType(InputType.TYPE_NULL);
        explosionVentInput.setInputType(InputType.TYPE_NULL);
        breatherInput.setInputType(InputType.TYPE_NULL);
        modemInput.setInputType(InputType.TYPE_NULL);
        drainValveInput.setAdapter(yesNoAdapter);
        oilLevelInput.setAdapter(yesNoAdapter);
        explosionVentInput.setAdapter(yesNoAdapter);
        breatherInput.setAdapter(yesNoAdapter);
        modemInput.setAdapter(yesNoAdapter);

        // setupToggleClick runs on every call and replaces the earlier click listener on
        // transformButtonLayout.
        setupToggleClick();
        //onClick for auto complete text
        htBushingInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                htBushingInput.showDropDown();
                return false;
            }
        });
        // Hides the keyboard on any focus change of this field, whether focus is gained or lost.
        htBushingInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(htBushingInput.getWindowToken(), 0);
            }
        });


        breatherInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                breatherInput.showDropDown();
                return false;
            }
        });
        // Choosing the first breather entry, "Yes", shows the silica gel section, and any other
        // choice hides it. The submit handler requires a silica value only when the breather text
        // is "Yes".
        breatherInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                silicaGelLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        });
        ltBushingInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ltBushingInput.showDropDown();
                return false;
            }

        });

        htRodNutInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                htRodNutInput.showDropDown();
                return false;
            }

        });
        ltRodNutInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ltRodNutInput.showDropDown();
                return false;
            }

        });

        drainValveInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drainValveInput.showDropDown();
                return false;
            }

        });
        oilLevelInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                oilLevelInput.showDropDown();
                return false;
            }

        });
        tankConditionInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tankConditionInput.showDropDown();
                return false;
            }

        });
        tankConditionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tankConditionInput.getWindowToken(), 0);
            }
        });
        explosionVentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                explosionVentInput.showDropDown();
                return false;
            }


        });

        modemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(modemInput.getWindowToken(), 0);
            }
        });
        modemInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                modemInput.showDropDown();
                return false;
            }
        });

        // The master-data adapters are built again over the current list objects, replacing those
        // from onCreate. Oil type and DTC type get their adapters only here.
        failureTypeAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, failureTypes);
        failureTypeInput.setThreshold(1);
        failureTypeInput.setAdapter(failureTypeAdapter);
        failureTypeInput.setTextColor(Color.parseColor("#000000"));


        repairerAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, repairerList);
        repairerInput.setThreshold(1);
        repairerInput.setAdapter(repairerAdapter);
        repairerInput.setTextColor(Color.parseColor("#000000"));

        replacementAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, replacementList);
        replacementInput.setThreshold(1);
        replacementInput.setAdapter(replacementAdapter);
        replacementInput.setTextColor(Color.parseColor("#000000"));

        usageAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, usageList);
        usageInput.setThreshold(1);
        usageInput.setAdapter(usageAdapter);
        usageInput.setTextColor(Color.parseColor("#000000"));

        oilTypeAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, oilTypeList);
        oilTypeInput.setThreshold(1);
        oilTypeInput.setAdapter(oilTypeAdapter);
        oilTypeInput.setTextColor(Color.parseColor("#000000"));

        dtcTypeAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, dtcTypeList);
        dtcTypeInput.setThreshold(1);
        dtcTypeInput.setAdapter(dtcTypeAdapter);
        dtcTypeInput.setTextColor(Color.parseColor("#000000"));

        // With TYPE_NULL the keyboard does not type into the field; gaining focus or a touch opens
        // the full list instead.
        failureTypeInput.setInputType(InputType.TYPE_NULL);
        failureTypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    failureTypeInput.showDropDown();
                }
            }
        });
        failureTypeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                failureTypeInput.showDropDown();
                return false;
            }
        });

        dtcTypeInput.setInputType(InputType.TYPE_NULL);
        dtcTypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dtcTypeInput.showDropDown();
                }
            }
        });
        dtcTypeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dtcTypeInput.showDropDown();
                return false;
            }
        });

        oilTypeInput.setInputType(InputType.TYPE_NULL);
        oilTypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    oilTypeInput.showDropDown();
                }
            }
        });
        oilTypeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                oilTypeInput.showDropDown();
                return false;
            }
        });

        repairerInput.setInputType(InputType.TYPE_NULL);
        repairerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    repairerInput.showDropDown();
                }
            }
        });
        repairerInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                repairerInput.showDropDown();
                return false;
            }
        });

        replacementInput.setInputType(InputType.TYPE_NULL);
        replacementInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    replacementInput.showDropDown();
                }
            }
        });
        replacementInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                replacementInput.showDropDown();
                return false;
            }
        });

        usageInput.setInputType(InputType.TYPE_NULL);
        usageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usageInput.showDropDown();
                }
            }
        });
        usageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usageInput.showDropDown();
                return false;
            }
        });

        capacityAdapter = new ArrayAdapter<String>(this, R.layout.popuplayout, capacityList);
        capacityDropdownInput.setThreshold(1);
        capacityDropdownInput.setAdapter(capacityAdapter);
        capacityDropdownInput.setTextColor(Color.parseColor("#000000"));
        // The capacity adapter is built over capacityList, the list from which the checkbox
        // handler removes the current capacity.
        capacityDropdownInput.setInputType(InputType.TYPE_NULL);
        capacityDropdownInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    capacityDropdownInput.showDropDown();
                }
            }
        });
        capacityDropdownInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                capacityDropdownInput.showDropDown();
                return false;
            }
        });

        // silicaGelInput opens its list on touch only; it has no focus listener.
        silicaGelInput.setInputType(InputType.TYPE_NULL);

        silicaGelInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                silicaGelInput.showDropDown();
                return false;
            }
        });
    }
    /*
        Setup insert action
    */
    public void setupSubmitButton() {
        // The update button's handler checks the permission flags, then validates fields in a
        // fixed order. It stops at the first failure with a toast and focus on that field. Finally
        // it hands the raw date texts to validateDates, which sends the data.
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Either the view or the action permission is enough to continue; with both false
                // the not-authorized alert is shown.
                if(isViewAllowed.toString().equals("true")||isActionAllowed.toString().equals("true")) {
                    // A save goes out as "M" when AppModify equals R.string.one, else with an empty
                    // action (validateDates sets the same); set here so that the docket rule below
                    // reads this save's action, not one left by another screen.
                    if (updateButton.getText().equals("Save")) {
                        AppHelper.actionType = modifyFlag.equals(getResources().getString(R.string.one)) ? "M" : "";
                    }
                    // validate data
                    if (TextUtils.isEmpty(dtcCodeInput.getText().toString().trim())) {
                        dtcCodeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter DTC Code", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // Each dropdown is rejected when it is empty after trimming or when its text
                    // is exactly the "--Select--" placeholder.
                    if (TextUtils.isEmpty(failureTypeInput.getText().toString().trim())) {
                        failureTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Failure Type", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (failureTypeInput.getText().toString().equals("--Select--")) {
                        failureTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Failure Type", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
                        reasonInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter Reason", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(failureDateInput.getText().toString().trim())) {
                        failureDateInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter Failure  Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(htBushingInput.getText().toString().trim())) {
                        htBushingInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select H.T.Bushing", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (htBushingInput.getText().toString().equals("--Select--")) {
                        htBushingInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select H.T.Bushing", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(ltBushingInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select L.T.Bushing", Toast.LENGTH_SHORT).show();
                        ltBushingInput.requestFocus();
                        return;
                    } else if (ltBushingInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select L.T.Bushing", Toast.LENGTH_SHORT).show();
                        ltBushingInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(drainValveInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Drain Valve", Toast.LENGTH_SHORT).show();
                        drainValveInput.requestFocus();
                        return;
                    } else if (drainValveInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Drain Valve", Toast.LENGTH_SHORT).show();
                        drainValveInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(htRodNutInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select H.T.Busing Rod&Nut", Toast.LENGTH_SHORT).show();
                        htRodNutInput.requestFocus();
                        return;
                    } else if (htRodNutInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select H.T.Busing Rod&Nut", Toast.LENGTH_SHORT).show();
                        htRodNutInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(ltRodNutInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select L.T.Busing Rod&Nut", Toast.LENGTH_SHORT).show();
                        ltRodNutInput.requestFocus();
                        return;
                    } else if (ltRodNutInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select L.T.Busing Rod&Nut", Toast.LENGTH_SHORT).show();
                        ltRodNutInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(oilLevelInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Oil Level Gauge", Toast.LENGTH_SHORT).show();
                        oilLevelInput.requestFocus();
                        return;
                    } else if (oilLevelInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Oil Level Gauge", Toast.LENGTH_SHORT).show();
                        oilLevelInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(tankConditionInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Condition Of Tank", Toast.LENGTH_SHORT).show();
                        tankConditionInput.requestFocus();
                        return;
                    } else if (tankConditionInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Condition Of Tank", Toast.LENGTH_SHORT).show();
                        tankConditionInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(explosionVentInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Explosion Vent Valve", Toast.LENGTH_SHORT).show();
                        explosionVentInput.requestFocus();
                        return;
                    } else if (explosionVentInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Explosion Vent Valve", Toast.LENGTH_SHORT).show();
                        explosionVentInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(breatherInput.getText().toString().trim())) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Breather", Toast.LENGTH_SHORT).show();
                        breatherInput.requestFocus();
                        return;
                    } else if (breatherInput.getText().toString().equals("--Select--")) {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Breather", Toast.LENGTH_SHORT).show();
                        breatherInput.requestFocus();
                        return;
                    }
                    else if (oilQuantityInput.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter valid OilQuantity", Toast.LENGTH_SHORT).show();
                        oilQuantityInput.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(oilTypeInput.getText().toString().trim())) {
                        oilTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select type of oil", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (oilTypeInput.getText().toString().equals("--Select--")) {
                        oilTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select type of oil", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(dtcTypeInput.getText().toString().trim())) {
                        dtcTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select type of dtc", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (dtcTypeInput.getText().toString().equals("--Select--")) {
                        dtcTypeInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select type of dtc", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(modemInput.getText().toString().trim())) {
                        modemInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Modem", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (modemInput.getText().toString().equals("--Select--")) {
                        modemInput.requestFocus();
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Modem", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    else if ((enhanceCapacityCheckBox.isChecked())&&(capacityDropdownInput.getText().toString().equals("")))
                    {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Enhance Capacity", Toast.LENGTH_SHORT).show();
                        oilQuantityInput.requestFocus();
                        return;
                    }

                    else if ((capacityDropdownInput.getText().toString()).equals(capacityInput.getText().toString()))
                    {
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Select different Enhance Capacity", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // From here on, each failure also makes commissionLayout visible before the
                    // toast is shown.
                    if (TextUtils.isEmpty(dtcCommissionDateInput.getText().toString().trim())) {
                        dtcCommissionDateInput.requestFocus();
                        commissionLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter Dtc Commission Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    {
                        if (TextUtils.isEmpty(dtrCommissionDateInput.getText().toString().trim())) {
                            dtrCommissionDateInput.requestFocus();
                            commissionLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter DtrCommission Date", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {
                            if (TextUtils.isEmpty(repairerInput.getText().toString().trim())) {
                                repairerInput.requestFocus();
                                commissionLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(Declare_Detail_Failure_Activity.this, "Please Select Repairer", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            else
                            {
                                if (TextUtils.isEmpty(customerMobileInput.getText().toString().trim())) {
                                    customerMobileInput.requestFocus();
                                    commissionLayout.setVisibility(View.VISIBLE);
                                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Please Enter customer Mobile Number", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else {
                                    // Only the length of the trimmed number is checked: nine
                                    // characters fail, while ten or more pass.
                                    if (customerMobileInput.getText().toString().trim().length() < 10) {
                                        customerMobileInput.requestFocus();
                                        commissionLayout.setVisibility(View.VISIBLE);
                                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Please Enter Valid customer Mobile Number", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    else
                                    {
                                        if (TextUtils.isEmpty(customerNameInput.getText().toString().trim())) {
                                            customerNameInput.requestFocus();
                                            commissionLayout.setVisibility(View.VISIBLE);
                                            Toast.makeText(Declare_Detail_Failure_Activity.this, "Please Enter customer Name", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        else
                                        {
                                            if (TextUtils.isEmpty(replacementInput.getText().toString().trim())) {
                                                replacementInput.requestFocus();
                                                commissionLayout.setVisibility(View.VISIBLE);
                                                Toast.makeText(Declare_Detail_Failure_Activity.this, "Please Select Alternate Replacement", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            else
                                            {
                                                if(TextUtils.isEmpty(usageInput.getText().toString().trim()))
                                                {
                                                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Load Type", Toast.LENGTH_SHORT).show();
                                                    usageInput.requestFocus();
                                                    return;
                                                }
                                                else  if(usageInput.getText().toString().equals("--Select--"))
                                                {
                                                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Load Type", Toast.LENGTH_SHORT).show();
                                                    usageInput.requestFocus();
                                                    return;
                                                }
                                                else
                                                {
                                                    // A silica gel value is required only when the
                                                    // breather text is exactly "Yes".
                                                    if (breatherInput.getText().toString().equals("Yes"))
                                                    {
                                                        if (TextUtils.isEmpty(silicaGelInput.getText().toString().trim()))
                                                        {
                                                            Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Silica Gel", Toast.LENGTH_SHORT).show();
                                                            silicaGelInput.requestFocus();
                                                            return;
                                                        }
                                                        else if(silicaGelInput.getText().toString().equals("--Select--"))
                                                        {
                                                            Toast.makeText(Declare_Detail_Failure_Activity.this, "Select Silica Gel", Toast.LENGTH_SHORT).show();
                                                            silicaGelInput.requestFocus();
                                                            return;
                                                        }
                                                        else
                                                        {
                                                            // When actionType is "M" and AppHelper.roleId is
                                                            // "1", a docket number of at least ten characters
                                                            // and a PGRS date are also required. actionType is
                                                            // static: onCreate sets "M" for modify-approve, and
                                                            // the top of this handler sets it for saves with
                                                            // AppModify equal to R.string.one.
                                                            if (AppHelper.actionType.equals("M") && AppHelper.roleId.equals("1")) {
                                                                if ((docketNumberInput.getText().toString()).trim().length() < 10) {
                                                                    docketNumberInput.requestFocus();
                                                                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter 10 Digit PGRSDocketNO", Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                if (AppHelper.actionType.equals("M") && AppHelper.roleId.equals("1")) {
                                                                    if (TextUtils.isEmpty(pgrsDateInput.getText().toString().trim())) {
                                                                        pgrsDateInput.requestFocus();
                                                                        Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter PGRS Docket  Date", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                }
                                                            }

                                                            // validateDates receives the raw field texts,
                                                            // including any trailing space left by the pickers.
                                                            validateDates(dtcCommissionDateInput.getText().toString(),dtrCommissionDateInput.getText().
                                                                    toString(),failureDateInput.getText().toString(),pgrsDateInput.getText().toString());
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if (AppHelper.actionType.equals("M") && AppHelper.roleId.equals("1")) {
                                                            if ((docketNumberInput.getText().toString()).trim().length() < 10) {
                                                                docketNumberInput.requestFocus();
                                                                Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter 10 Digit PGRSDocketNO", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            if (AppHelper.actionType.equals("M") && AppHelper.roleId.equals("1")) {
                                                                if (TextUtils.isEmpty(pgrsDateInput.getText().toString().trim())) {
                                                                    pgrsDateInput.requestFocus();
                                                                    Toast.makeText(Declare_Detail_Failure_Activity.this, "Enter PGRS Docket  Date", Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                        // The breather is not "Yes" on this branch, so
                                                        // silica gel is not required, and saveFailureDetails
                                                        // later sends silica status "0".
                                                        validateDates(dtcCommissionDateInput.getText().toString(),dtrCommissionDateInput.getText().
                                                                toString(),failureDateInput.getText().toString(),pgrsDateInput.getText().toString());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    ProgressHelper.showAlert(Declare_Detail_Failure_Activity.this, "Sorry,You are not authorized to access this page", "DTLMS");
                }
            }
        });
    }
    /**
     * Registers the enhance checkbox handler; calling it again replaces the handler. Ticking shows
     * both sections and swaps the arrow icons. It also removes the first entry equal to the
     * current capacity text from capacityList, the list the capacity adapter was built on.
     * Unticking hides the enhance section and clears the chosen capacity, while capacityList keeps
     * the removal.
     */
    public void setupEnhanceCheckBox() {
        enhanceCapacityCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (enhanceCapacityCheckBox.isChecked()) {
                    enhanceCapacityLayout.setVisibility(View.VISIBLE);
                    commissionLayout.setVisibility(View.VISIBLE);
                    upIcon.setVisibility(View.VISIBLE);
                    downIcon.setVisibility(View.GONE);
                    capacityList.remove(capacityInput.getText().toString());
                }
                else
                {
                    enhanceCapacityLayout.setVisibility(View.GONE);
                    capacityDropdownInput.setText("");
                }
            }
        });


    }

    /**
     * Loads a saved failure record by workOrderId and fills the whole form from it. A progress
     * indicator shows until the response or error arrives, and the body holds only sWO_WFO_ID.
     * org.json's getString returns the text "null" for a JSON null, which is why many values are
     * compared with "null" and shown as empty.
     */
    public void fetchFailureDetails()
    {
        ProgressHelper.showProgress(Declare_Detail_Failure_Activity.this);
        String url = AppHelper.serviceUrl + "GetFailureDetailsFromXML/";
        Map<String, String> failureDetailsParams = new HashMap<String, String>();
        failureDetailsParams.put("sWO_WFO_ID", workOrderId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,new JSONObject(failureDetailsParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // All values are read first. A missing key throws JSONException, which
                            // skips the rest of the fill and dismisses the progress indicator.
                            dtcCode = response.getString("sDTCCode");
                            dtcName = response.getString("sDTCName");
                            loadKw = response.getString("sLoadKW");
                            loadHp = response.getString("sLoadHP");
                            dtcCommissionDate = response.getString("sDtcCommissionDate");
                            dtrCommissionDate = response.getString("sDtrCommissionDate");
                            capacity = response.getString("sCapacity");
                            section = response.getString("sSection");
                            tcCode = response.getString("sTCCode");
                            makeName = response.getString("sMakeName");
                            dtrSerialNumber = response.getString("sDTrSerialNumber");
                            manufactureDate = response.getString("sManfDate");
                            lastRepairedBy = response.getString("sLastRepairedBy");
                            lastRepairedDate = response.getString("sLastRepairedDate");
                            failureDate = response.getString("sFailureDate");
                            // A "null" docketDate becomes empty here, and "0" is blanked later
                            // when the PGRS field is set, so both show an empty date.
                            docketDate = (response.getString("sdocketDate").equals("null")) ? "" : response.getString("sdocketDate");
                            reason = response.getString("sReason");
                            dtcId = response.getString("sDTCId");
                            officeCode = response.getString("sOfficeCode");
                            failureType = response.getString("sFailureType");
                            htBushing = response.getString("sHTBusing");
                            ltBushing = response.getString("sLTBusing");
                            htRodNutValue = response.getString("sHTBusingRod");
                            ltRodNutValue = response.getString("sLTBusingRod");
                            drainValveValue = response.getString("sDrainValue");
                            oilLevelValue = response.getString("sOilLevel");
                            // A zero oil quantity or DTC reading is shown as empty, so "0" from
                            // the server reads as not entered.
                            oilQuantity = (response.getString("sOilQty").equals("0")) ? "" : response.getString("sOilQty");
                            tankCondition = response.getString("sTankCondition");
                            explosionVentValue = response.getString("sExplosionVentValve");
                            breatherValue = response.getString("sBreather");
                            dtcReading = (response.getString("sDTCReading").equals("0")) ? "" : response.getString("sDTCReading");
                            enhancedCapacity = response.getString("sFailedEnahancedCapacity");
                            guarantySource = response.getString("sGuarantySource");
                            // The silica condition goes straight into its input. The other
                            // optional values are kept in fields and written further down.
                            silicaGelInput.setText((response.getString("sSilicaCondition").equals("null")) ? "" : response.getString("sSilicaCondition"));
                            repairer = (response.getString("sRepairer").equals("null")) ? "" : response.getString("sRepairer");
                            docketNumber = (response.getString("sdocketno").equals("null")) ? "" : response.getString("sdocketno");
                            customerName = (response.getString("sCustName").equals("null")) ? "" : response.getString("sCustName");
                            customerMobile = (response.getString("sCustNo").equals("null")) ? "" : (response.getString("sCustNo")).trim();
                            meggerValue = (response.getString("sMeggerValue").equals("null")) ? "" : response.getString("sMeggerValue");
                            purpose = (response.getString("sPurpose").equals("null")) ? "" : response.getString("sPurpose");
                            alternateReplaceType = (response.getString("sAlternateReplaceType").equals("null")) ? "" : response.getString("sAlternateReplaceType");
                            rating = (response.getString("sRating").equals("null")) ? "" : response.getString("sRating");
                            oilType = (response.getString("sOilType").equals("null")) ? "" : response.getString("sOilType");
                            dtcType = (response.getString("sDtcType").equals("null")) ? "" : response.getString("sDtcType");
                            modem = (response.getString("sModem").equals("null")) ? "" : response.getString("sModem");
                            // This block has its own catch. On the declaration path buttonLabel is
                            // null, and on the reject and view paths modifyFlag is null, so the
                            // equals calls throw NullPointerException. Catching it lets the fill
                            // below continue.
                            try {
                                // For the approve, reject and view labels, no stored enhanced
                                // capacity removes the enhance card. A stored one shows the
                                // section with the checkbox hidden, unless AppModify equals
                                // R.string.one; then the checkbox is shown ticked and its handler
                                // wired.
                                if (buttonLabel.equals(getResources().getString(R.string.reject)) || buttonLabel.equals(getResources().getString(R.string.approved)) || buttonLabel.equals(getResources().getString(R.string.view))) {
                                    if (enhancedCapacity.equals("") || enhancedCapacity.equals("null")) {
                                        enhanceCapacityCardView.setVisibility(View.GONE);
                                    } else {
                                        enhanceCapacityLayout.setVisibility(View.VISIBLE);
                                        enhanceCapacityCheckBox.setVisibility(View.GONE);
                                        if (modifyFlag.equals(getResources().getString(R.string.one))) {
                                            enhanceCapacityCheckBox.setVisibility(View.VISIBLE);
                                            enhanceCapacityCheckBox.setChecked(true);
                                            setupEnhanceCheckBox();
                                        }
                                    }
                                }


                                // For modify-approve, the checkbox state follows whether an
                                // enhanced capacity was stored; an empty one also hides the
                                // section.
                                if (buttonLabel.equals(getResources().getString(R.string.modify_approve))) {
                                    if (enhancedCapacity.equals("") || enhancedCapacity.equals("null")) {
                                        enhanceCapacityCheckBox.setChecked(false);
                                        enhanceCapacityLayout.setVisibility(View.GONE);
                                    } else {
                                        enhanceCapacityCheckBox.setChecked(true);
                                    }
                                }
                            } catch (NullPointerException e) {

                            }


                            // The picker listeners are attached here too, so inbox records get
                            // them. On a locked form, disableEditing has already turned these
                            // views off, so the listeners do not fire.
                            failureDatePickIcon.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            pgrsDatePickIcon.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showDialog(3);
                                }
                            });
                            failureDateInput.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showDialog(0);
                                }
                            });
                            pgrsDateInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(3);
                                }
                            });
                            // Today becomes the start date for pickers 1 to 3 again.
                            calendar = Calendar.getInstance();
                            selectedYear = calendar.get(Calendar.YEAR);
                            selectedMonth = calendar.get(Calendar.MONTH);
                            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                            //display data

                            dtcCodeInput.setText(dtcCode);
                            dtcNameInput.setText(dtcName);
                            loadKwInput.setText(loadKw);
                            loadHpInput.setText(loadHp);
                            dtcCommissionDateInput.setText(dtcCommissionDate);
                            dtrCommissionDateInput.setText(dtrCommissionDate);
                            capacityInput.setText(capacity);
                            sectionInput.setText(section);
                            transformerCodeInput.setText(tcCode);
                            transformerMakeInput.setText(makeName);
                            reasonInput.setText(reason);
                            dtcTypeInput.setText(dtcType);
                            oilTypeInput.setText(oilType);
                            modemInput.setText(modem);
                            dtrSerialNumberInput.setText(dtrSerialNumber);
                            manufactureDateInput.setText(manufactureDate);
                            lastRepairedByInput.setText(lastRepairedBy);
                            lastRepairedDateInput.setText(lastRepairedDate);
                            capacityDropdownInput.setText(enhancedCapacity);
                            failureTypeInput.setText(failureType);
                            if (failureDate.equals("null")) {
                                failureDateInput.setText("");
                            } else {
                                failureDateInput.setText(failureDate);
                            }
                            if (docketDate.equals("0")) {
                                pgrsDateInput.setText("");
                            } else {
                                pgrsDateInput.setText(docketDate);
                            }
                            if (lastRepairedBy.equals("null")) {
                                lastRepairedByInput.setText("");
                            } else {
                                lastRepairedByInput.setText(lastRepairedBy);

                            }
                            if (lastRepairedDate.equals("null")) {
                                lastRepairedDateInput.setText("");
                            } else {
                                lastRepairedDateInput.setText(lastRepairedDate);

                            }
                            if (loadHp.equals("null")) {
                                loadHpInput.setText("");
                            } else {
                                loadHpInput.setText(loadHp);

                            }
                            if (dtcName.equals("null")) {
                                dtcNameInput.setText("");
                            } else {
                                dtcNameInput.setText(dtcName);

                            }
                            if (loadKw.equals("null")) {
                                loadKwInput.setText("");
                            } else {
                                loadKwInput.setText(loadKw);

                            }
                            // With no stored DTC commission date, the field is emptied and tapping
                            // it opens picker 2.
                            if ((dtcCommissionDate).equals("null")) {
                                dtcCommissionDateInput.setText("");
                                dtcCommissionDateInput.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        showDialog(2);
                                    }
                                });
                            } else {
                                dtcCommissionDateInput.setText(dtcCommissionDate);
                            }
                            if ((dtrCommissionDate).equals("null")) {
                                dtrCommissionDateInput.setText("");
                            } else {
                                dtrCommissionDateInput.setText(dtrCommissionDate);
                            }
                            if ((capacity).equals("null")) {
                                capacityInput.setText("");
                            } else {
                                capacityInput.setText(capacity);
                            }
                            if ((section).equals("null")) {
                                sectionInput.setText("");
                            } else {
                                sectionInput.setText(section);
                            }
                            if ((tcCode).equals("null")) {
                                transformerCodeInput.setText("");
                            } else {
                                transformerCodeInput.setText(tcCode);
                            }
                            if ((makeName).equals("null")) {
                                transformerMakeInput.setText("");
                            } else {
                                transformerMakeInput.setText(makeName);
                            }
                            if ((dtrSerialNumber).equals("null")) {
                                dtrSerialNumberInput.setText("");
                            } else {
                                dtrSerialNumberInput.setText(dtrSerialNumber);
                            }
                            if ((manufactureDate).equals("null")) {
                                manufactureDateInput.setText("");
                            } else {
                                manufactureDateInput.setText(manufactureDate);
                            }

                            if ((oilQuantity).equals("null")) {
                                oilQuantityInput.setText("");
                            } else {
                                oilQuantityInput.setText(oilQuantity);
                            }
                            if ((dtcReading).equals("null")) {
                                dtcReadingInput.setText("");
                            } else {
                                dtcReadingInput.setText(dtcReading);
                            }

                            if (docketNumber.equals("")) {
                                docketNumberInput.setText("");
                            } else {
                                docketNumberInput.setText(docketNumber);
                            }
                            repairerInput.setText(repairer);
                            customerNameInput.setText(customerName);
                            customerMobileInput.setText(customerMobile);
                            meggerInput.setText(meggerValue);
                            usageInput.setText(purpose);
                            replacementInput.setText(alternateReplaceType);
                            ratingInput.setText(rating);
                            // Dropdown texts are derived from the stored codes before
                            // setupDropdowns rebuilds the adapters and listeners.
                            setDropDownValues();

                            setupDropdowns();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ProgressHelper.dismissProgress();
                        }
                        ProgressHelper.dismissProgress();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch dismisses the progress indicator and passes the error to
                // AppHelper.showVolleyError; the form keeps whatever it held.
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, Declare_Detail_Failure_Activity.this);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

        // The retry policy is applied after the request has already been queued.
        AppHelper.applyRetryPolicy(jsonObjectRequest);
    }
    /**
     * Converts the form into the SaveFailureDetails body and queues it. Display names for purpose
     * of usage, repairer, replacement type, oil type, failure type and DTC type are looked up as
     * ids, in that order. The first empty result shows a finishing alert asking for a master-data
     * sync, and nothing is sent. Inbox records add the workflow ids and also require a comment.
     */
    public void saveFailureDetails() {
        String dtcCode = dtcCodeInput.getText().toString().trim();
        String failureTypeName = failureTypeInput.getText().toString().trim();

        String purposeOfUsage = AppHelper.getMasterDataId(this, usageInput.getText().toString().trim());
        if (purposeOfUsage.equals("")) {

            ProgressHelper.showFinishAlert(this, "These Data Missing (PurposeOfUsage),Please Sync Master Data", "DTLMS");
            return;
        } else {
            String repairer = AppHelper.resolveRepairerValue(this, repairerInput.getText().toString().trim(), "");
            if (repairer.equals("")) {
                ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "These Data Missing (RepairerName),Please Sync Master Data", "DTLMS");
                return;
            } else {
                String alternateReplacementType = AppHelper.getMasterDataId(Declare_Detail_Failure_Activity.this, replacementInput.getText().toString().trim());
                if (alternateReplacementType.equals("")) {
                    ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "These Data Missing (ReplacementType),Please Sync Master Data", "DTLMS");
                    return;

                } else {
                    String typeOfOil = AppHelper.getMasterDataId(Declare_Detail_Failure_Activity.this, oilTypeInput.getText().toString().trim());
                    if (typeOfOil.equals("")) {
                        ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "These Data Missing (TypeOfOil),Please Sync Master Data", "DTLMS");
                        return;
                    } else {

                        String failureTypeId = AppHelper.getMasterDataId(Declare_Detail_Failure_Activity.this, failureTypeName);
                        if (failureTypeId.equals("")) {
                            ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "These Data Missing (FailureType),Please Sync Master Data", "DTLMS");
                            return;
                        } else {
                            String typeOfDTC = AppHelper.getMasterDataId(Declare_Detail_Failure_Activity.this, dtcTypeInput.getText().toString().trim());
                            if (typeOfDTC.equals("")) {
                                ProgressHelper.showFinishAlert(Declare_Detail_Failure_Activity.this, "These Data Missing (TypeOfDTC),Please Sync Master Data", "DTLMS");
                                return;
                            } else {
                                try {
                                    String failureDate = failureDateInput.getText().toString().trim();
                                    String pgrsDate = pgrsDateInput.getText().toString().trim();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    // The PGRS date may equal the failure date but may not come
                                    // before it. An empty or unparsable date makes parse throw;
                                    // the exception is ignored and the save continues, with an
                                    // empty PGRS date sent as "0".
                                    if (dateFormat.parse(failureDate).after(dateFormat.parse(pgrsDate))) {
                                        Toast.makeText(this, "Select PGRS Date after Failure Date", Toast.LENGTH_SHORT).show();
                                        pgrsDateInput.requestFocus();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }

                                String reason = reasonInput.getText().toString().trim();
                                // An empty silica choice is looked up as "0". When the breather is
                                // not "Yes", the result is overwritten with "0" anyway.
                                String silicaStatus = (silicaGelInput.getText().toString().trim().equals("")) ? "0" : silicaGelInput.getText().toString().trim();
                                silicaStatus = AppHelper.getMasterDataId(Declare_Detail_Failure_Activity.this, silicaStatus);
                                String failureDate = failureDateInput.getText().toString().trim();
                                String docketDate = pgrsDateInput.getText().toString().trim().equals("") ? "0" : pgrsDateInput.getText().toString().trim();
                                String dtcReading = dtcReadingInput.getText().toString().trim().equals("") ? "0" : dtcReadingInput.getText().toString().trim();
                                String htBushingCode = htBushingInput.getText().toString().trim();
                                String ltBushingCode = ltBushingInput.getText().toString().trim();
                                String htRodNutCode = htRodNutInput.getText().toString().trim();
                                String ltRodNutCode = ltRodNutInput.getText().toString().trim();
                                String drainValveCode = drainValveInput.getText().toString().trim();
                                String modem = modemInput.getText().toString().trim();
                                String oilLevelGauge = oilLevelInput.getText().toString().trim();
                                String oilQuantity = oilQuantityInput.getText().toString().trim().equals("") ? "0" : oilQuantityInput.getText().toString().trim();
                                String tankCondition = tankConditionInput.getText().toString().trim();
                                String explodeVentValve = explosionVentInput.getText().toString().trim();
                                String breather = breatherInput.getText().toString().trim();
                                String deviceId = AppHelper.getDeviceId(this);
                                // Condition texts become codes: "Good" or "Yes" gives "1", and
                                // anything else gives "2". For example, a rod-and-nut value of
                                // "Worn Out" is sent as "2".
                                htBushingCode = (htBushingCode.equals("Good")) ? "1" : "2";
                                ltBushingCode = (ltBushingCode.equals("Good")) ? "1" : "2";
                                htRodNutCode = (htRodNutCode.equals("Good")) ? "1" : "2";
                                ltRodNutCode = (ltRodNutCode.equals("Good")) ? "1" : "2";
                                drainValveCode = (drainValveCode.equals("Yes")) ? "1" : "2";
                                oilLevelGauge = (oilLevelGauge.equals("Yes")) ? "1" : "2";
                                modem = (modem.equals("Yes")) ? "1" : "2";
                                tankCondition = (tankCondition.equals("Good")) ? "1" : "2";
                                explodeVentValve = (explodeVentValve.equals("Yes")) ? "1" : "2";
                                if (breather.equals("Yes")) {
                                    breather = "1";
                                } else {
                                    silicaStatus = "0";
                                    breather = "2";
                                }
                                // sFailureStatusFlag is "1" by default and "4" when an enhanced
                                // capacity other than empty or "null" is chosen.
                                String failureStatusFlag = "1";

                                if(!(capacityDropdownInput.getText().toString().trim().equals("") || capacityDropdownInput.getText().toString().trim().equals("null"))) {
                                    failureStatusFlag = "4";
                                }
                                String url = AppHelper.serviceUrl + "SaveFailureDetails/";
                                Map<String, String> params = new HashMap<String, String>();
                                // sFailureId is always empty and sFormName is fixed to
                                // FailureEntry. sActionType carries AppHelper.actionType, and
                                // sCrby carries the user id from preferences.
                                params.put("sFailureId", "");
                                params.put("sDtcCode", dtcCode);
                                params.put("sDtcId", dtcId);
                                params.put("sDtcTcCode", tcCode);
                                params.put("sCrby", AppHelper.userId);
                                params.put("sFailureDate", failureDate);
                                params.put("sFailureReasure", reason);
                                params.put("sDtcReadings", dtcReading);
                                params.put("sOfficeCode", AppHelper.officeCode);
                                params.put("sDeviceId", deviceId);
                                params.put("sFailureType", failureTypeId);
                                params.put("sHTBusing", htBushingCode);
                                params.put("sLTBusing", ltBushingCode);
                                params.put("sHTBusingRod", htRodNutCode);
                                params.put("sLTBusingRod", ltRodNutCode);
                                params.put("sDrainValue", drainValveCode);
                                params.put("sOilLevel", oilLevelGauge);
                                params.put("sOilQty", oilQuantity);
                                params.put("sTankCondition", tankCondition);
                                params.put("sExplosionVentValve", explodeVentValve);
                                params.put("sBreather", breather);
                                params.put("sFailedEnahancedCapacity", capacityDropdownInput.getText().toString().trim());
                                params.put("sFailureStatusFlag", failureStatusFlag);
                                params.put("sdocketDate", docketDate);
                                params.put("sActionType", AppHelper.actionType);
                                params.put("sFormName", "FailureEntry");
                                params.put("sGuarantySource", guarantySource);
                                params.put("sDtcCommissionDate", dtcCommissionDateInput.getText().toString().trim());
                                params.put("sDtrCommissionDate", dtrCommissionDateInput.getText().toString().trim());
                                params.put("sRepairer", repairer);
                                // Empty optional texts are sent as empty strings, except the
                                // customer number, which becomes "0".
                                params.put("sdocketno", docketNumberInput.getText().toString().trim().equals("") ? "" : docketNumberInput.getText().toString().trim());
                                params.put("sCustName", customerNameInput.getText().toString().trim().equals("") ? "" : customerNameInput.getText().toString().trim());
                                params.put("sCustNo", customerMobileInput.getText().toString().trim().equals("") ? "0" : customerMobileInput.getText().toString().trim());
                                params.put("sMeggerValue", meggerInput.getText().toString().trim().equals("") ? "" : meggerInput.getText().toString().trim());
                                params.put("sPurpose", purposeOfUsage);
                                params.put("sAlternateReplaceType", alternateReplacementType);
                                params.put("sOilType", typeOfOil);
                                params.put("sDtcType", typeOfDTC);
                                params.put("sModem", modem);
                                params.put("sSilicaCondition", silicaStatus);
                                JsonObjectRequest jsObjRequest;

                                // Inbox records also carry the workflow identifiers, the comment
                                // and the reject-approve reference. That reference is
                                // rejectApproveRef, or "0" when it is empty. The office code sent is
                                // the one returned by the fetch.
                                if (pageKey.equals("Inbox")) {
                                    params.put("sWoObjectId", inboxItem.woId);
                                    params.put("sWO_WFO_ID", inboxItem.woWfoId);
                                    params.put("sApproveComments", commentInput.getText().toString());
                                    params.put("sRejectApproveRef", AppHelper.rejectApproveRef.equals("") ? "0" : AppHelper.rejectApproveRef);
                                    params.put("sRefOfficeCode", officeCode);
                                    params.put("sWOA_ID", inboxItem.woaId);

                                    // The comment check comes after the body is built but before
                                    // the button is disabled, so a missing comment leaves the
                                    // button usable.
                                    if (commentInput.getText().toString().trim().equals("")) {
                                        Toast.makeText(Declare_Detail_Failure_Activity.this, " Enter comment", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // The button and its layout are disabled before the request is
                                    // queued; neither callback turns them back on.
                                    updateButton.setEnabled(false);
                                    updateButton.setClickable(false);
                                    updateButton.setTextColor(getResources().getColor(R.color.dul_blue));
                                    updateLayout.setEnabled(false);
                                    updateLayout.setBackgroundResource(R.drawable.hide_blue);

                                    jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        // Status "-1" shows the server message as an alert.
                                                        // Any other status shows it as a toast and stores
                                                        // FailureIdForEstimation in
                                                        // AppHelper.failureIdForEstimation.
                                                        AppHelper.responseMessage = response.getString("Message").trim();
                                                        AppHelper.responseStatus = response.getString("Status");
                                                        if (AppHelper.responseStatus.equals("-1")) {
                                                            ProgressHelper.showAlert(Declare_Detail_Failure_Activity.this, AppHelper.responseMessage, "DTLMS");
                                                        } else {
                                                            message = response.getString("Message").trim();
                                                            AppHelper.failureIdForEstimation = response.getString("FailureIdForEstimation");

                                                            Toast.makeText(Declare_Detail_Failure_Activity.this, message, Toast.LENGTH_SHORT).show();
                                                            if (message.equals("Modified and Approved Successfully")) {
                                                                if (updateButton.getText().equals(getResources().getString(R.string.modify_approve))) {

                                                                }

                                                            }
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppHelper.showVolleyError(error, Declare_Detail_Failure_Activity.this);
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
                                } else {
                                    // Declaration path: the same body without workflow fields, and
                                    // no comment is required.
                                    updateButton.setEnabled(false);
                                    updateButton.setClickable(false);
                                    updateButton.setTextColor(getResources().getColor(R.color.dul_blue));
                                    updateLayout.setEnabled(false);
                                    updateLayout.setBackgroundResource(R.drawable.hide_blue);
                                    jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        AppHelper.responseMessage = response.getString("Message").trim();
                                                        AppHelper.responseStatus = response.getString("Status");
                                                        // Same status rule as the inbox branch, but nothing
                                                        // is stored in failureIdForEstimation.
                                                        if (AppHelper.responseStatus.equals("-1")) {
                                                            ProgressHelper.showAlert(Declare_Detail_Failure_Activity.this, AppHelper.responseMessage, "DTLMS");
                                                        } else {
                                                            message = response.getString("Message").trim();

                                                            Toast.makeText(Declare_Detail_Failure_Activity.this, message, Toast.LENGTH_SHORT).show();
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppHelper.showVolleyError(error, Declare_Detail_Failure_Activity.this);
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
                                }
                                // Both branches share the retry policy and the queue call.
                                AppHelper.applyRetryPolicy(jsObjRequest);
                                AppController.getInstance().addToRequestQueue(jsObjRequest);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Sends an approve or reject decision for the inbox item to ApproveRejectActionPost, with the
     * comment and actionType as sActionType ("A" or "R" from onCreate). inboxItem is assigned
     * only on the inbox path of onCreate, which is also where the approve and reject labels come
     * from. A blank comment stops it before anything is disabled.
     */
    public void submitApprovalAction() {
        if (commentInput.getText().toString().trim().equals("")) {
            Toast.makeText(Declare_Detail_Failure_Activity.this, " Enter comment", Toast.LENGTH_SHORT).show();
            return;
        } else {
            updateButton.setEnabled(false);
            updateButton.setClickable(false);
            updateButton.setTextColor(getResources().getColor(R.color.dul_blue));
            updateLayout.setEnabled(false);
            updateLayout.setBackgroundResource(R.drawable.hide_blue);

            String url = AppHelper.serviceUrl + "ApproveRejectActionPost/";

            Map<String, String> params = new HashMap<String, String>();
            // sWOId takes the item's woId; saveFailureDetails sends the same value under
            // sWoObjectId.
            params.put("sWOId", inboxItem.woId);
            params.put("sCrby", AppHelper.userId);
            params.put("sOfficeCode", AppHelper.officeCode);
            params.put("sApproveComments", commentInput.getText().toString());
            params.put("sActionType", AppHelper.actionType);
            params.put("sWO_WFO_ID", inboxItem.woWfoId);
            params.put("sWOA_ID", inboxItem.woaId);
            params.put("sDeviceId", AppHelper.getDeviceId(Declare_Detail_Failure_Activity.this));

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // The reply's message is shown as a toast, and
                                // FailureIdForEstimation is kept in AppHelper.failureIdForEstimation.
                                // Unlike saveFailureDetails, there is no Status check here.
                                String responseMessage = response.getString("Message").trim();
                                AppHelper.failureIdForEstimation = response.getString("FailureIdForEstimation");

                                Toast.makeText(Declare_Detail_Failure_Activity.this, responseMessage, Toast.LENGTH_SHORT).show();
                                if (responseMessage.equals("Approved Successfully")) {
                                    if (updateButton.getText().equals(getResources().getString(R.string.approved))) {

                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppHelper.showVolleyError(error, Declare_Detail_Failure_Activity.this);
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

            // As in saveFailureDetails, the retry policy is applied before the request is queued.
            AppHelper.applyRetryPolicy(jsObjRequest);

            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }



    /**
     * Turns the stored codes into dropdown texts: "1" gives Good or Yes, and any other value gives
     * Bad or No. The three groups sit in separate try blocks, so a null value stops only its own
     * group. The lines after it in that group stay as they were, while the other groups are still
     * filled.
     */
    public void setDropDownValues() {
        try {
            htBushingInput.setText((htBushing.equals("1")) ? getResources().getString(R.string.Good) : getResources().getString(R.string.Bad));
            ltBushingInput.setText((ltBushing.equals("1")) ? getResources().getString(R.string.Good) : getResources().getString(R.string.Bad));
            drainValveInput.setText((drainValveValue.equals("1")) ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));

        } catch (NullPointerException e) {
            Log.e("NullPointerException", "I got an error", e);
        }
        try {
            htRodNutInput.setText((htRodNutValue.equals("1")) ? getResources().getString(R.string.Good) : getResources().getString(R.string.Bad));
            ltRodNutInput.setText((ltRodNutValue.equals("1")) ? getResources().getString(R.string.Good) : getResources().getString(R.string.Bad));
            oilLevelInput.setText((oilLevelValue.equals("1")) ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "I got an error1", e);
        }


        try {
            tankConditionInput.setText((tankCondition.equals("1")) ? getResources().getString(R.string.Good) : getResources().getString(R.string.Bad));
            explosionVentInput.setText((explosionVentValue.equals("1")) ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));
            // The breather value also decides whether the silica gel section is visible.
            if (breatherValue.equals("1")) {
                breatherInput.setText(getResources().getString(R.string.yes));
                silicaGelLayout.setVisibility(View.VISIBLE);
            } else {
                breatherInput.setText(getResources().getString(R.string.no));
                silicaGelLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "I got an error2", e);
        }
    }




    /**
     * Turns off the inputs a user could change in the failure form, plus the date picker icons,
     * and sets their text to the dul_black colour. Inputs not listed here, such as commentInput,
     * stay enabled, so a comment can still be typed on a locked approve or reject form.
     */
    public void disableEditing() {

        htBushingInput.setEnabled(false);
        ltBushingInput.setEnabled(false);
        drainValveInput.setEnabled(false);
        htRodNutInput.setEnabled(false);
        ltRodNutInput.setEnabled(false);
        oilLevelInput.setEnabled(false);
        explosionVentInput.setEnabled(false);
        breatherInput.setEnabled(false);


        oilQuantityInput.setEnabled(false);
        tankConditionInput.setEnabled(false);
        lastRepairedDateInput.setEnabled(false);


        reasonInput.setEnabled(false);

        dtcReadingInput.setEnabled(false);

        failureDatePickIcon.setEnabled(false);
        pgrsDatePickIcon.setEnabled(false);
        capacityDropdownInput.setEnabled(false);
        failureDateInput.setEnabled(false);
        pgrsDateInput.setEnabled(false);
        silicaGelInput.setEnabled(false);
        dtcTypeInput.setEnabled(false);
        oilTypeInput.setEnabled(false);
        modemInput.setEnabled(false);
        meggerInput.setEnabled(false);
        customerMobileInput.setEnabled(false);
        customerNameInput.setEnabled(false);
        repairerInput.setEnabled(false);
        docketNumberInput.setEnabled(false);
        usageInput.setEnabled(false);
        replacementInput.setEnabled(false);
        failureTypeInput.setEnabled(false);
        failureTypeInput.setTextColor(getResources().getColor(R.color.dul_black));
        htBushingInput.setTextColor(getResources().getColor(R.color.dul_black));
        ltBushingInput.setTextColor(getResources().getColor(R.color.dul_black));
        drainValveInput.setTextColor(getResources().getColor(R.color.dul_black));
        htRodNutInput.setTextColor(getResources().getColor(R.color.dul_black));
        ltRodNutInput.setTextColor(getResources().getColor(R.color.dul_black));
        oilLevelInput.setTextColor(getResources().getColor(R.color.dul_black));
        explosionVentInput.setTextColor(getResources().getColor(R.color.dul_black));
        breatherInput.setTextColor(getResources().getColor(R.color.dul_black));
        oilQuantityInput.setTextColor(getResources().getColor(R.color.dul_black));
        tankConditionInput.setTextColor(getResources().getColor(R.color.dul_black));
        lastRepairedDateInput.setTextColor(getResources().getColor(R.color.dul_black));
        reasonInput.setTextColor(getResources().getColor(R.color.dul_black));
        dtcReadingInput.setTextColor(getResources().getColor(R.color.dul_black));
        meggerInput.setTextColor(getResources().getColor(R.color.dul_black));
        customerMobileInput.setTextColor(getResources().getColor(R.color.dul_black));
        customerNameInput.setTextColor(getResources().getColor(R.color.dul_black));
        repairerInput.setTextColor(getResources().getColor(R.color.dul_black));
        docketNumberInput.setTextColor(getResources().getColor(R.color.dul_black));
        usageInput.setTextColor(getResources().getColor(R.color.dul_black));
        silicaGelInput.setTextColor(getResources().getColor(R.color.dul_black));
        replacementInput.setTextColor(getResources().getColor(R.color.dul_black));
        modemInput.setTextColor(getResources().getColor(R.color.dul_black));
    }

    /**
     * Expands or collapses commissionLayout on each tap of transformButtonLayout and swaps the
     * arrow icons to match, using isTransformerVisible as the state.
     */
    public void setupToggleClick() {
        transformButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: starting from true, the first tap shows the section with the up arrow
                // and sets false. The second tap hides it, shows the down arrow and sets true.
                if (isTransformerVisible) {
                    isTransformerVisible = false;
                    commissionLayout.setVisibility(View.VISIBLE);
                    upIcon.setVisibility(View.VISIBLE);
                    downIcon.setVisibility(View.GONE);
                } else {
                    if (isTransformerVisible) {
                        return;
                    } else {
                        isTransformerVisible = true;
                        commissionLayout.setVisibility(View.GONE);
                        downIcon.setVisibility(View.VISIBLE);
                        upIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
