/*
 * Collects a DTC code, DTC name and DTR code, checks that at least one is filled and that any DTC
 * code has four or more characters, then posts them with the office code to the
 * searchAtLoginEnhance service. The keyboard Done action on the name field and the submit button
 * run the same checks, and both end in searchDtc. A reply whose lstDTC list is non-empty swaps
 * R.id.frame to a DtcEnhancementFragment carrying the three values as arguments; an empty list
 * shows a toast. The office code comes from the static AppHelper.officeCode, which onCreateView
 * reloads before either trigger is wired.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Search form that opens the enhancement view for the matching DTCs.
 */
public class EnhanceSearchFragment extends Fragment {

    TextView submitButton;
    /**
     * Read by the validators, by searchDtc and again inside the response listener, so the
     * arguments handed on reflect the text at reply time, which can differ from what was sent if
     * the user edits while the request is in flight.
     */
    EditText dtcCodeField,dtcNameField,dtrCodeField;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_startenhancemeny_page, container, false);

        // Only a warning: the form is still built and a search can still be queued while offline,
        // and a failed request then ends in onErrorResponse.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);
        }

        // Refreshes the shared office code from preferences on every inflate. The stored value is
        // encrypted, so it is decrypted right after reading. If the key is absent, the current
        // (plain) AppHelper.officeCode is kept: it is encrypted first, so decrypting gives it back.
        SharedPreferences preferences =getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);

        AppHelper.officeCode=preferences.getString("OfficeCode", AppHelper.encrypt(AppHelper.officeCode));
        AppHelper.officeCode=AppHelper.decrypt(AppHelper.officeCode);

        submitButton = (TextView) rootView.findViewById(R.id.txtSubmit_ehance);
        dtcCodeField = (EditText) rootView.findViewById(R.id.etDTCCode);
        dtcNameField = (EditText) rootView.findViewById(R.id.etDTCName);
        dtrCodeField = (EditText) rootView.findViewById(R.id.etDTRCode);
        // Only this field gets an editor-action listener; the code fields have none in this class.
        dtcNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts either the layout's own R.id.done action id or the standard
                // IME_ACTION_DONE.
                if (actionId == R.id.done || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard is closed before validation, so it goes away even when a check
                    // fails.
                    hideKeyboard();
                    // Text is trimmed before comparing, so a field holding only spaces counts as
                    // empty.
                    if (dtcNameField.getText().toString().trim().equals("") && dtcCodeField.getText().toString().trim().equals("") && dtrCodeField.getText().toString().trim().equals("")) {
                        Toast.makeText(getActivity(), "Enter atleast any one data", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // The DTC code is optional, but when present its trimmed length must be at
                    // least 4: "12" is rejected, while "1234" and an empty field pass. Length
                    // counts any characters, not just digits.
                    if (dtcCodeField.getText().toString().trim().length() > 0 && dtcCodeField.getText().toString().trim().length() < 4) {
                        Toast.makeText(getActivity(), "Enter minimum 4 digit DtcCode", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    searchDtc();
                    // Returning false leaves the Done action unconsumed, so the system's default
                    // handling for it can still run after the search starts.
                    return false;
                }
                return true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dtcNameField.getText().toString().trim().equals("") && dtcCodeField.getText().toString().trim().equals("") && dtrCodeField.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "Enter atleast any one data", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (dtcCodeField.getText().toString().trim().length() > 0 && dtcCodeField.getText().toString().trim().length() < 4) {
                    Toast.makeText(getActivity(), "Enter minimum 4 digit DtcCode", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchDtc();
            }
        });

        return rootView;
    }



    /**
     * Shows the progress dialog, normalises blank fields, builds the POST body and queues the
     * request; the dialog is closed only in the response or error callback. Callers validate
     * first, so at least one field is non-blank here.
     */
    public void searchDtc(){

        ProgressHelper.show(getActivity());


        // A field holding only whitespace is reset to empty, e.g. "   " becomes "". The request
        // values are trimmed anyway, so this tidies the visible form; all three fields get this
        // treatment.
        if(dtcNameField.getText().toString().trim().equals(""))
        {
            dtcNameField.setText("");
        }

        if(dtcCodeField.getText().toString().trim().equals("")){
            dtcCodeField.setText("");

        }
        if(dtrCodeField.getText().toString().trim().equals("")){
            dtrCodeField.setText("");

        }

        // Only spaces in the base URL are escaped as %20; no other encoding is done.
        String url = (AppHelper.serviceUrl+"searchAtLoginEnhance/").replace(" ","%20");
        Map<String, String> params = new HashMap<>();

        params.put("sOfficeCode", AppHelper.officeCode);
        // All three fields are upper-cased and trimmed, here and in the bundle below. The DTR code
        // is not blanked when a search finds no records.
        params.put("sDTCCode", dtcCodeField.getText().toString().toUpperCase().trim());
        params.put("sDTCName", dtcNameField.getText().toString().toUpperCase().trim());
        params.put("sTCCode", dtrCodeField.getText().toString().toUpperCase().trim());



        // The map becomes the JSON body, so all four values are sent as strings, empty ones
        // included.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    //Fetching Data
                    int length = response.getJSONArray("lstDTC").length();

                    // The progress dialog is dismissed on this path. If lstDTC is missing or any
                    // step throws, the catch dismisses it and shows the generic error, unless the
                    // fragment has already left its activity.
                    if (length > 0) {
                        Fragment fragment = new DtcEnhancementFragment();
                        FragmentTransaction transaction = EnhanceSearchFragment.this.getActivity().getSupportFragmentManager()
                                .beginTransaction();

                        Bundle arguments = new Bundle();//Use bundle to pass data
                        // The keys DTCCODE, DTCNAME and DTRCODE are what the next fragment
                        // receives as its arguments.
                        arguments.putString("DTCCODE", dtcCodeField.getText().toString().toUpperCase().trim());
                        arguments.putString("DTCNAME", dtcNameField.getText().toString().toUpperCase().trim());
                        arguments.putString("DTRCODE", dtrCodeField.getText().toString().toUpperCase().trim());

                        fragment.setArguments(arguments);//finally set argument bundle to fragment
                        // replace swaps out this form, and with no addToBackStack call the
                        // transaction is not recorded for Back navigation.
                        transaction.replace(R.id.frame, fragment);
                        transaction.commit();
                    }else{
                        Toast.makeText(EnhanceSearchFragment.this.getActivity(), "No Record's Found", Toast.LENGTH_SHORT).show();
                        dtcNameField.setText("");
                        dtcCodeField.setText("");
                    }

                    ProgressHelper.dismiss();

                }catch (Exception e){
                    ProgressHelper.dismiss();
                    // getActivity() is null once the fragment is detached, and Toast needs a
                    // Context, so the message is skipped then.
                    if (EnhanceSearchFragment.this.getActivity() != null)
                        Toast.makeText(EnhanceSearchFragment.this.getActivity(), AppHelper.genericError, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dismiss runs first, so it happens even when the fragment has been detached.
                ProgressHelper.dismiss();

                if (EnhanceSearchFragment.this.getActivity() != null)
                    AppHelper.showVolleyError(error, EnhanceSearchFragment.this.getActivity());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }

        };

        // The retry policy is set before the request enters the shared AppController queue, where
        // Volley may start sending it at once.
        AppHelper.applyRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    /**
     * Uses the name field's window token; all three fields sit in the same view tree, so this
     * closes the keyboard whichever field has focus. It needs an attached fragment, since
     * getActivity() is used without a null check.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(dtcNameField.getWindowToken(), 0);
    }


}
