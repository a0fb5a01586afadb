/*
 * Lists work orders for the current office, filtered by a type chosen in a spinner and by free
 * text. The office code is read from shared preferences, decrypted through AppHelper, and stored
 * back into AppHelper.officeCode before any load. Each spinner selection maps its label to a type
 * code and calls loadWorkOrders, which posts the office code and type, appends the parsed rows to
 * workOrders, and attaches a new WorkOrderAdapter. The text box forwards lowercased text to that
 * adapter, so filtering only works once a load has succeeded.
 */
package com.torsarel.dtlms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import adapter.WorkOrderAdapter;
import model.WorkOrder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderViewFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private  ListView workOrderList;

    WorkOrderAdapter workOrderAdapter;

    public String workOrderType;
    /**
     * Stays 0 until the first Failure selection has loaded, then becomes 1. Only the Failure
     * branch of onItemSelected reads it.
     */
    public int spinnerInitCount;
    View rootView;
    LinearLayout typeLayout,filterLayout;

    public WorkOrderViewFragment(){

        spinnerInitCount =0;
    }

    EditText filterInput;
    /**
     * Rows are only ever appended here. Each successful load builds a new adapter over this same
     * list.
     */
    private List<WorkOrder> workOrders =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_workorderview, container, false);

        if (!AppHelper.isNetworkAvailable(getActivity())) {
            AppHelper.showSnackbar(getActivity(),AppHelper.noInternetMessage);
        }

        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
        workOrderList=(ListView)rootView.findViewById(R.id.lvWorkOrder);

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        filterInput=(EditText)rootView.findViewById(R.id.autoFilterWO);
        filterLayout=(LinearLayout)rootView.findViewById(R.id.llautoFilter);
        typeLayout=(LinearLayout)rootView.findViewById(R.id.llType);


        // Reads OfficeCode from the private "mydata" preferences, falling back to the current
        // AppHelper value, then replaces it with the decrypted form used in the request body.
        AppHelper.officeCode=getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE).getString("OfficeCode",AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        filterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale; the matching itself is done inside
                // WorkOrderAdapter.filterByText.
                String text = filterInput.getText().toString().toLowerCase(Locale.getDefault());

                // nothing to filter until the first load has succeeded
                if (workOrderAdapter != null) {
                    workOrderAdapter.filterByText(text);
                }

            }
        });



        // The order of these labels decides what appears at each position. onItemSelected maps
        // them by text: Failure to "1", Enhancement to "2", anything else to "4".
        List<String> categories = new ArrayList<String>();
        categories.add("Failure");
        categories.add("Enhancement");
        categories.add("Failure With Enhancement");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        // The spinner reports its initial selection (position 0, Failure) once laid out, and that
        // event triggers the first load.
        spinner.setOnItemSelectedListener(this);





        return rootView;
    }

    /**
     * workOrderType must already be set by onItemSelected, since it is sent as sType. For example,
     * choosing Enhancement sends sType "2" with the decrypted office code.
     */
    public void loadWorkOrders(){

        ProgressHelper.showProgress(getActivity());

        // Unlike a regex replace, replace swaps each literal space for %20.
        String url = (AppHelper.serviceUrl + "LoadShowWorkOrder_POST/").replace(" ", "%20");

        final Map<String, String> params = new HashMap<>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sType", workOrderType);


        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A reply without lstShowWorkOrder throws JSONException, which skips the
                    // adapter update and shows the exception text in a toast.
                    JSONArray respArray = response.getJSONArray("lstShowWorkOrder");

                    for (int i = 0; i < respArray.length(); i++) {
                        JSONObject workOrderObject = respArray.getJSONObject(i);

                        // The row is added before its fields are read. If field k of a row is
                        // missing, that row stays in the list with only its earlier fields set,
                        // and later rows are not added.
                        workOrders.add(new WorkOrder());

                        workOrders.get(workOrders.size() - 1).failureId = workOrderObject.getString("sFailureId");
                        workOrders.get(workOrders.size() - 1).dtcCode = workOrderObject.getString("sDTCCode");
                        workOrders.get(workOrders.size() - 1).dtcName = workOrderObject.getString("sDTCName");
                        workOrders.get(workOrders.size() - 1).tcCode = workOrderObject.getString("sTCCode");
                        workOrders.get(workOrders.size() - 1).status = workOrderObject.getString("sStatus");
                        workOrders.get(workOrders.size() - 1).commWoNo = workOrderObject.getString("sCommWoNo");
                        workOrders.get(workOrders.size() - 1).failureDate = workOrderObject.getString("sFailureDate");
                        workOrders.get(workOrders.size() - 1).declaredBy = workOrderObject.getString("sDeclaredBy");
                        workOrders.get(workOrders.size() - 1).commDate = workOrderObject.getString("sCommDate");
                        workOrders.get(workOrders.size() - 1).commAmount = workOrderObject.getString("sCommAmmount");
                        workOrders.get(workOrders.size() - 1).accCode = workOrderObject.getString("sAccCode");
                        workOrders.get(workOrders.size() - 1).deWoNo = workOrderObject.getString("sDeWoNo");
                        workOrders.get(workOrders.size() - 1).deCommDate = workOrderObject.getString("sDeCommDate");
                        workOrders.get(workOrders.size() - 1).deCommAmount = workOrderObject.getString("sDeCommAmmount");
                        workOrders.get(workOrders.size() - 1).decomAccCode = workOrderObject.getString("sDecomAccCode");
                        workOrders.get(workOrders.size() - 1).taskType = workOrderObject.getString("sTaskType");
                        workOrders.get(workOrders.size() - 1).capacity = workOrderObject.getString("sCapacity");
                        workOrders.get(workOrders.size() - 1).woId = workOrderObject.getString("sWOId");
                        workOrders.get(workOrders.size() - 1).creditWo = workOrderObject.getString("sCreditWO");
                        workOrders.get(workOrders.size() - 1).creditDate = workOrderObject.getString("sCreditDate");
                        workOrders.get(workOrders.size() - 1).creditAmount = workOrderObject.getString("sCreditAmount");
                        workOrders.get(workOrders.size() - 1).ofCommAmount = workOrderObject.getString("sOFCommAmmount");
                        workOrders.get(workOrders.size() - 1).ofCommDate = workOrderObject.getString("sOFCommDate");
                        workOrders.get(workOrders.size() - 1).ofCommWoNo = workOrderObject.getString("sOFCommWoNo");

                    }

                    // A fresh adapter replaces any earlier one. The empty view shows when the
                    // adapter has no rows.
                    workOrderAdapter = new WorkOrderAdapter(getActivity(), R.layout.singlerow_workorder, workOrders);
                    workOrderList.setAdapter(workOrderAdapter);
                    workOrderAdapter.notifyDataSetChanged();
                    workOrderList.setEmptyView(rootView.findViewById(R.id.emptyElement));

                } catch (JSONException ex) {

                    ex.printStackTrace();
                    Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();

                }

                // Runs after both a successful parse and a JSON failure, because the catch does
                // not return.
                ProgressHelper.hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressHelper.hideProgress();


                // AppHelper shows the Volley error. The filter box and type picker are then hidden
                // so the user cannot filter or switch type after a failed load.
                AppHelper.showVolleyError(error,getActivity());


                filterLayout.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);

            }
        });

        AppController.getInstance().addToRequestQueue(postRequest);

    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Boolean failureSelected=false;

        // Any label other than the first two maps to "4". For example, "Failure With Enhancement"
        // becomes "4".
        workOrderType = parent.getItemAtPosition(position).toString();

        if(workOrderType.equals("Failure")){
            workOrderType = "1";
        }else if(workOrderType.equals("Enhancement")){
            workOrderType = "2";
        }else {
            workOrderType = "4";
        }

        if(workOrderType.equals("1")){
            failureSelected=true;
        }

        if(failureSelected){

            // the spinner's initial selection only loads; later ones reset the list first
            if(spinnerInitCount ==0){
                loadWorkOrders();
                spinnerInitCount++;
            }else{
                // Clearing the text fires afterTextChanged, which runs filterByText("") on the old
                // adapter before it is cleared.
                filterInput.setText("");
                if (workOrderAdapter != null) {
                    workOrderAdapter.clear();
                    workOrderAdapter.notifyDataSetChanged();
                }
                loadWorkOrders();
            }

        }else{
            // The non-Failure types always clear the filter and the old rows before reloading,
            // whatever the count is.
            filterInput.setText("");
            if (workOrderAdapter != null) {
                workOrderAdapter.clear();
                workOrderAdapter.notifyDataSetChanged();
            }
            loadWorkOrders();
        }

    }

    /**
     * With nothing selected, the list keeps whatever the last load produced.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
