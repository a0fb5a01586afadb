/*
 * Shows the failure records for one DTC in a swipeable, filterable, paged list, fetched from one
 * of two service endpoints chosen by radio buttons. onCreateView reads the DTC codes from the
 * arguments and the office code from preferences. It then starts a load for whichever radio is
 * checked, and each radio click resets the row window and reloads. Both load methods post a JSON
 * body with the current row window, append the parsed rows to failureList (which the adapter
 * wraps), and install a scroll listener that advances the window and queues the next page through
 * an AsyncTask. Requests are tagged with the fragment and cancelled in onDestroy.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import model.EstimationItem;

import adapter.FailureAdapter;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtcFailureFragment extends Fragment {
    View rootView;
    /**
     * Codes and name taken from the fragment arguments in onCreateView and sent with every
     * request; dtrCode goes only to the create endpoint, as sTCCode.
     */
    String dtcCode,dtcName,dtrCode;
    private SwipeMenuListView listView;
    FailureAdapter adapter;
    /**
     * Shared row store: both load methods append to it, and the adapter is built over this same
     * list, so later pages appear once notifyDataSetChanged is called.
     */
    private List<EstimationItem> failureList = new ArrayList<EstimationItem>();
    RadioButton allRadio,alreadyCreatedRadio;
    EditText filterEditText;
    LinearLayout filterLayout;
    /**
     * Row window sent to the service as sPreviousRow and NextRow; kept as strings because they go
     * straight into the request map.
     */
    String previousRow,nextRow;
    /**
     * pageNumber counts the loaded pages and scrollLimit holds the end row of the last requested
     * window; both are reset by onCreateView and each radio click before they are used.
     */
    int pageNumber=1,scrollLimit=5;
    /**
     * Selects what a response does with the adapter: false builds a new adapter over failureList,
     * true only refreshes the existing one. It turns true on the first paging scroll and goes back
     * to false only on a reset.
     */
    Boolean loadingMore=false;
    RelativeLayout errorLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_failure__details__view, container, false);
        // A new view starts from an empty list; rows of an earlier view would show twice.
        failureList.clear();

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back is handled here rather than by the back stack: it swaps in the search screen and
        // pops every back-stack entry.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LoginSearchFragment searchFragment = new LoginSearchFragment();
                    FragmentTransaction transaction = DtcFailureFragment.this.getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.frame, searchFragment);
                    transaction.commit();
                    // POP_BACK_STACK_INCLUSIVE with a null name pops all entries, so Back from the
                    // search screen does not return to this list.
                    DtcFailureFragment.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    return true;
                }
                return false;
            }
        });


        // Only a warning; the load below is still attempted and its failure is reported by the
        // Volley error listener.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);
        }

        listView =(SwipeMenuListView)rootView. findViewById(R.id.lvFailureDetailView);
        filterLayout=(LinearLayout)rootView.findViewById(R.id.llautoFilter);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hide_volley_error);
        final InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        filterEditText = (EditText) rootView.findViewById(R.id.autoFilter);
        // The stored office code is read with the current AppHelper.officeCode as the default and
        // then passed through AppHelper.decrypt; the decrypted value is what every request sends
        // as sOfficeCode.
        AppHelper.officeCode = getActivity().getApplicationContext()
                .getSharedPreferences("mydata", Context.MODE_PRIVATE)
                .getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        // getArguments must be non-null, so the fragment has to be created with a bundle carrying
        // these three keys.
        dtcCode=getArguments().getString("DTCCODE");
        dtcName=getArguments().getString("DTCNAME");
        dtrCode=getArguments().getString("DTRCODE");


        allRadio=(RadioButton)rootView.findViewById(R.id.rdAll);
        alreadyCreatedRadio=(RadioButton)rootView.findViewById(R.id.rdAlreadyCreated);
        // The listener fields are set by field initializers during construction, so they are
        // already non-null when onCreateView runs.
        allRadio.setOnClickListener(allClickListener);
        alreadyCreatedRadio.setOnClickListener(alreadyCreatedClickListener);

        filterEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lower-cased with the device locale before it is passed to the
                // adapter's filter.
                String text = filterEditText.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter is created only after the first response; before then there is
                // nothing to filter.
                if (adapter != null) adapter.filter(text);


            }

        });

        // The two checks are independent; the checked state of the layout's radio buttons decides
        // which endpoint supplies the first page.
        if (allRadio.isChecked()) {
            previousRow=AppHelper.firstPreviousRow;
            nextRow=AppHelper.firstNextRow;
            pageNumber=1;
            // The scroll check compares against the end row of the last request; later windows
            // are sized by maxPageSize.
            scrollLimit=Integer.parseInt(nextRow);
            loadingMore=false;
            loadCreateFailureDetails();
        }

        if (alreadyCreatedRadio.isChecked()) {
            previousRow=AppHelper.firstPreviousRow;
            nextRow=AppHelper.firstNextRow;
            pageNumber=1;
            scrollLimit=Integer.parseInt(nextRow);
            loadingMore=false;
            loadShowFailureDetails();
        }
        return rootView;
    }

    /**
     * Resets paging and loads the create list from the first window; loadingMore is false, so the
     * response builds a new adapter.
     */
    View.OnClickListener allClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            previousRow=AppHelper.firstPreviousRow;
            nextRow=AppHelper.firstNextRow;
            // Switching tabs resets the window to the first page and clears the adapter before
            // loading, so the new request starts a fresh list. There is no adapter to clear until
            // a load has succeeded.
            pageNumber=1;
            scrollLimit=Integer.parseInt(nextRow);
            loadingMore=false;
            filterLayout.setVisibility(View.VISIBLE);
            // Clearing the field fires afterTextChanged, which filters with an empty string before
            // the adapter is cleared below.
            filterEditText.setText("");
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadCreateFailureDetails();

        }

    };

    /**
     * Same reset as allClickListener, but reloads from the show endpoint.
     */
    View.OnClickListener alreadyCreatedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            previousRow=AppHelper.firstPreviousRow;
            nextRow=AppHelper.firstNextRow;
            pageNumber=1;
            scrollLimit=Integer.parseInt(nextRow);
            loadingMore=false;
            filterLayout.setVisibility(View.VISIBLE);
            filterEditText.setText("");
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadShowFailureDetails();

        }

    };

    /**
     * Runs one paging load for the show list: the progress dialog is shown on the UI thread, the
     * load method runs in doInBackground, and the dialog is dismissed in onPostExecute. Exceptions
     * from the load are only printed.
     */
    private class ShowFailureLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadShowFailureDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            ProgressHelper.showProgress(DtcFailureFragment.this.getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //dismiss dialog
            ProgressHelper.dismissProgress();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Posts the office code, DTC code and name, and the current row window to LoadShowDTCFailure.
     * On success it appends each entry of lstDeclareData to failureList, creates or refreshes the
     * adapter depending on loadingMore, and installs the paging scroll listener. On failure it
     * dismisses the progress dialog and shows the Volley error.
     */
    public void loadShowFailureDetails() {
        ProgressHelper.showProgress(getActivity());
        String url = AppHelper.serviceUrl + "LoadShowDTCFailure/";
        // Spaces in the configured base URL are percent-encoded so the URL stays valid.
        url = url.replace(" ", "%20");
        Map<String, String> params = new HashMap<>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sDTCCode", dtcCode);
        params.put("sDTCName", dtcName);
        params.put("sPreviousRow", previousRow);
        params.put("NextRow", nextRow);

        // The map is sent as a JSON body. The keys must match the service field names exactly,
        // including "NextRow", which has no "s" prefix.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONArray and each getString throw JSONException when a key is missing.
                    // The batch then stops at that field, but the rows already added, including
                    // the partly filled current one, stay in failureList.
                    JSONArray jsonArray = response.getJSONArray("lstDeclareData");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A blank item is appended first and filled through get(size - 1), so
                        // every field below lands on the row just added.
                        failureList.add(new EstimationItem());
                        failureList.get(failureList.size() - 1).dtcCode = jsonObject.getString("sDTCCode");
                        failureList.get(failureList.size() - 1).dtcName = jsonObject.getString("sDTCName");
                        failureList.get(failureList.size() - 1).tcCode = jsonObject.getString("sTCCode");
                        failureList.get(failureList.size() - 1).makeName = jsonObject.getString("sMakeName");
                        failureList.get(failureList.size() - 1).capacity = jsonObject.getString("sCapacity");
                        failureList.get(failureList.size() - 1).status = jsonObject.getString("sStatus");
                        failureList.get(failureList.size() - 1).loadHp = jsonObject.getString("sLoadHP");
                        failureList.get(failureList.size() - 1).loadKw = jsonObject.getString("sLoadKW");
                        failureList.get(failureList.size() - 1).dtcCommissionDate = jsonObject.getString("sDtcCommissionDate");
                        failureList.get(failureList.size() - 1).dtrCommissionDate = jsonObject.getString("sDtrCommissionDate");
                        failureList.get(failureList.size() - 1).failureDate = jsonObject.getString("sFailureDate");
                        failureList.get(failureList.size() - 1).reason = jsonObject.getString("sReason");
                        failureList.get(failureList.size() - 1).section = jsonObject.getString("sSection");
                        failureList.get(failureList.size() - 1).dtcReading = jsonObject.getString("sDTCReading");

                        failureList.get(failureList.size() - 1).failureId = jsonObject.getString("sFailureId");
                        failureList.get(failureList.size() - 1).dtcId = jsonObject.getString("sDTCId");
                        failureList.get(failureList.size() - 1).declareStatus = jsonObject.getString("sDeclareStatus");
                        failureList.get(failureList.size() - 1).dtrDateEnable = jsonObject.getString("sDtrDateEnable");


                        failureList.get(failureList.size() - 1).dtrSerialNumber = jsonObject.getString("sDTrSerialNumber");
                        failureList.get(failureList.size() - 1).manfDate = jsonObject.getString("sManfDate");
                        failureList.get(failureList.size() - 1).guaranteeType = jsonObject.getString("sGuarenteeType");
                        failureList.get(failureList.size() - 1).lastRepairedBy = jsonObject.getString("sLastRepairedBy");
                        failureList.get(failureList.size() - 1).lastRepairedDate = jsonObject.getString("sLastRepairedDate");


                        failureList.get(failureList.size() - 1).failureType = jsonObject.getString("sFailureType");
                        failureList.get(failureList.size() - 1).htBusing = jsonObject.getString("sHTBusing");
                        failureList.get(failureList.size() - 1).ltBusing = jsonObject.getString("sLTBusing");
                        failureList.get(failureList.size() - 1).htBusingRod = jsonObject.getString("sHTBusingRod");
                        failureList.get(failureList.size() - 1).ltBusingRod = jsonObject.getString("sLTBusingRod");
                        failureList.get(failureList.size() - 1).drainValue = jsonObject.getString("sDrainValue");
                        failureList.get(failureList.size() - 1).oilLevel = jsonObject.getString("sOilLevel");
                        failureList.get(failureList.size() - 1).oilQty = jsonObject.getString("sOilQty");
                        failureList.get(failureList.size() - 1).tankCondition = jsonObject.getString("sTankCondition");
                        failureList.get(failureList.size() - 1).explosionVentValve = jsonObject.getString("sExplosionVentValve");
                        failureList.get(failureList.size() - 1).breather = jsonObject.getString("sBreather");
                        // Only this value is trimmed, so surrounding whitespace from the service
                        // does not reach the item.
                        failureList.get(failureList.size() - 1).failedEnhancedCapacity = jsonObject.getString("sFailedEnahancedCapacity").trim();
                        failureList.get(failureList.size() - 1).docketDate = jsonObject.getString("sdocketDate");
                        failureList.get(failureList.size() - 1).accessType = jsonObject.getString("sAccessType");
                        failureList.get(failureList.size() - 1).rating = jsonObject.getString("sRating");
                        // getString renders a JSON null as the text "null"; that text is stored as
                        // an empty string instead.
                        failureList.get(failureList.size() - 1).selfExecutionStatus = jsonObject.getString("sSelfExecutionStatus").equals("null") ? ""
                                : jsonObject.getString("sSelfExecutionStatus");

                    }

                    // The first response after a reset binds a new adapter to failureList; paged
                    // responses only signal the change, so the list keeps its scroll position.
                    if (!loadingMore) {
                        adapter = new FailureAdapter(DtcFailureFragment.this.getActivity(),
                                R.layout.singlerow_failure_entry, failureList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The emptyElement view is shown by the list whenever the adapter has no rows.
                    listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
                    // A fresh scroll listener is installed after every response and replaces the
                    // previous one. It therefore always reads the current scrollLimit and pageNumber
                    // fields.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                            // fetch the next page once the last row of the current page is visible
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            // Paging keys off scrollLimit, the end row of the last request, not
                            // totalItemCount. The next page is requested only when the visible end
                            // equals that row count exactly, so a page that returns fewer rows
                            // than requested never reaches it, and no further load is triggered.
                            if ((lastInScreen == scrollLimit)) {
                                loadingMore = true;
                                if (AppHelper.isNetworkAvailable(DtcFailureFragment.this.getActivity())) {
                                    pageNumber = pageNumber + 1;
                                    // previousRow must be computed before scrollLimit is
                                    // overwritten. For example, with a first window ending at 5
                                    // and maxPageSize 10, page 2 requests rows 6 to 20, and page 3
                                    // requests rows 21 to 30.
                                    previousRow = String.valueOf(scrollLimit + 1);
                                    // Window ends are multiples of maxPageSize, so only the first
                                    // window's size depends on the configured first row.
                                    scrollLimit = AppHelper.maxPageSize * pageNumber;
                                    nextRow = String.valueOf(scrollLimit);

                                    // A new task is created for each trigger because an AsyncTask
                                    // runs once. With loadingMore already true, the response
                                    // refreshes the existing adapter instead of replacing it.
                                    new ShowFailureLoadTask().execute();
                                } else {
                                    // loadingMore stays true but the window is unchanged, so
                                    // scrolling back to the same row triggers another attempt.
                                    Toast.makeText(DtcFailureFragment.this.getActivity(), "No internet connectivity found",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DtcFailureFragment.this.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    // The progress dialog is dismissed whether parsing succeeds or fails.
                    ProgressHelper.dismissProgress();
                }
                ProgressHelper.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                // The error is passed to the shared helper together with the activity that
                // displays it.
                AppHelper.showVolleyError(error, DtcFailureFragment.this.getActivity());

            }

        });
        AppHelper.applyRetryPolicy(request);
        // The fragment itself is the tag, which lets onDestroy cancel exactly the requests queued
        // from here.
        request.setTag(this);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same flow as ShowFailureLoadTask, but it runs the create-list load, so paging in that mode
     * keeps using LoadCreateDTCFailure.
     */
    private class CreateFailureLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadCreateFailureDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            ProgressHelper.showProgress(DtcFailureFragment.this.getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //dismiss dialog
            ProgressHelper.dismissProgress();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Same request and response handling as loadShowFailureDetails, sent to LoadCreateDTCFailure
     * with dtrCode added as sTCCode.
     */
    public void loadCreateFailureDetails() {
        ProgressHelper.showProgress(getActivity());
        String url = AppHelper.serviceUrl + "LoadCreateDTCFailure/";
        url = url.replace(" ", "%20");
        Map<String, String> params = new HashMap<>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sDTCCode", dtcCode);
        params.put("sDTCName", dtcName);
        params.put("sPreviousRow", previousRow);
        params.put("NextRow", nextRow);
        params.put("sTCCode", dtrCode);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("lstDeclareData");
                    // Fewer fields are read here than in the show list: failure id, failure-type
                    // and inspection fields are not set and keep their EstimationItem defaults.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        failureList.add(new EstimationItem());
                        failureList.get(failureList.size() - 1).dtcCode = jsonObject.getString("sDTCCode");
                        failureList.get(failureList.size() - 1).dtcName = jsonObject.getString("sDTCName");
                        failureList.get(failureList.size() - 1).tcCode = jsonObject.getString("sTCCode");
                        failureList.get(failureList.size() - 1).makeName = jsonObject.getString("sMakeName");
                        failureList.get(failureList.size() - 1).capacity = jsonObject.getString("sCapacity");
                        failureList.get(failureList.size() - 1).status = jsonObject.getString("sStatus");
                        failureList.get(failureList.size() - 1).loadHp = jsonObject.getString("sLoadHP");
                        failureList.get(failureList.size() - 1).loadKw = jsonObject.getString("sLoadKW");
                        failureList.get(failureList.size() - 1).dtcCommissionDate = jsonObject.getString("sDtcCommissionDate");
                        failureList.get(failureList.size() - 1).dtrCommissionDate = jsonObject.getString("sDtrCommissionDate");
                        failureList.get(failureList.size() - 1).failureDate = jsonObject.getString("sFailureDate");
                        failureList.get(failureList.size() - 1).reason = jsonObject.getString("sReason");
                        failureList.get(failureList.size() - 1).section = jsonObject.getString("sSection");
                        failureList.get(failureList.size() - 1).dtcReading = jsonObject.getString("sDTCReading");

                        failureList.get(failureList.size() - 1).dtrSerialNumber = jsonObject.getString("sDTrSerialNumber");
                        failureList.get(failureList.size() - 1).manfDate = jsonObject.getString("sManfDate");
                        failureList.get(failureList.size() - 1).guaranteeType = jsonObject.getString("sGuarenteeType");
                        failureList.get(failureList.size() - 1).lastRepairedBy = jsonObject.getString("sLastRepairedBy");
                        failureList.get(failureList.size() - 1).lastRepairedDate = jsonObject.getString("sLastRepairedDate");

                        failureList.get(failureList.size() - 1).dtcId = jsonObject.getString("sDTCId");
                        failureList.get(failureList.size() - 1).declareStatus = jsonObject.getString("sDeclareStatus");
                        failureList.get(failureList.size() - 1).dtrDateEnable = jsonObject.getString("sDtrDateEnable");
                        failureList.get(failureList.size() - 1).accessType = jsonObject.getString("sAccessType");
                        failureList.get(failureList.size() - 1).rating = jsonObject.getString("sRating");
                        failureList.get(failureList.size() - 1).selfExecutionStatus = jsonObject.getString("sSelfExecutionStatus").equals("null") ? ""
                                : jsonObject.getString("sSelfExecutionStatus");
                    }
                    // Same rule as the show list: a new adapter on the first page after a reset, a
                    // refresh on later pages.
                    if (!loadingMore) {
                        adapter = new FailureAdapter(DtcFailureFragment.this.getActivity(),
                                R.layout.singlerow_failure_entry, failureList);
                            listView.setAdapter(adapter);
                        } else {
                        adapter.notifyDataSetChanged();
                    }

                    listView.setEmptyView(rootView.findViewById(R.id.emptyElement));
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                            // fetch the next page once the last row of the current page is visible
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            // Same window arithmetic as the show-list listener, but it queues
                            // CreateFailureLoadTask so every page comes from the create endpoint.
                            if ((lastInScreen == scrollLimit)) {
                                loadingMore = true;
                                if (AppHelper.isNetworkAvailable(DtcFailureFragment.this.getActivity())) {
                                    pageNumber = pageNumber + 1;
                                    previousRow = String.valueOf(scrollLimit + 1);
                                    scrollLimit = AppHelper.maxPageSize * pageNumber;
                                    nextRow = String.valueOf(scrollLimit);

                                    new CreateFailureLoadTask().execute();
                                } else {
                                    Toast.makeText(DtcFailureFragment.this.getActivity(), "No internet connectivity found",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // The exception text is shown to the user, and the dialog is closed here as
                    // well as after the try block.
                    Toast.makeText(DtcFailureFragment.this.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    ProgressHelper.dismissProgress();
                    e.printStackTrace();
                }
                ProgressHelper.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                AppHelper.showVolleyError(error, DtcFailureFragment.this.getActivity());
                // Only this endpoint's error path hides the error layout after the helper has
                // reported the error.
                errorLayout.setVisibility(View.GONE);
            }

        });
        AppHelper.applyRetryPolicy(request);
        request.setTag(this);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        // A reply still on its way would come to a screen that no longer has its activity.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
}
