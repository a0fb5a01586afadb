/*
 * Lists the indents for the user's office, loaded by the type chosen in a spinner and narrowed by
 * text typed into a filter box. onCreateView reads and decrypts the office code into the static
 * AppHelper.officeCode and fills the spinner with three labels. Each selection maps its label to a
 * type code and calls loadIndents. loadIndents posts the office code and type, appends the parsed
 * items to indentList, and sets a new adapter on it. Requests carry the fragment as their tag, so
 * onDestroy can cancel any that are still pending.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import adapter.IndentAdapter;
import model.IndentItem;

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

public class IndentViewFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * This one list is kept for the fragment's lifetime. Each successful load appends to it, and
     * each new adapter is built on this same instance.
     */
    private List<IndentItem> indentList=new ArrayList<IndentItem>();
    private ListView indentListView;
    IndentAdapter indentAdapter;
    EditText filterEditText;
    LinearLayout filterLayout,typeLayout;
    /**
     * Only zero versus non-zero matters. It is raised once, after the first "Failure" load.
     */
    public int initialLoadCount=0;
    View rootView;
    /**
     * Briefly holds the spinner label, then the code "1", "2" or "4" that loadIndents sends as
     * sType.
     */
    public String indentType;
    public IndentViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_indent_view, container, false);

        if (!AppHelper.isNetworkAvailable(getActivity()))
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);

        Spinner indentTypeSpinner=(Spinner)rootView.findViewById(R.id.spinner_indent);
        indentListView=(ListView)rootView.findViewById(R.id.lvindent);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        filterEditText=(EditText)rootView.findViewById(R.id.autoFilterIndent);

        filterLayout=(LinearLayout)rootView.findViewById(R.id.llautoFilter);
        typeLayout=(LinearLayout)rootView.findViewById(R.id.llType);

        //region get Officecode
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);
        // Uses the saved value if there is one, otherwise the current static value. That result is
        // then passed through decrypt, and the plain code is what loadIndents sends as
        // sOfficeCode.
        AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        //endregion

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The text is lowercased with the default locale before it is handed to the
                // adapter's filter.
                String text = filterEditText.getText().toString()
                        .toLowerCase(Locale.getDefault());
                // The adapter is only built in the success callback; until then there is nothing
                // to filter.
                if (indentAdapter != null) indentAdapter.filter(text);
            }
        });

        // Order and spelling matter. onItemSelected compares these exact strings, and any label
        // other than the first two maps to code "4".
        List<String> list = new ArrayList<String>();
        list.add("Failure");
        list.add("Enhancement");
        list.add("Failure With Enhancement");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        indentTypeSpinner.setAdapter(dataAdapter);
        indentTypeSpinner.setOnItemSelectedListener(this);

        return rootView;
    }

    /**
     * Shows the progress dialog and posts a JSON body with sOfficeCode and sType. On success it
     * fills the list, on failure it hides the filter and type rows. The dialog is dismissed on
     * every path.
     */
    public void loadIndents(){

        ProgressHelper.show(getActivity());
        String url = AppHelper.serviceUrl + "LoadShowDTCIndent/";
        // Encodes any spaces that the base service URL carries.
        url = url.replace(" ", "%20");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sType", indentType);

        // The map becomes the request body. If this runs before any spinner selection, sType is
        // null.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "lstDTC" throws here. The catch below shows the exception as a
                    // toast, and the dismiss after it still runs.
                    JSONArray dtcArray = response.getJSONArray("lstDTC");

                        for(int i=0;i<dtcArray.length();i++){
                        JSONObject jsonObject = dtcArray.getJSONObject(i);
                        // Items are appended, never replacing earlier ones. If a key is missing
                        // partway through, the item stays at the end of the list with only some
                        // fields set.
                        indentList.add(new IndentItem());
                        indentList.get(indentList.size()-1 ).failureId=jsonObject.getString("sFailureId");
                        indentList.get(indentList.size()-1 ).dtcCode=jsonObject.getString("sDTCCode");
                        indentList.get(indentList.size()-1 ).dtcName=jsonObject.getString("sDTCName");
                        indentList.get(indentList.size()-1 ).tcCode=jsonObject.getString("sTCCode");
                        indentList.get(indentList.size()-1 ).status=jsonObject.getString("sStatus");
                        indentList.get(indentList.size()-1 ).indentNo=jsonObject.getString("sIndentNo");
                        indentList.get(indentList.size()-1 ).commWoNo=jsonObject.getString("sCommWoNo");
                        indentList.get(indentList.size()-1 ).failureDate=jsonObject.getString("sFailureDate");
                        indentList.get(indentList.size()-1 ).declaredBy=jsonObject.getString("sDeclaredBy");
                        indentList.get(indentList.size()-1 ).indentDate=jsonObject.getString("sIndentDate");
                        indentList.get(indentList.size()-1 ).indentDesc=jsonObject.getString("sIndentDesc");
                        indentList.get(indentList.size()-1 ).indentId=jsonObject.getString("sIndentId");
                        indentList.get(indentList.size()-1 ).issuedBy=jsonObject.getString("sIssuedBy");
                        indentList.get(indentList.size()-1 ).taskType=jsonObject.getString("sTaskType");
                        indentList.get(indentList.size()-1 ).newCapacity=jsonObject.getString("sNewCapacity");
                        indentList.get(indentList.size()-1 ).woId=jsonObject.getString("sWOId");
                        indentList.get(indentList.size()-1 ).commDate=jsonObject.getString("sCommDate");
                            indentList.get(indentList.size()-1 ).storeName=jsonObject.getString("sStoreName");
                            indentList.get(indentList.size()-1 ).storeId=jsonObject.getString("sStoreId");
                            indentList.get(indentList.size()-1 ).locationCode=jsonObject.getString("sLocationCode");
                            indentList.get(indentList.size()-1 ).storeType=jsonObject.getString("sStoreType");
                    }

                    // A fresh adapter is created on every successful reply, always over the same
                    // indentList. This is also the moment the text filter starts working.
                    indentAdapter = new IndentAdapter(IndentViewFragment.this.getActivity(),R.layout.singlerow_indent,indentList);
                    indentListView.setAdapter(indentAdapter);
                    indentAdapter.notifyDataSetChanged();
                    // The empty element is shown in place of the list when the adapter has no
                    // rows.
                    indentListView.setEmptyView(rootView.findViewById(R.id.emptyElement));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(IndentViewFragment.this.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }
                // Placed after the try/catch, so it runs after both a clean parse and a JSON
                // error.
                ProgressHelper.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismiss();
                // On a failed request the filter box and type spinner rows are hidden, leaving the
                // error message shown below.
                filterLayout.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
                AppHelper.showVolleyError(error,IndentViewFragment.this.getActivity());
            }
        });

        // The tag must be this fragment instance so the cancelAll(this) in onDestroy matches it.
        req.setTag(this);
        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onDestroy() {
        // A reply still on its way would come to a screen that no longer has its activity.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position picks a label, which is then turned into a code. For example, position 2,
        // "Failure With Enhancement", becomes "4".
        indentType = adapterView.getItemAtPosition(i).toString();

        if (indentType.equals("Failure"))
            indentType= "1";
        else if(indentType.equals("Enhancement")){
            indentType= "2";
        } else {
            indentType="4";
        }
        // Every path calls loadIndents. The branches differ only in whether the adapter is cleared
        // first.
        if(indentType.equals("1")){
            // Only the first "Failure" selection loads without clearing; every later selection
            // clears the list first.
            if(initialLoadCount==0){
                loadIndents();
                initialLoadCount++;
            }
            else{
                // Clearing first stops rows of the previous type from mixing with the new results;
                // there is no adapter to clear until a load has succeeded.
                if (indentAdapter != null) {
                    indentAdapter.clear();
                    indentAdapter.notifyDataSetChanged();
                }
                loadIndents();
            }
        }
        else{
            // "Enhancement" and the mixed type always clear any existing rows before loading,
            // since they are never the first load.
            if (indentAdapter != null) {
                indentAdapter.clear();
                indentAdapter.notifyDataSetChanged();
            }
            loadIndents();
        }

    }

    /**
     * With no selection, indentType and the list stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
