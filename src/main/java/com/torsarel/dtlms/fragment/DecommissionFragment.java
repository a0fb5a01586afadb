/*
 * Lists decommissioning records for the user's office, filtered by task type, and lets the user
 * search them and open a new decommissioning form. Each spinner selection in onItemSelected turns
 * the chosen label into a task code, stored in selectedType, and calls loadRecords. loadRecords
 * posts that code with the office code and appends each returned entry to the shared records list,
 * which then backs a freshly built adapter. The text filter and the new-entry button read that
 * adapter and selectedType. The office code must be loaded from preferences in onCreateView before
 * the first load sends it.
 */
package com.torsarel.dtlms.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_DecommisioningView;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import adapter.DecommissionAdapter;
import model.DecommissionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecommissionFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /** VaribaleDeclaration**/
    Boolean isSpinnerInitialized = false;
    private ListView decommListView;
    public String selectedType;
    DecommissionAdapter recordAdapter;
    /**
     * Grows only by appending in loadRecords, and every adapter built here is given this same
     * list, so its contents carry over between loads unless the adapter clears them.
     */
    private List<DecommissionData> records = new ArrayList<>();
    View rootView;
    TextView newDecommButton;
    EditText filterEditText;
    LinearLayout filterLayout,typeLayout;
    /**
     * Counts only the first load made through the Failure branch of onItemSelected; no other path
     * increments it.
     */
    public int loadCount=0;

    /**
     * Fires one asynchronous POST and returns at once; the list is filled later on the main
     * thread, either in the success listener or the error listener.
     */
    public void loadRecords() {
        ProgressHelper.show(getActivity());

        // Any space in the service base URL is encoded, so a base containing "my svc" is sent as
        // "my%20svc".
        String url = (AppHelper.serviceUrl + "LoadAlreadyDecomm/").replace(" ", "%20");

        Map<String,String> body = new HashMap<String,String>();
        body.put("sTaskType",selectedType);
        body.put("sOfficeCode",AppHelper.officeCode);
        JSONObject jsonObject=new JSONObject(body);
        // The office code and selected task type are sent as the JSON body.
        final JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        try {
                            // Any missing key, here or in a getString below, throws JSONException,
                            // skipping the adapter setup and showing the exception text in a
                            // toast.
                            JSONArray dtcArray = response.getJSONArray("lstDTC");

                            for(int i=0;i<dtcArray.length();i++) {
                                JSONObject dcObj = dtcArray.getJSONObject(i);
                                // A new empty item is appended first and then filled through
                                // records.get(records.size()-1), the item just added.
                                records.add(new DecommissionData());
                                records.get(records.size()-1).dtcCode =  dcObj.getString("sDTCCode");
                                records.get(records.size()-1).dtcName = dcObj.getString("sDTCName");
                                records.get(records.size()-1).tcCode = dcObj.getString("sTCCode");
                                records.get(records.size() - 1).failureId = dcObj.getString("sFailureId");
                                records.get(records.size() - 1).indentNo = dcObj.getString("sIndentNo");
                                records.get(records.size() - 1).invoiceNo = dcObj.getString("sInvoiceNo");
                                records.get(records.size() - 1).status = dcObj.getString("sStatus");
                                records.get(records.size() - 1).taskType = dcObj.getString("sTaskType");
                                records.get(records.size() - 1).failureDate = dcObj.getString("sFailureDate");
                                records.get(records.size() - 1).riNumber = dcObj.getString("sRINumber");
                                records.get(records.size() - 1).storeName = dcObj.getString("sStoreName");
                                records.get(records.size() - 1).storeId = dcObj.getString("sStoreId");
                                records.get(records.size() - 1).invoiceId = dcObj.getString("sInvoiceId");
                                records.get(records.size() - 1).decommDate = dcObj.getString("sDeCommDate");
                                records.get(records.size() - 1).riDate = dcObj.getString("sRIDate");
                                records.get(records.size() - 1).trReading = dcObj.getString("sTRReading");
                                records.get(records.size() - 1).oilQty = dcObj.getString("sOilQty");
                                records.get(records.size() - 1).remarks = dcObj.getString("sRemarks");
                                records.get(records.size() - 1).commissionDate = dcObj.getString("sCommissionDate");
                                records.get(records.size() - 1).manualRiNumber = dcObj.getString("sManualRINumber");
                            }

                            // A new adapter is built on every response, but always over the same
                            // records list, so the filter in onCreateView acts on whichever
                            // adapter was built last.
                            recordAdapter=new DecommissionAdapter(getActivity(),R.layout.singlerow_decommissioning,records);
                            decommListView.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();

                            // The empty element is shown in place of the list whenever the adapter
                            // holds no rows.
                            decommListView.setEmptyView(rootView.findViewById(R.id.emptyElement));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),e.toString(),Toast.LENGTH_SHORT).show();
                            ProgressHelper.hide();
                        }
                        ProgressHelper.hide();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hide();
                // On a network or server error the filter box and type row are hidden along with
                // the progress indicator.
                filterLayout.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
                AppHelper.showVolleyError(error, getActivity());
            }
        });

        // Tagging the request with this fragment lets onDestroy cancel it by the same tag.
        request.setTag(this);
        AppController.getInstance().addToRequestQueue(request);

    }

    @Override
    public void onDestroy() {
        // A reply still on its way would come to a screen that no longer has its activity.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_decommissioning, container, false);

        // No return follows, so the screen is still built and the spinner still triggers a load
        // without a connection.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            ProgressHelper.showMessage(getActivity(), AppHelper.noInternetMessage);
        }

        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_decomm);
        decommListView = (ListView) rootView.findViewById(R.id.lvdecomm);
        newDecommButton = (TextView) rootView.findViewById(R.id.txtNewDecomm);
        filterEditText = (EditText) rootView.findViewById(R.id.autoFilterDecommission);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.llautoFilter);
        typeLayout = (LinearLayout) rootView.findViewById(R.id.llType);
        // The button starts hidden; its click listener below is attached regardless.
        newDecommButton.setVisibility(View.GONE);

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);
        // Stored values are encrypted and decrypted into the static AppHelper fields. When a key
        // is absent, the field's current value is used as the default and passed through decrypt
        // as well. loadRecords sends AppHelper.officeCode.
        AppHelper.officeCode = sp.getString("OfficeCode",AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        AppHelper.userId = sp.getString("id",AppHelper.userId);
        AppHelper.userId = AppHelper.decrypt(AppHelper.userId);

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter receives the lower-cased text, using the default locale, on every
                // edit, once a response has built the adapter.
                String text = filterEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (recordAdapter != null) recordAdapter.filter(text);
            }
        });

        // These exact strings are compared in onItemSelected, which maps them to task codes "1",
        // "2" and "4" in this order.
        List<String> typelist = new ArrayList<String>();
        typelist.add("Failure");
        typelist.add("Enhancement");
        typelist.add("Failure With Enhancement");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, typelist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // No load is started directly in onCreateView; loading happens only through this
        // listener's onItemSelected calls.
        spinner.setOnItemSelectedListener(this);

        newDecommButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DtlmsDatabaseHelper dbHelper = new DtlmsDatabaseHelper(getActivity());
                // Access is granted if either mapping check returns true; otherwise an error
                // screen is shown.
                Boolean newDecommFormReadAcess = dbHelper.hasMapping("14", "2");
                Boolean otherDecommFormReadAcess = dbHelper.hasMapping("14", "1");

                if (newDecommFormReadAcess.toString().equals("true") || otherDecommFormReadAcess.toString().equals("true")) {
                    Intent intent = new Intent(getContext(), Declare_Detail_DecommisioningView.class);
                    DecommissionData decommissionData = new DecommissionData();
                    decommissionData.entryMode = "New";
                    intent.putExtra("key", "Dummy");
                    // Passes the numeric task code kept in selectedType, for example "2" after
                    // choosing Enhancement, not the spinner label.
                    intent.putExtra("item", selectedType);
                    // A fresh DecommissionData with entryMode "New" and no other fields set marks
                    // the form as a new entry.
                    intent.putExtra("Data", decommissionData);
                    startActivity(intent);
                } else {
                    ErrorFragment errorFragment = new ErrorFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Swaps this screen out of the R.id.frame container, so the error screen takes
                    // its place.
                    transaction.replace(R.id.frame, errorFragment);
                    transaction.commit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        isSpinnerInitialized = false;

        // The label is read first and then overwritten below with its task code, so selectedType
        // holds a code by the time loadRecords sends it.
        selectedType = parent.getItemAtPosition(pos).toString();

        if(selectedType.equals("Failure")){
            selectedType = "1";
            // The first Failure selection loads without clearing, since no earlier load can have
            // filled records; every later selection, including Failure again, goes on to clear and
            // reload below.
            if(loadCount==0) {
                loadRecords();
                loadCount++;
                return;
            }
        }
        else if(selectedType.equals("Enhancement"))
            selectedType = "2";
        else{
            // Any label other than Failure or Enhancement, here "Failure With Enhancement", maps
            // to code "4".
            selectedType = "4";
        }
        // loadRecords appends to records and the adapter is built on that same list, so it is
        // cleared first. Without this, results from the previous type would stay in the list.
        // Until a response has built the adapter there is none to clear.
        if (recordAdapter != null) {
            recordAdapter.clear();
            recordAdapter.notifyDataSetChanged();
        }
        // The reload sends the code set above, and the list refills when that response arrives.
        loadRecords();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
