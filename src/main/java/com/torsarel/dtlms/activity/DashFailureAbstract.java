/*
 * Shows a secure screen listing DTC failure figures per section for the stored office, with a
 * search box that filters the list. onCreate reads and decrypts the office code into the shared
 * AppHelper.officeCode, then calls loadDtcFailureAbstract, which posts that code through the app's
 * Volley queue. The success listener turns each element of the reply's lstDTC array into a
 * Section. Only after that does it create the SectionAdapter, so the text watcher filters only
 * once a reply has been parsed. A failed request hides the filter row instead.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import adapter.SectionAdapter;
import model.Section;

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

public class DashFailureAbstract extends AppCompatActivity {
    EditText searchField;
    LinearLayout filterLayout;
    private ListView listView;
    private SectionAdapter listAdapter;
    /**
     * Backing rows for the adapter. Nothing in this class clears it, so each reply's rows are
     * appended after those already held.
     */
    private List<Section> dtcItems = new ArrayList<>();

    public void loadDtcFailureAbstract() {

        ProgressHelper.showProgress(DashFailureAbstract.this);
        String url = AppHelper.serviceUrl + "LoadDTCFailureAbstract/";
        final Map<String, String> params = new HashMap<>();

        params.put("sOfficeCode", AppHelper.officeCode);
        // The body is a JSON object built from params, here {"sOfficeCode": decrypted office
        // code}, so AppHelper.officeCode must already be set when this runs. Both listeners run on
        // the main thread, which lets them touch the views directly.
        JsonObjectRequest jsonDtcRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject dtcResult) {

                try {
                    JSONArray dtcResultArray = dtcResult.getJSONArray("lstDTC");
                    for (int m = 0; m < dtcResultArray.length(); m++) {
                        JSONObject dtcResultObj = dtcResultArray.getJSONObject(m);
                        // Each element first appends an empty Section, then fills it through the
                        // last index. A missing key throws JSONException, which leaves the rows
                        // added so far in the list but skips creating the adapter.
                        dtcItems.add(new Section());

                        dtcItems.get(dtcItems.size() - 1).sectionName = dtcResultObj.getString("sSection");
                        dtcItems.get(dtcItems.size() - 1).sectionCode = dtcResultObj.getString("sLocationCode");
                        // The failures of this year, quarter and month are kept as the server's
                        // strings.
                        dtcItems.get(dtcItems.size() - 1).capacity = dtcResultObj.getString("sTcCapacity");
                        dtcItems.get(dtcItems.size() - 1).currentYear = dtcResultObj.getString("sCount");
                        dtcItems.get(dtcItems.size() - 1).currentQuarter = dtcResultObj.getString("sCurrentStatus");
                        dtcItems.get(dtcItems.size() - 1).currentMonth = dtcResultObj.getString("sManfDate");
                    }
                    // The adapter is built only after a parsed reply, so until the first successful
                    // load there is nothing to filter and the search text is left unapplied.
                    listAdapter = new SectionAdapter(DashFailureAbstract.this, R.layout.singlerow_dashfailure_abstact, dtcItems);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // An empty lstDTC array shows the emptyElement view in place of the list.
                    listView.setEmptyView(findViewById(R.id.emptyElement));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DashFailureAbstract.this, e.toString(), Toast.LENGTH_SHORT).show();
                    ProgressHelper.hideProgress();
                }
                ProgressHelper.hideProgress();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hideProgress();
                AppHelper.showVolleyError(error, DashFailureAbstract.this);
                // On a network or server error no list is built, so the search row is hidden
                // rather than left with nothing to filter.
                filterLayout.setVisibility(View.GONE);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonDtcRequest);

    }

    @Override
    public void onBackPressed() {

        finish();
        // Called right after finish so the closing screen slides down while the screen beneath
        // appears with no animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_dash_failure_abstract);

        searchField = (EditText) findViewById(R.id.txtSearchdashAbstract);
        filterLayout = (LinearLayout) findViewById(R.id.llautoFilter);
        // If Build.VERSION.SDK_INT is greater than or equal to 21(Lollipop) it
        // will set the color of status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(this.getResources().getColor(R.color.gray));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#efefef")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#454444'>DTC Failure Abstract</font>"));
        getSupportActionBar().setElevation(0.0F);
        // The list view must be found before the load starts, since the success listener sets the
        // adapter on it.
        listView = (ListView) findViewById(R.id.mListViewAbstarct);

        //checking the internet access
        if (!AppHelper.isNetworkAvailable(this)) {
            // A missing connection only shows a snackbar; the request below is still queued.
            AppHelper.showSnackbar(this, AppHelper.noInternetMessage);
        }

        //getting office code
        SharedPreferences sp = getApplicationContext().getSharedPreferences("mydata", MODE_PRIVATE);
        // The stored value is read with the current office code as its default, then decrypted in
        // place, overwriting the shared AppHelper field that the request parameters read.
        AppHelper.officeCode = sp.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        //Load Dtc Fail abstract data
        loadDtcFailureAbstract();

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The query is lower-cased with the device locale, so typing "ABC" filters with
                // "abc". The null check covers typing before the first successful reply.
                String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                if (listAdapter != null) {
                    listAdapter.filterByText(text);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow set in onCreate, closes the screen the same
        // way as the back button and reports the event as handled.
        onBackPressed();
        return true;

    }

}
