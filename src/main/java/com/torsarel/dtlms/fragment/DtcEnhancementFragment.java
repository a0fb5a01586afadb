/*
 * Shows a paged list of enhancement records for one DTC. Two radio buttons pick which of two
 * server lists is loaded, and a text box filters the rows already loaded. onCreateView reads the
 * DTC arguments and the office code, then starts the load for whichever radio is checked. Each
 * click listener resets the row window and clears the list before running its own load.
 * loadCreateEnhancements and loadShowEnhancements post the same row window and append parsed rows
 * to the shared enhancements list, which the adapter wraps. Each response installs a scroll
 * listener that moves the window forward and fetches the next page through an AsyncTask once the
 * list end reaches scrollLimit.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import adapter.EnhancementAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import model.FailureRecord;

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

/**
 * All paging state lives in fields, so both list modes share one window, one page counter and one
 * record list. That is why switching mode must reset every one of them before loading.
 */
public class DtcEnhancementFragment extends Fragment {


    /**
     * Kept as a field so the response callbacks can still find the empty-state view after
     * onCreateView has returned.
     */
    View rootView;
    /**
     * Filled from the DTCCODE, DTCNAME and DTRCODE arguments, so the fragment has to be created
     * with a Bundle holding those keys. Without one, getArguments() returns null and onCreateView
     * fails.
     */
    String dtcCode, dtcName, dtrCode;
    private ListView listView;
    LinearLayout filterLayout;
    EnhancementAdapter adapter;
    /**
     * The single list the adapter wraps. Responses append to it and clears reach it through the
     * adapter, and it is never reassigned, so the adapter and the fragment always see the same
     * rows.
     */
    private List<FailureRecord> enhancements = new ArrayList<>();
    /**
     * The row window sent as sPreviousRow and NextRow. It is held as strings because it goes
     * straight into the string map that becomes the request body.
     */
    String previousRow, nextRow;
    /**
     * Page counter. Multiplied by maxPageSize it gives the end row of the next window, so it must
     * restart at 1 whenever the window is reset.
     */
    int pageNumber = 1;
    /**
     * Count of rows the list must show before the next page is requested. It is also the end row
     * of the window most recently asked for.
     */
    int scrollLimit;
    EditText searchInput;
    /**
     * False while the first page of a mode loads, so that response builds a fresh adapter. The
     * scroll listener sets it true, so later pages only notify the existing adapter.
     */
    Boolean loadingMore = false;
    RadioButton declareRadio, updateRadio;

