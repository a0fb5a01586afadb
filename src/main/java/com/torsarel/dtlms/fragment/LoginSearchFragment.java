/*
 * Validates a form of DTC code, DTC name and DTR code, posts it with the decrypted office code to
 * the searchAtLogin service, and on a non-empty lstDTC reply swaps R.id.frame to a
 * DtcFailureFragment whose arguments carry the three values. Both the Done action on the name
 * field and the submit button lead to searchDtc after the same checks. The two codes are
 * upper-cased and trimmed, while the DTC name is only trimmed, in the request and in the arguments
 * alike. The request relies on Volley's default headers.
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
 * Search form that opens the failure view for the matching DTCs.
 */
public class LoginSearchFragment extends Fragment {

    TextView submitButton;
    /**
     * Read when validating, when building the request and again in the response listener, so the
     * arguments reflect the fields' text when the reply arrives.
     */
    EditText dtcCodeField,dtcNameField,dtrCodeField;

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_startfailurep_page, container, false);

        // Just a snackbar; nothing stops a search from being queued offline.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);
        }


        // The office code is read encrypted from preferences and decrypted before use. It is
        // re-read each time the view is built; without a stored one the current (plain) code is
        // kept, encrypted first so that decrypting gives it back.
        SharedPreferences preferences =getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);

        AppHelper.officeCode=preferences.getString("OfficeCode", AppHelper.encrypt(AppHelper.officeCode));
        AppHelper.officeCode=AppHelper.decrypt(AppHelper.officeCode);

        submitButton = (TextView) rootView.findViewById(R.id.txtSubmit);
        dtcCodeField = (EditText) rootView.findViewById(R.id.etDTCCode);
        dtcNameField = (EditText) rootView.findViewById(R.id.etDTCName);
        dtrCodeField = (EditText) rootView.findViewById(R.id.etDTRCode);
        dtcNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the layout's R.id.done id and IME_ACTION_DONE count as Done; any other
                // action returns true, marking it consumed.
                if(actionId==R.id.done || actionId== EditorInfo.IME_ACTION_DONE){
                        hideKeyboard();

                    // Trimmed comparison, so whitespace-only fields count as empty; one non-blank
                    // field is enough.
                    if(dtcNameField.getText().toString().trim().equals("") && dtcCodeField.getText().toString().trim().equals("") && dtrCodeField.getText().toString().trim().equals("")){
                        Toast.makeText(getActivity(),"Enter atleast any one data",Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // A given DTC code needs a trimmed length of 4 or more: "ABC" is refused,
                    // while "ABCD" and an empty field go through.
                    if(dtcCodeField.getText().toString().trim().length()>0 && dtcCodeField.getText().toString().trim().length()<4){
                        Toast.makeText(getActivity(),"Enter minimum 4 digit DtcCode",Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    searchDtc();
                    // false leaves the Done action unconsumed after the search is started.
                    return false;
                }
                return true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the editor-action checks, so both entry points enforce the same rules.
                if(dtcNameField.getText().toString().trim().equals("") && dtcCodeField.getText().toString().trim().equals("") && dtrCodeField.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(),"Enter atleast any one data",Toast.LENGTH_SHORT).show();
                    return ;
                }

                if(dtcCodeField.getText().toString().trim().length()>0 && dtcCodeField.getText().toString().trim().length()<4){
                    Toast.makeText(getActivity(),"Enter minimum 4 digit DtcCode",Toast.LENGTH_SHORT).show();
                    return ;
                }
                searchDtc();

            }
        });

        return rootView;
    }



    /**
     * Opens the progress dialog, which only the two Volley callbacks close, then builds and queues
     * the POST.
     */
    public void searchDtc(){

        ProgressHelper.show(getActivity());


        // Whitespace-only name and code fields are emptied; the DTR field is left as typed, but
        // its value is trimmed when sent.
        if(dtcNameField.getText().toString().trim().equals(""))
        {
            dtcNameField.setText("");
        }

        if(dtcCodeField.getText().toString().trim().equals("")){
            dtcCodeField.setText("");

        }


        String url = (AppHelper.serviceUrl+"searchAtLogin/").replace(" ","%20");
        Map<String, String> params = new HashMap<String, String>();

        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sDTCCode", dtcCodeField.getText().toString().toUpperCase().trim());
        // The name keeps the user's case, unlike the two codes: " abc " goes out as "abc".
        params.put("sDTCName", dtcNameField.getText().toString().trim());
        params.put("sTCCode", dtrCodeField.getText().toString().toUpperCase().trim());



        // No getHeaders override here, so Volley's own defaults go with the JSON body built from
        // the map.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
               try {
                   //Fetching Data
                   int length = response.getJSONArray("lstDTC").length();

                   // The progress dialog is dismissed here, or in the catch when the reply lacks
                   // the list or the fragment has left its activity.
                   if (length > 0) {
                       Fragment fragment = new DtcFailureFragment();
                       // getActivity() is not null-checked here; if the fragment is detached, the
                       // exception lands in the catch.
                       FragmentTransaction transaction = LoginSearchFragment.this.getActivity().getSupportFragmentManager()
                               .beginTransaction();

                       Bundle arguments = new Bundle();//Use bundle to pass data
                       arguments.putString("DTCCODE", dtcCodeField.getText().toString().toUpperCase().trim());
                       arguments.putString("DTCNAME", dtcNameField.getText().toString().trim());
                       arguments.putString("DTRCODE", dtrCodeField.getText().toString().toUpperCase().trim());

                       fragment.setArguments(arguments);//finally set argument bundle to fragment
                       // Replaced without addToBackStack, so this transaction is not kept for Back
                       // navigation.
                       transaction.replace(R.id.frame, fragment);
                       transaction.commit();
                   } else {
                       Toast.makeText(LoginSearchFragment.this.getActivity(), "No Record's Found", Toast.LENGTH_SHORT).show();
                       // Only the name and code are cleared; the DTR code stays in its field.
                       dtcNameField.setText("");
                       dtcCodeField.setText("");
                   }

                   ProgressHelper.dismiss();

               }catch (Exception e){
                   ProgressHelper.dismiss();
                   // Toast needs a Context; a detached fragment has none, so the message is
                   // dropped.
                   if (LoginSearchFragment.this.getActivity() != null)
                       Toast.makeText(LoginSearchFragment.this.getActivity(),AppHelper.genericError,Toast.LENGTH_SHORT).show();
               }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, whatever the fragment's state.
                ProgressHelper.dismiss();
                if (LoginSearchFragment.this.getActivity() != null)
                    AppHelper.showVolleyError(error, LoginSearchFragment.this.getActivity());
            }
        });

        // The retry policy is attached before the request joins the shared AppController queue.
        AppHelper.applyRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    /**
     * Closes the soft keyboard through the name field's window token, shared by every view in this
     * layout; it needs an attached fragment, since getActivity() is not checked.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(dtcNameField.getWindowToken(), 0);
    }


}
