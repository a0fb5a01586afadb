/*
 * Screen for looking up allotments by dispatch number and viewing their lines. On creation it
 * reads the office code from preferences and requests the dispatch numbers for a dropdown. Load
 * asks for the allotment numbers of the chosen dispatch. Search asks for that allotment's details,
 * fills the header fields, refills the shared allotment list shown by InwardAllotmentAdapter and
 * rewrites the local TBLALLOTEMENTDETAILS table. A caller can set either static launch flag and
 * pass numbers as extras so details load right away. Every request goes through the app's Volley
 * queue, and its response updates this screen's views in the callback.
 */
package com.torsarel.dtlms.activity.Inward_View;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ErrorLogger;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DbAdapter;

import model.AllotmentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InwardViewActivity extends AppCompatActivity {
    private RecyclerView allotmentRecycler;
    /**
     * Static so the same adapter can be reached from outside this activity; it is created anew in
     * each onCreate.
     */
    public static RecyclerView.Adapter inwardAdapter;

    /**
     * Static list that the adapter displays by reference; it outlives a single activity instance,
     * so onCreate clears it.
     */
    public static List<AllotmentItem> allotmentItems = new ArrayList<>();
    AutoCompleteTextView dispatchNoInput,allotmentNoInput;
    TextView qtyOrderedView, purchaseDateView, supplierNameView;
    LinearLayout detailsLayoutOne, detailsLayoutTwo,detailsLayoutThree;
    Button loadButton, searchButton;
    /**
     * Hold the "Status" and "Message" of the most recent response from any of the three requests.
     */
    String status, message;
    ArrayAdapter<String> allotmentNumberAdapter,dispatchNumberAdapter;
    /**
     * Backing lists for the two dropdowns; the adapters read them by reference, so they are
     * changed in place.
     */
    private ArrayList<String> allotmentNumbers = new ArrayList<>();
    private ArrayList<String> dispatchNumbers = new ArrayList<>();
    Toolbar toolbar;
    Intent intent;

    /**
     * Launch flags set before this activity starts; each is read once in onCreate, then reset so a
     * later plain launch starts empty. The two flags read different extra keys.
     */
    public static boolean launchedFromDinoIntent = false;
    public static boolean launchedFromDiNoIntent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inward_view);
        // Any exception during setup is logged and the remaining setup steps are skipped.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Allotment Details");

            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));


            setSupportActionBar(toolbar);

            // Enable the Toolbar Up button support
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            dispatchNoInput = (AutoCompleteTextView) findViewById(R.id.etDispatch_No);
            allotmentNoInput = (AutoCompleteTextView) findViewById(R.id.etAllotment_No);


            qtyOrderedView = (TextView) findViewById(R.id.txtQty_Ordered);
            purchaseDateView = (TextView) findViewById(R.id.txtPurchase_Date);
            supplierNameView = (TextView) findViewById(R.id.txtSupplier_Name);


            detailsLayoutOne = (LinearLayout) findViewById(R.id.linear1);
            detailsLayoutTwo = (LinearLayout) findViewById(R.id.linear2);
            detailsLayoutThree = (LinearLayout) findViewById(R.id.linear3);
            // The detail sections stay hidden until an allotment's details are asked for.
            detailsLayoutOne.setVisibility(View.GONE);
            detailsLayoutTwo.setVisibility(View.GONE);
            detailsLayoutThree.setVisibility(View.GONE);
            loadButton = (Button) findViewById(R.id.btnLoad);
            searchButton = (Button) findViewById(R.id.btnSearch);


            // Clears results left by an earlier instance, since the item list is static.
            allotmentItems.clear();
            allotmentNumbers.clear();
            dispatchNumbers.clear();

            intent = getIntent();
            // Fills both inputs from the "DINO"/"ATNO" extras and requests details at once. The
            // request only queues here. Its response runs on the main thread after onCreate
            // returns, and by then the adapter below exists.
            if (launchedFromDinoIntent) {
                String dispatchNo = intent.getStringExtra("DINO");
                String allotmentNo = intent.getStringExtra("ATNO");

                dispatchNoInput.setText(dispatchNo);
                allotmentNoInput.setText(allotmentNo);

                launchedFromDinoIntent = false;
                detailsLayoutOne.setVisibility(View.VISIBLE);
                detailsLayoutTwo.setVisibility(View.VISIBLE);
                detailsLayoutThree.setVisibility(View.VISIBLE);
                allotmentItems.clear();
                loadInwardDetails();
            }

            // Same preset path as above, reading the "DI_NO"/"AT_NO" extras instead.
            if (launchedFromDiNoIntent) {
                String dispatchNo = intent.getStringExtra("DI_NO");
                String allotmentNo = intent.getStringExtra("AT_NO");

                dispatchNoInput.setText(dispatchNo);
                allotmentNoInput.setText(allotmentNo);

                launchedFromDiNoIntent = false;
                detailsLayoutOne.setVisibility(View.VISIBLE);
                detailsLayoutTwo.setVisibility(View.VISIBLE);
                detailsLayoutThree.setVisibility(View.VISIBLE);
                allotmentItems.clear();
                loadInwardDetails();
            }

            // Takes the stored office code, or keeps the current AppHelper value when none is
            // stored, passes it through AppHelper.decrypt and saves the result back to
            // AppHelper.officeCode for every request on this screen.
            SharedPreferences sharedPreferences = getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeCode = sharedPreferences.getString("OfficeCode", AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
            // Runs before the dispatch adapter is created a few lines below; the response arrives
            // later and fills the list that adapter is given.
            loadDispatchNumbers(AppHelper.officeCode);
            allotmentNoInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Opens the list on any touch; returning true consumes the event, so the field
                    // acts as a picker rather than a text entry.
                    allotmentNoInput.showDropDown();

                    return true;
                }
            });


            // TYPE_NULL keeps the soft keyboard from opening, so a value comes only from the
            // dropdown or from code.
            dispatchNoInput.setInputType(InputType.TYPE_NULL);
            // Backed by dispatchNumbers, which loadDispatchNumbers fills before calling
            // notifyDataSetChanged on this adapter.
            dispatchNumberAdapter = new ArrayAdapter<>(InwardViewActivity.this, android.R.layout.simple_list_item_1, dispatchNumbers);
            dispatchNoInput.setAdapter(dispatchNumberAdapter);
            dispatchNoInput.setThreshold(0);
            dispatchNoInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dispatchNoInput.showDropDown();

                    return true;
                }
            });

            allotmentRecycler = (RecyclerView) findViewById(R.id.Allotment_recyclerview);

            inwardAdapter = new InwardAllotmentAdapter(allotmentItems, InwardViewActivity.this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            allotmentRecycler.setLayoutManager(mLayoutManager);
            allotmentRecycler.setItemAnimator(new DefaultItemAnimator());
            allotmentRecycler.setAdapter(inwardAdapter);

            loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dispatch number is treated as missing when its trimmed text is empty,
                    // exactly "null", or "Select" in any letter case.
                    if (dispatchNoInput.getText().toString().trim().equals("null") || (dispatchNoInput.getText().toString().trim().equalsIgnoreCase("Select")) || (dispatchNoInput.getText().toString().trim().equals(""))) {


                        Toast.makeText(InwardViewActivity.this, "Please Select Dispatch Number", Toast.LENGTH_SHORT).show();
                        dispatchNoInput.requestFocus();
                    } else {
                        // The allotment list for the new dispatch is requested, and meanwhile the
                        // old allotment choice, the detail sections and the item list are cleared
                        // so nothing from the previous dispatch stays on screen.
                        loadAllotmentNumbers(AppHelper.officeCode);
                        allotmentNoInput.getText().clear();

                        detailsLayoutOne.setVisibility(View.GONE);
                        detailsLayoutTwo.setVisibility(View.GONE);
                        detailsLayoutThree.setVisibility(View.GONE);
                        allotmentItems.clear();
                        inwardAdapter.notifyDataSetChanged();
                    }

                }
            });

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dispatchNoInput.getText().toString().trim().equals("null") || (dispatchNoInput.getText().toString().trim().equalsIgnoreCase("Select")) || (dispatchNoInput.getText().toString().trim().equals(""))) {


                        Toast.makeText(InwardViewActivity.this, "Please Select Dispatch Number", Toast.LENGTH_SHORT).show();
                    } else {
                        // Search needs both fields, checked with the same three empty-like values
                        // as the dispatch field.
                        if (allotmentNoInput.getText().toString().trim().equals("null") || (allotmentNoInput.getText().toString().trim().equalsIgnoreCase("Select")) || (allotmentNoInput.getText().toString().trim().equals(""))) {


                            Toast.makeText(InwardViewActivity.this, "Please Select Allotment Number", Toast.LENGTH_SHORT).show();
                        } else {

                            // loadInwardDetails only appends to the list, so the list is emptied
                            // first; otherwise lines from the last search would remain.
                            allotmentItems.clear();
                            inwardAdapter.notifyDataSetChanged();

                            loadInwardDetails();


                        }
                    }


                }
            });


        } catch (Exception e) {
            ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","onCreate",e);
        }
    }


    /**
     * Fetches the allotment numbers for the chosen dispatch number. On status "1" with entries,
     * the list is replaced and a new adapter is attached. Any other status empties the list and
     * hides the details. An empty list empties the entries and shows a toast.
     */
    private void loadAllotmentNumbers(String strOfficeCode) {
        // Shown here and hidden on each response path, including the error listener.
        ProgressHelper.show(InwardViewActivity.this);

        // Spaces in the address are replaced with %20 before the request is built.
        String url = (AppHelper.serviceUrl + "LoadAllotmentNumbers/").replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        // The dispatch number is read from the field when the request is built, not when the
        // response arrives.
        params.put("sDispatchNumber", dispatchNoInput.getText().toString());
        params.put("sOfficeCode", strOfficeCode);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            message = response.getString("Message");

                            status = response.getString("Status");
                            // Hidden before the list is parsed, so the progress indicator is gone
                            // whether the list turns out empty or full.
                            ProgressHelper.hide();
                            if (status.equals("1")) {
                                JSONArray lstAllotmentNumbers = response.getJSONArray("lstALT");

                                if (lstAllotmentNumbers.length() == 0) {
                                    // An empty result leaves no choices of the earlier dispatch.
                                    allotmentNumbers.clear();
                                    allotmentNoInput.setAdapter(allotmentNumberAdapter = new ArrayAdapter<>(InwardViewActivity.this, android.R.layout.simple_list_item_1, allotmentNumbers));
                                    Toast.makeText(InwardViewActivity.this, "No data available", Toast.LENGTH_SHORT).show();
                                } else {

                                    // Cleared before refilling so a second Load does not add the
                                    // new numbers to the old ones.
                                    allotmentNumbers.clear();
                                    for (int i = 0; i < lstAllotmentNumbers.length(); i++) {
                                        JSONObject object = lstAllotmentNumbers.getJSONObject(i);

                                        // The array's key is "lstALT", and each entry's number is
                                        // under "sAllotementNumber", spelled as the server sends
                                        // it.
                                        allotmentNumbers.add(object.getString("sAllotementNumber"));
                                    }

                                    // A fresh ArrayAdapter is attached over the refilled list, and
                                    // the field is set to picker mode again.
                                    allotmentNoInput.setInputType(InputType.TYPE_NULL);
                                    allotmentNumberAdapter = new ArrayAdapter<>(InwardViewActivity.this, android.R.layout.simple_list_item_1, allotmentNumbers);
                                    allotmentNoInput.setAdapter(allotmentNumberAdapter);
                                    allotmentNoInput.setThreshold(0);
                                }

                            } else {
                                // Any status other than "1" empties the allotment choices, clears
                                // the field, hides the details and empties the item list, then
                                // shows the server's message.
                                ProgressHelper.hide();
                                allotmentNumbers.clear();

                                allotmentNoInput.setInputType(InputType.TYPE_NULL);
                                allotmentNumberAdapter = new ArrayAdapter<>(InwardViewActivity.this, android.R.layout.simple_list_item_1, allotmentNumbers);
                                allotmentNoInput.setAdapter(allotmentNumberAdapter);
                                allotmentNoInput.setThreshold(0);

                                allotmentNoInput.getText().clear();
                                detailsLayoutOne.setVisibility(View.GONE);
                                detailsLayoutTwo.setVisibility(View.GONE);
                                detailsLayoutThree.setVisibility(View.GONE);
                                allotmentItems.clear();
                                inwardAdapter.notifyDataSetChanged();
                                ProgressHelper.showMessage(InwardViewActivity.this,message,"DTLMS");
                            }

                        } catch (final JSONException e) {
                            // A missing key or a wrong type in the response ends up here and is
                            // only logged.
                            ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getAllotmentNumber",e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error hides the progress indicator and shows the error text
                // in a message dialog.
                ProgressHelper.hide();
                ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getAllotmentNumber",error);
                ProgressHelper.showMessage(InwardViewActivity.this, error.toString(), "DTLMS");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Sends JSON content type and the device's default HTTP agent string as the user
                // agent.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));

                return headers;
            }

        };
        // Adding request to request queue
        AppHelper.applyNoRetryPolicy(jsonObjReq);
        // Queued on the app-wide request queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    private void loadDispatchNumbers(String strOfficeCode) {
        // Without a network, a snackbar is shown and no request or progress indicator is started.
        if (!AppHelper.isNetworkAvailable(this)) {

            AppHelper.showSnackbar(this, AppHelper.noInternetMessage);
            return;
        }
        ProgressHelper.show(InwardViewActivity.this);
        // Same address form as the other requests, with the "LoadDispatchNumbers/" path added.
        String url = (AppHelper.serviceUrl + "LoadDispatchNumbers/").replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", strOfficeCode);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            message = response.getString("Message");
                            status = response.getString("Status");

                            // Only status "1" is read as success; its "lstDI" array gives the
                            // dispatch numbers.
                            if (status.equals("1")) {
                                JSONArray lstDispatchNumbers = response.getJSONArray("lstDI");
                                if (lstDispatchNumbers.length() == 0) {

                                    Toast.makeText(InwardViewActivity.this, "No data available", Toast.LENGTH_SHORT).show();

                                } else {
                                    // Adds without clearing; onCreate emptied dispatchNumbers
                                    // before this first call, so the list starts empty.
                                    for (int i = 0; i < lstDispatchNumbers.length(); i++) {
                                        JSONObject object = lstDispatchNumbers.getJSONObject(i);

                                        dispatchNumbers.add(object.getString("sDispatchNumber"));
                                    }
                                    // Tells the dispatch dropdown its backing list has changed.
                                    dispatchNumberAdapter.notifyDataSetChanged();
                                }


                            } else {
                                // On a failure status, the progress indicator is hidden here,
                                // because return skips the hide at the end.
                                ProgressHelper.hide();
                                ProgressHelper.showMessage(InwardViewActivity.this, message, "DTLMS");
                                return;
                            }

                        } catch (final JSONException e) {
                            ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getDispatchNumber",e);
                        }
                        // Reached after a success, an empty list or a parse error.
                        ProgressHelper.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hide();
                ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getDispatchNumber",error);
                ProgressHelper.showMessage(InwardViewActivity.this, error.toString(), "DTLMS");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));

                return headers;
            }

        };
        // Adding request to request queue
        AppHelper.applyNoRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Public and also called from onCreate's launch paths; the inputs are read from the fields and
     * AppHelper when the request is built.
     */
    public void loadInwardDetails() {
        ProgressHelper.show(InwardViewActivity.this);
        String url = (AppHelper.serviceUrl + "GetAllotedDetails/").replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        // Uses AppHelper.officeCode as it stands when this method runs.
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sAllotementNumber", allotmentNoInput.getText().toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The allotment field is overwritten with the number the server
                            // returns.
                            allotmentNoInput.setText(response.getString("sAllotementNumber"));
                            qtyOrderedView.setText(response.getString("sTotalQuantity"));
                            purchaseDateView.setText(response.getString("sPurchaseDate"));
                            supplierNameView.setText(response.getString("sSupplierName"));
                            // Purchase date, purchase number and supplier id are kept in static
                            // fields of AppHelper, outside this activity.
                            AppHelper.purchaseDate = response.getString("sPurchaseDate");
                            AppHelper.purchaseNumber = response.getString("sPurchaseNumber");
                            AppHelper.supplierId = response.getString("sSupplierID");
                            JSONArray lstAllotmentLines = response.getJSONArray("lstALT");

                            // With no lines, the header fields keep the values just set, but the
                            // detail sections keep whatever visibility they had.
                            if (lstAllotmentLines.length() == 0) {
                                ProgressHelper.hide();
                                Toast.makeText(InwardViewActivity.this, "No data available", Toast.LENGTH_SHORT).show();
                            } else {
                                detailsLayoutOne.setVisibility(View.VISIBLE);
                                detailsLayoutTwo.setVisibility(View.VISIBLE);
                                detailsLayoutThree.setVisibility(View.VISIBLE);
                                // Allotment details are also stored in the local DB

                                DbAdapter dbAdapter = new DbAdapter(InwardViewActivity.this);
                                // The database is opened before the loop and closed after it, and
                                // is used for the whole response.
                                dbAdapter.open();
                                // Every row is deleted first, so the table holds only the lines of
                                // this response.
                                dbAdapter.deleteRows("TBLALLOTEMENTDETAILS");


                                for (int i = 0; i < lstAllotmentLines.length(); i++) {
                                    JSONObject object = lstAllotmentLines.getJSONObject(i);


                                    // Each line becomes a list item for the adapter and also a
                                    // table row.
                                    AllotmentItem item = new AllotmentItem();
                                    item.setAllotmentNumber(object.getString("sAllotementNumber"));
                                    item.setDispatchNumber(object.getString("sDispatchNumber"));
                                    item.setCapacity(object.getString("sCapacity"));
                                    item.setMakeName(object.getString("sMakeName"));
                                    item.setDivisionName(object.getString("sDivision"));
                                    item.setRequestedQty(object.getString("sRequestedQnty"));
                                    item.setPendingQty(object.getString("sPendingQunty"));
                                    item.setRating(object.getString("sStarRate"));
                                    item.setMakeId(object.getString("sMakeID"));
                                    item.setDivisionId(object.getString("sDivisionID"));
                                    item.setStarRateId(object.getString("sStarRateID"));
                                    item.setStoreId(object.getString("sStoreID"));
                                    item.setCreatedBy(object.getString("sCrby"));
                                    item.setLocationId(object.getString("sLocationID"));
                                    allotmentItems.add(item);

                                    // The table row takes twelve of the line's fields; created-by
                                    // and location id go only to the list item.
                                    String ALLOTMENT_NUM = "", DISPATCH_NUM = "", CAPACITY = "", MAKE_NAME = "", DIV_NAME = "", REQUEST_QUNANTITY = "", PENDING_QUNANTITY = "", RATING = "", DIV_ID = "", MAKE_ID = "", STARTED_ID = "", STORE_ID = "";

                                    ALLOTMENT_NUM = object.getString("sAllotementNumber");
                                    DISPATCH_NUM = object.getString("sDispatchNumber");
                                    CAPACITY = object.getString("sCapacity");
                                    MAKE_NAME = object.getString("sMakeName");
                                    DIV_NAME = object.getString("sDivision");
                                    REQUEST_QUNANTITY = object.getString("sRequestedQnty");
                                    PENDING_QUNANTITY = object.getString("sPendingQunty");
                                    RATING = object.getString("sStarRate");
                                    DIV_ID = object.getString("sDivisionID");
                                    MAKE_ID = object.getString("sMakeID");
                                    STARTED_ID = object.getString("sStarRateID");
                                    STORE_ID = object.getString("sStoreID");

                                    // An insert failure for one row shows a toast and the loop
                                    // goes on to the next line.
                                    try {
                                        ContentValues cv = new ContentValues();

                            /* Inserting a row */
                                        cv.put("ALLOTMENT_NUM", ALLOTMENT_NUM);
                                        cv.put("DISPATCH_NUM", DISPATCH_NUM);
                                        cv.put("CAPACITY", CAPACITY);
                                        cv.put("MAKE_NAME", MAKE_NAME);
                                        cv.put("DIV_NAME", DIV_NAME);
                                        cv.put("REQUEST_QUNANTITY", REQUEST_QUNANTITY);
                                        cv.put("PENDING_QUNANTITY", PENDING_QUNANTITY);
                                        cv.put("RATING", RATING);
                                        cv.put("DIV_ID", DIV_ID);
                                        cv.put("MAKE_ID", MAKE_ID);
                                        cv.put("STARTED_ID", STARTED_ID);
                                        cv.put("STORE_ID", STORE_ID);

                                        dbAdapter.insert(cv, "TBLALLOTEMENTDETAILS");
                                    } catch (Exception ex) {
                                        ex.getCause();
                                        ex.getMessage();
                                        Toast.makeText(InwardViewActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();

                                    }


                                }

                                // The list is redrawn only after every line has been added and
                                // stored.
                                dbAdapter.close();
                                inwardAdapter.notifyDataSetChanged();
                                ProgressHelper.hide();

                            }

                        } catch (final JSONException e) {
                            ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getInwardView",e);
                        }
                        // Also reached after the JSON error log, so the progress indicator is
                        // hidden on that path too.
                        ProgressHelper.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as the other requests: hide, log, then show the error text.
                ProgressHelper.hide();
                ErrorLogger.logError(InwardViewActivity.this,"InwardViewActivity","getInwardView",error);
                ProgressHelper.showMessage(InwardViewActivity.this, error.toString(), "DTLMS");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));

                return headers;
            }

        };
        // Adding request to request queue
        AppHelper.applyNoRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    public void onResume() {
        // Only calls through to the superclass; nothing is reloaded on resume.
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the toolbar's Up button, acts as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