    public DtcEnhancementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_enhancement_details_view, container, false);
        // A new view starts from an empty list; rows of an earlier view would show twice.
        enhancements.clear();


        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back replaces the frame with the login search screen and then pops the whole
                // back stack. Returning true stops the activity's own back handling from also
                // running.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    final LoginSearchFragment loginSearchFragment = new LoginSearchFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame, loginSearchFragment);
                    ft.commit();
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
                return false;
            }
        } );

        //To check the network connection
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            // This is only a warning: the loads below still run, and when they fail the Volley
            // error listener reports it.
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);
        }

        // All three values are sent with every request, so they must be read before either load
        // starts.
        dtcCode = getArguments().getString("DTCCODE");
        dtcName = getArguments().getString("DTCNAME");
        dtrCode = getArguments().getString("DTRCODE");

        listView = (ListView) rootView.findViewById(R.id.lvEnhancementDetailView);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.llautoFilter);
        RelativeLayout volleyErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hide_volley_error);

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchInput = (EditText) rootView.findViewById(R.id.autoFilterEnhance);
        declareRadio = (RadioButton) rootView.findViewById(R.id.rb_declre);
        updateRadio = (RadioButton) rootView.findViewById(R.id.rb_update);

        // The office code is read from the private mydata preferences, falling back to the current
        // static value, then decrypted before the requests put it in sOfficeCode.
        // AppHelper.officeCode is a shared static, so other readers of that field see the
        // decrypted value too.
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);
        AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        // Each listener resets paging and reloads, so tapping the already selected button
        // refetches from the first page.
        declareRadio.setOnClickListener(declareClickListener);
        updateRadio.setOnClickListener(updateClickListener);

        // Capture Text in EditText
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased with the default locale before filtering. Until the first
                // successful response there is no adapter, so typing does nothing.
                String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null) adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        //load create enhancements by default
        if (declareRadio.isChecked()) {
            // The radio checked in the inflated layout decides the first load. The two checks are
            // separate, so each checked button starts its own load.
            previousRow = AppHelper.firstPreviousRow;
            nextRow = AppHelper.firstNextRow;
            pageNumber = 1;
            // scrollLimit starts at the first window's end row, the row count at which the
            // next page is requested.
            scrollLimit = Integer.parseInt(nextRow);
            loadingMore = false;
            loadCreateEnhancements();
        }

        //load show enhancements by default
        if (updateRadio.isChecked()) {
            previousRow = AppHelper.firstPreviousRow;
            nextRow = AppHelper.firstNextRow;
            pageNumber = 1;
            scrollLimit = Integer.parseInt(nextRow);
            loadingMore = false;
            loadShowEnhancements();
        }


        return rootView;
    }

    View.OnClickListener declareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The window goes back to the first page before loading. Otherwise the request would
            // ask for rows past the other mode's last page, and a leftover true loadingMore would
            // make the reply notify the old adapter instead of building a new one.
            previousRow = AppHelper.firstPreviousRow;
            nextRow = AppHelper.firstNextRow;
            pageNumber = 1;
            scrollLimit = Integer.parseInt(nextRow);
            loadingMore = false;
            // Shows the filter row again, since the search box is part of every mode.
            filterLayout.setVisibility(View.VISIBLE);
            // Emptying the search box fires afterTextChanged, so the adapter's filter runs with an
            // empty string before the list is cleared.
            searchInput.setText("");
            // Clearing the adapter also empties enhancements, which the adapter wraps; there is
            // none before the first successful response.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadCreateEnhancements();
        }
    };

    View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same reset as the declare button, ending in the show list load instead.
            previousRow = AppHelper.firstPreviousRow;
            nextRow = AppHelper.firstNextRow;
            pageNumber = 1;
            scrollLimit = Integer.parseInt(nextRow);
            loadingMore = false;
            filterLayout.setVisibility(View.VISIBLE);
            searchInput.setText("");
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadShowEnhancements();

        }
    };

    /**
     * Posts the current row window and DTC identity as a JSON body. On reply it appends one
     * FailureRecord per lstEnhance element to enhancements. The caller must set previousRow,
     * nextRow and loadingMore first, because the request reads the window and the response reads
     * loadingMore.
     */
    public void loadCreateEnhancements() {
        // Shown here and hidden by both the success and the error listener, so every request path
        // closes it.
        ProgressHelper.showProgress(getActivity());
        String url = AppHelper.serviceUrl + "LoadCreateDTCEnhancement/";
        // Only spaces in the service URL are escaped; no other character is encoded.
        url = url.replace(" ", "%20");

        Map<String, String> postParams = new HashMap<String, String>();
        //To Post the Params as json String
        postParams.put("sOfficeCode", AppHelper.officeCode);
        postParams.put("sDTCCode", dtcCode);
        postParams.put("sDTCName", dtcName);
        postParams.put("sPreviousRow", previousRow);
        postParams.put("NextRow", nextRow);
        postParams.put("sRoleId", AppHelper.roleId);
        postParams.put("sTCCode", dtrCode);

        JSONObject object = new JSONObject(postParams);

        //Adding Json Object Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            //For Json Parsing
                            JSONArray array = response.getJSONArray("lstEnhance");
                            // getString throws JSONException when a key is absent, which ends the
                            // loop. Rows appended before that point stay in enhancements.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                // Each record is appended first and then filled through get(size -
                                // 1), which is the record just added.
                                enhancements.add(new FailureRecord());
                                enhancements.get(enhancements.size() - 1).dtcCode = jsonObj.getString("sDTCCode");
                                enhancements.get(enhancements.size() - 1).dtcName = jsonObj.getString("sDTCName");
                                enhancements.get(enhancements.size() - 1).trCode = jsonObj.getString("sTCCode");
                                enhancements.get(enhancements.size() - 1).makeName = jsonObj.getString("sMakeName");
                                enhancements.get(enhancements.size() - 1).capacity = jsonObj.getString("sCapacity");
                                enhancements.get(enhancements.size() - 1).status = jsonObj.getString("sStatus");
                                enhancements.get(enhancements.size() - 1).serialNumber = jsonObj.getString("sDTrSerialNumber");
                                enhancements.get(enhancements.size() - 1).serviceDate = jsonObj.getString("sServiceDate");
                                enhancements.get(enhancements.size() - 1).loadHp = jsonObj.getString("sLoadHP");
                                enhancements.get(enhancements.size() - 1).loadKw = jsonObj.getString("sLoadKW");
                                enhancements.get(enhancements.size() - 1).commissionDate = jsonObj.getString("sCommissionDate");
                                enhancements.get(enhancements.size() - 1).dtrCommissionDate = jsonObj.getString("sDtrcommdate");
                                enhancements.get(enhancements.size() - 1).failureDate = jsonObj.getString("sFailureDate");
                                enhancements.get(enhancements.size() - 1).reason = jsonObj.getString("sReason");
                                enhancements.get(enhancements.size() - 1).section = jsonObj.getString("sSection");
                                enhancements.get(enhancements.size() - 1).dtcReading = jsonObj.getString("sDTCReading");
                                enhancements.get(enhancements.size() - 1).declareStatus = jsonObj.getString("sDeclareStatus");

                                enhancements.get(enhancements.size() - 1).accessType = jsonObj.getString("sAccessType");
                            }
                            // The first page of a mode gets a new adapter over the same list.
                            // Later pages were appended to that list already, so a notify is
                            // enough to show them.
                            if (!loadingMore) {
                                adapter = new EnhancementAdapter(DtcEnhancementFragment.this.getActivity(), R.layout.sinlerow_listof_enhancement, enhancements);
                                listView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The empty view appears whenever the adapter holds no rows, including
                            // when a page comes back empty.
                            listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
                            // A new listener replaces the old one on every response. It reads
                            // scrollLimit and pageNumber from the fragment at scroll time, so it
                            // always sees the current window.
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    // This fires only when the count up to the last visible row
                                    // equals scrollLimit exactly. Because scrollLimit moves on at
                                    // once, later scroll events at the same spot do not refire.
                                    // Example: with scrollLimit 10 and maxPageSize 10, pageNumber
                                    // becomes 2, previousRow becomes "11", and scrollLimit and
                                    // nextRow become 20. If a reply has fewer rows than asked, the
                                    // list never reaches the new limit, so no further page is
                                    // requested.
                                    if ((firstVisibleItem + visibleItemCount) == scrollLimit) {
                                        loadingMore = true;
                                        if (AppHelper.isNetworkAvailable(DtcEnhancementFragment.this.getActivity())) {
                                            pageNumber++;
                                            previousRow = String.valueOf(scrollLimit + 1);
                                            scrollLimit = AppHelper.maxPageSize * pageNumber;
                                            nextRow = String.valueOf(scrollLimit);

                                            // The next page loads through LoadCreateTask, which
                                            // calls this same method again with the advanced
                                            // window.
                                            new LoadCreateTask().execute();
                                        } else {
                                            // Offline, the window stays where it was. Scrolling
                                            // back to the same end therefore shows this toast
                                            // again and retries.
                                            Toast.makeText(DtcEnhancementFragment.this.getActivity(), "No internet connectivity found", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // The exception text itself is shown to the user in the toast.
                            e.printStackTrace();
                            //Alert for exception
                            Toast.makeText(DtcEnhancementFragment.this.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                            ProgressHelper.hideProgress();
                        }
                        // Runs after both parse success and parse failure, so the progress
                        // indicator closes either way.
                        ProgressHelper.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors close the progress indicator and leave the list as it
                // was, with the window already advanced.
                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, DtcEnhancementFragment.this.getActivity());
            }
        });
        // Tagged with the fragment so that onDestroy can cancel exactly this fragment's requests.
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same flow as loadCreateEnhancements, but against LoadShowDTCEnhancement. The body carries no
     * sTCCode, and each record reads sEnhancedCapacity and sFailureId instead of sDtrcommdate and
     * sDeclareStatus.
     */
    public void loadShowEnhancements() {
        ProgressHelper.showProgress(getActivity());
        String url = AppHelper.serviceUrl + "LoadShowDTCEnhancement/";
        url = url.replace(" ", "%20");
        Map<String, String> postParams = new HashMap<String, String>();
        //To Post the Params as json String
        postParams.put("sOfficeCode", AppHelper.officeCode);
        postParams.put("sDTCCode", dtcCode);
        postParams.put("sDTCName", dtcName);
        postParams.put("sPreviousRow", previousRow);
        postParams.put("NextRow", nextRow);
        postParams.put("sRoleId", AppHelper.roleId);

        JSONObject object = new JSONObject(postParams);

        //Adding Json Object Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            //For Json Parsing
                            JSONArray array = response.getJSONArray("lstEnhance");
                            // As in the create list, a missing key stops parsing, and the rows
                            // added before it stay in the list.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                enhancements.add(new FailureRecord());
                                enhancements.get(enhancements.size() - 1).dtcCode = jsonObj.getString("sDTCCode");
                                enhancements.get(enhancements.size() - 1).dtcName = jsonObj.getString("sDTCName");
                                enhancements.get(enhancements.size() - 1).trCode = jsonObj.getString("sTCCode");
                                enhancements.get(enhancements.size() - 1).makeName = jsonObj.getString("sMakeName");
                                enhancements.get(enhancements.size() - 1).capacity = jsonObj.getString("sCapacity");
                                enhancements.get(enhancements.size() - 1).status = jsonObj.getString("sStatus");
                                enhancements.get(enhancements.size() - 1).enhancedCapacity = jsonObj.getString("sEnhancedCapacity");
                                enhancements.get(enhancements.size() - 1).serialNumber = jsonObj.getString("sDTrSerialNumber");
                                enhancements.get(enhancements.size() - 1).serviceDate = jsonObj.getString("sServiceDate");
                                enhancements.get(enhancements.size() - 1).loadHp = jsonObj.getString("sLoadHP");
                                enhancements.get(enhancements.size() - 1).loadKw = jsonObj.getString("sLoadKW");
                                enhancements.get(enhancements.size() - 1).commissionDate = jsonObj.getString("sCommissionDate");
                                enhancements.get(enhancements.size() - 1).failureDate = jsonObj.getString("sFailureDate");
                                enhancements.get(enhancements.size() - 1).reason = jsonObj.getString("sReason");
                                enhancements.get(enhancements.size() - 1).section = jsonObj.getString("sSection");
                                enhancements.get(enhancements.size() - 1).dtcReading = jsonObj.getString("sDTCReading");
                                enhancements.get(enhancements.size() - 1).failureId = jsonObj.getString("sFailureId");
                                enhancements.get(enhancements.size() - 1).accessType = jsonObj.getString("sAccessType");
                            }
                            // New adapter for the first page of this mode, notify for later pages,
                            // exactly as in the create list.
                            if (!loadingMore) {
                                adapter = new EnhancementAdapter(DtcEnhancementFragment.this.getActivity(), R.layout.sinlerow_listof_enhancement, enhancements);
                                listView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    // Same window arithmetic as the create list, but the next page
                                    // goes through LoadShowTask.
                                    if ((firstVisibleItem + visibleItemCount) == scrollLimit) {
                                        loadingMore = true;
                                        if (AppHelper.isNetworkAvailable(DtcEnhancementFragment.this.getActivity())) {
                                            pageNumber++;
                                            previousRow = String.valueOf(scrollLimit + 1);
                                            scrollLimit = AppHelper.maxPageSize * pageNumber;
                                            nextRow = String.valueOf(scrollLimit);
                                            new LoadShowTask().execute();
                                        } else {
                                            Toast.makeText(DtcEnhancementFragment.this.getActivity(), "No internet connectivity found", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Alert for exception
                            Toast.makeText(DtcEnhancementFragment.this.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                            ProgressHelper.hideProgress();
                        }
                        ProgressHelper.hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, DtcEnhancementFragment.this.getActivity());
            }
        });
        // The same tag as the create request, so a single cancelAll in onDestroy covers both
        // lists.
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        // A reply still on its way would come to a screen that no longer has its activity.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }

    /**
     * Runs loadCreateEnhancements from doInBackground. That call only queues the Volley request
     * and returns, so onPostExecute hides the progress without waiting for the reply, and the
     * response listener hides it again when the reply arrives.
     */
    private class LoadCreateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            ProgressHelper.showProgress(DtcEnhancementFragment.this.getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                loadCreateEnhancements();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressHelper.hideProgress();

        }
    }

    /**
     * Counterpart of LoadCreateTask for the show list. It queues loadShowEnhancements and hides
     * the progress once the request is queued.
     */
    private class LoadShowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            ProgressHelper.showProgress(DtcEnhancementFragment.this.getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                loadShowEnhancements();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ProgressHelper.hideProgress();

        }
    }

}
