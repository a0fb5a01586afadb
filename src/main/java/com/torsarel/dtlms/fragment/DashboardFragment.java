/*
 * Builds a dashboard screen from three JSON POST services: a set of counts shown as text, a
 * monthly bar chart, and a role's access rights stored in a local database. onCreateView reads the
 * office name, role and office code from the "mydata" preferences, decrypts them into shared
 * AppHelper fields, inflates a layout chosen by role, binds every view field and then queues the
 * requests. Each response callback either writes server strings into the bound TextViews and
 * starts the shared rotate animation on its icons, or builds the chart data. The load methods rely
 * on onCreateView having bound the views, loaded rotateAnimation and found barChart, and they
 * refill a blank office code or role from the same preferences before use.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.AccessRight;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    /**
     * Root of whichever layout onCreateView inflated; every findViewById lookup and the view
     * handed back to the framework come from it.
     */
    View rootView;
    /**
     * Icons that the load callbacks spin with rotateAnimation once their counts arrive;
     * onCreateView binds them, and the callbacks depend on that having happened.
     */
    ImageView skIcon, repairGoodIcon, faultyIcon, releaseGoodIcon, mobileTransformerIcon, lessThan25Icon, icon25to100,
            icon125to250, greaterThan250Icon, pendingIssueIcon, pendingRepairIcon, pendingReceiveIcon, firstIcon, secondIcon,
            thirdIcon, fourthIcon, fifthIcon, crIcon, riIcon, decommIcon, sixthIcon, seventhIcon, eighthIcon, ninthIcon,
            tenthIcon, eleventhIcon, twelfthIcon, thirteenthIcon, repairedGoodIcon,
            singleThirdIcon, singleFourthIcon, singleFifthIcon;
    /**
     * Count views filled by loadTransformerCounts, plus locationText, which shows the office name.
     */
    TextView pendingEstimationSkText, repairGoodCountText, releaseGoodCountText, mobileTransformerCountText, lessThan25CountText,
            count25to100Text, count125to250Text, greaterThan250CountText, pendingIssueCountText, pendingRepairCountText,
            pendingReceiveCountText, newCountText, locationText;
    /**
     * Views filled by loadPendingCounts, which sets six of them on every parsed response and the
     * others only under its status check.
     */
    private TextView totalDtcFailureText, pendingEstimationText, riCountText, crCountText, totalRepairText, fieldRepairText,
            storeRepairText, faultyRepairText, repairedGoodText, totalInboxText, inboxApprovedText, inboxPendingText,
            inboxRejectText, commCountText, indentCountText, woCountText, totalDtcCountText, decommCountText,
            woCountSingleText, receiveDtrCountText, commCountSingleText;
    /**
     * Chart state rebuilt from scratch in each loadBarGraph response: two entry lists become two
     * data sets, which become barData on barChart.
     */
    ArrayList<BarDataSet> dataSets = null;
    ArrayList<BarEntry> presentEntries;
    ArrayList<BarEntry> previousEntries;
    BarData barData;
    BarDataSet currentYearSet, previousYearSet;
    BarChart barChart;
    /**
     * Monthly counts for the current year, overwritten from the response each time loadBarGraph
     * parses one; they stay 0 until then.
     */
    int presentJan = 0, presentFeb = 0, presentMar = 0, presentApr = 0, presentMay = 0, presentJun = 0, presentJul = 0, presentAug = 0, presentSep = 0, presentOct = 0, presentNov = 0, presentDec = 0;
    /**
     * Matching monthly counts for the previous year, drawn as the second data set.
     */
    int previousJan = 0, previousFeb = 0, previousMar = 0, previousApr = 0, previousMay = 0, previousJun = 0, previousJul = 0, previousAug = 0, previousSep = 0, previousOct = 0, previousNov = 0, previousDec = 0;
    /**
     * One Animation loaded from R.anim.dash_rotate in onCreateView and shared by every icon the
     * callbacks start.
     */
    Animation rotateAnimation;

    /**
     * Scratch fields that the access-rights loop overwrites for each item; after the loop they
     * hold the last item's type and id.
     */
    String accessType, boId;

    /**
     * Public no-argument constructor, which the Android framework uses when it re-creates a
     * Fragment.
     */
    public DashboardFragment() {

    }


    /**
     * Builds a new list of the twelve x-axis labels; position i names the month whose BarEntry
     * uses x-index i, so index 0 is JAN and index 11 is DEC.
     */
    private ArrayList<String> monthLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("JAN");
        labels.add("FEB");
        labels.add("MAR");
        labels.add("APR");
        labels.add("MAY");
        labels.add("JUN");
        labels.add("JUL");
        labels.add("AUG");
        labels.add("SEP");
        labels.add("OCT");
        labels.add("NOV");
        labels.add("DEC");
        return labels;
    }

    /**
     * Shows the progress dialog, makes sure the office code and role are loaded, then POSTs them
     * to GetTotalPendingCount_Post; the listener fills the pending-count views and starts the icon
     * animations, and the error path also closes the dialog.
     */
    public void loadPendingCounts() {
        ProgressHelper.show(getActivity());
        // Reloads the office code from preferences only when the shared value is blank; getString
        // falls back to the current value if the key is absent, and the result is passed through
        // decrypt because the stored value is encrypted.
        if (AppHelper.officeCode.trim().equals("")) {
            SharedPreferences userDetails = getActivity()
                    .getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeCode = userDetails.getString("OfficeCode",
                    AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        }
        // Same refill for the role id, which the request sends as sRoleId.
        if (AppHelper.roleId.trim().equals("")) {
            SharedPreferences userDetails = getActivity()
                    .getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.roleId = userDetails.getString("RoleId", AppHelper.roleId);
            AppHelper.roleId = AppHelper.decrypt(AppHelper.roleId);

        }
        // The request URL is the base service address plus the method name and a trailing slash.
        String webMethName = "GetTotalPendingCount_Post";
        String url = AppHelper.serviceUrl + webMethName + "/";
        // Replaces each space with %20 so that a base address containing spaces still forms a
        // usable URL.
        url = url.replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sRoleId", AppHelper.roleId);

        // The office and role go in the JSON body, not the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            // Volley delivers this on the main thread, so the views can be updated directly here.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every field is read before any view is touched: getString throws
                    // JSONException for a missing key, so one absent key leaves all views
                    // unchanged and jumps to the catch. Numeric values come back in their string
                    // form.
                    String strPENDINGESTIMATION = response.getString("estimateCount");
                    String strTOTALCOUNT = response.getString("totalCount");
                    String strPENDINGWO = response.getString("pendingforWO");
                    String strPENDINGINDENT = response.getString("pendingforIndent");
                    String strPENDINGComm = response.getString("pendingforCommission");
                    String strPENDINGRI = response.getString("pendingforRI");
                    // The status value decides below how many views are filled, and it is compared
                    // as the string "1".
                    String strOfficeType = response.getString("status");
                    String strpendingforCr = response.getString("pendingforCr");
                    String strTotalRepair = response.getString("repaireTotalDTr");
                    String strStoreRepair = response.getString("repaireStoreDTr");
                    String strFieldRepair = response.getString("repaireFieldDTr");
                    String strFaultyRepair = response.getString("repaireFaultsDTr");
                    String strInboxApprove = response.getString("inboxApprove");
                    String strInboxPending = response.getString("inboxPending");
                    String strInboxReject = response.getString("inboxReject");
                    String strInboxTotal = response.getString("inboxTotal");

                    // These three keys are read up front as well, so they must be present even
                    // when the status is not "1".
                    String strTotalDTCCount = response.getString("totalDtcCount");
                    String strSingleWorkOrderCount = response.getString("singleWorkOrderCount");
                    String strReceiveTCPendingCount = response.getString("ReceiveTCPendingCount");
                    String strComissionPendingCount = response.getString("ComissionPendingCount");


                    // Set on every parsed response, whatever the status.
                    totalDtcFailureText.setText(strTOTALCOUNT);
                    pendingEstimationText.setText(strPENDINGESTIMATION);
                    woCountText.setText(strPENDINGWO);
                    indentCountText.setText(strPENDINGINDENT);
                    commCountText.setText(strPENDINGComm);
                    riCountText.setText(strPENDINGRI);

                    // The remaining counts are only shown for status "1"
                    if (strOfficeType.equals("1")) {
                        crCountText.setText(strpendingforCr);
                        totalRepairText.setText(strTotalRepair);
                        faultyRepairText.setText(strFaultyRepair);
                        fieldRepairText.setText(strFieldRepair);
                        storeRepairText.setText(strStoreRepair);
                        inboxApprovedText.setText(strInboxApprove);
                        inboxPendingText.setText(strInboxPending);
                        inboxRejectText.setText(strInboxReject);
                        totalInboxText.setText(strInboxTotal);

                        totalDtcCountText.setText(strTotalDTCCount);
                        // These two keys are read inline rather than above, so if either is
                        // missing, the views set earlier in this block keep their new text and the
                        // later ones stay unchanged.
                        decommCountText.setText(response.getString("pendingForDicommission"));
                        repairedGoodText.setText(response.getString("strRepaireGood"));

                        woCountSingleText.setText(strSingleWorkOrderCount);
                        receiveDtrCountText.setText(strReceiveTCPendingCount);
                        commCountSingleText.setText(strComissionPendingCount);
                    }


                } catch (Exception ex) {
                    // On any parse failure the dialog is closed and execution falls through to the
                    // animation step below.
                    ProgressHelper.dismiss();
                }

                // Reached after success and after the catch alike, so the icons spin even when no
                // counts were written.
                ProgressHelper.dismiss();
                // Each icon is started with the same rotateAnimation instance that onCreateView
                // loaded.
                firstIcon.startAnimation(rotateAnimation);
                secondIcon.startAnimation(rotateAnimation);
                thirdIcon.startAnimation(rotateAnimation);
                fourthIcon.startAnimation(rotateAnimation);
                fifthIcon.startAnimation(rotateAnimation);
                riIcon.startAnimation(rotateAnimation);
                sixthIcon.startAnimation(rotateAnimation);
                seventhIcon.startAnimation(rotateAnimation);
                eighthIcon.startAnimation(rotateAnimation);
                ninthIcon.startAnimation(rotateAnimation);
                tenthIcon.startAnimation(rotateAnimation);
                eleventhIcon.startAnimation(rotateAnimation);
                twelfthIcon.startAnimation(rotateAnimation);
                thirteenthIcon.startAnimation(rotateAnimation);
                decommIcon.startAnimation(rotateAnimation);
                repairedGoodIcon.startAnimation(rotateAnimation);
                singleThirdIcon.startAnimation(rotateAnimation);
                singleFourthIcon.startAnimation(rotateAnimation);
                singleFifthIcon.startAnimation(rotateAnimation);
                crIcon.startAnimation(rotateAnimation);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is closed and AppHelper reports the
                // error against this fragment's activity.
                ProgressHelper.dismiss();
                AppHelper.showVolleyError(error, DashboardFragment.this.getActivity());

            }
        });

        // The retry policy is set before queuing, and AppController's Volley queue then sends the
        // request off the main thread.
        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Follows the same request flow as loadPendingCounts, but reads the capacity and
     * transformer-status keys of the response and fills the transformer views; onCreateView calls
     * it only for roles 2 and 5.
     */
    public void loadTransformerCounts() {
        ProgressHelper.show(getActivity());
        // Refills the office code and role exactly as loadPendingCounts does.
        if (AppHelper.officeCode.trim().equals("")) {
            SharedPreferences userDetails = getActivity()
                    .getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeCode = userDetails.getString("OfficeCode",
                    AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

        }
        if (AppHelper.roleId.trim().equals("")) {
            SharedPreferences userDetails = getActivity()
                    .getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.roleId = userDetails.getString("RoleId", AppHelper.roleId);
            AppHelper.roleId = AppHelper.decrypt(AppHelper.roleId);

        }
        // Uses the same endpoint and the same office and role body as loadPendingCounts.
        String webMethName = "GetTotalPendingCount_Post";
        String url = AppHelper.serviceUrl + webMethName + "/";
        url = url.replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sRoleId", AppHelper.roleId);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            // This runs after onCreateView has returned, even though the request is queued before
            // the views are bound, because Volley delivers responses on the main thread that is
            // still busy inside onCreateView.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Twelve keys are read here: four capacity bands, three pending states and
                    // five transformer categories. Reading all of them first means a missing key
                    // leaves every transformer view as it was.
                    String strCapacity25 = response.getString("Loadless25CapacityTCDetail");
                    String strCapacity25to100 = response.getString("Loadbtw25_100CapacityTCDetail");
                    String strCapacity125to250 = response.getString("Loadbtw125_250CapacityTCDetail");
                    String strCapacityGreaterThan250 = response.getString("Loadgreater250CapacityTCDetail");
                    String strTCpendingRepair = response.getString("LoadTCpending_repair_countDetail");
                    String strTCpendingIssue = response.getString("LoadTCpending_issue_countDetail");
                    String strTCPendingRelease = response.getString("LoadTCpending_release_countDetail");
                    String strNewTc = response.getString("NewTCDetail");
                    String strRepairGood = response.getString("REGoodTCDetail");
                    String strReleaseGood = response.getString("RPGoodTCDetail");
                    String strFaultyTc = response.getString("FaultyTCDetail");
                    String strMobileTc = response.getString("MobileTCDetail");

                    // Each count string goes straight into its view with no parsing, so whatever
                    // text the server sends is shown.
                    lessThan25CountText.setText(strCapacity25);
                    count25to100Text.setText(strCapacity25to100);
                    count125to250Text.setText(strCapacity125to250);
                    greaterThan250CountText.setText(strCapacityGreaterThan250);
                    pendingRepairCountText.setText(strTCpendingRepair);
                    pendingIssueCountText.setText(strTCpendingIssue);
                    pendingReceiveCountText.setText(strTCPendingRelease);
                    newCountText.setText(strNewTc);
                    repairGoodCountText.setText(strReleaseGood);
                    releaseGoodCountText.setText(strRepairGood);
                    pendingEstimationSkText.setText(strFaultyTc);
                    mobileTransformerCountText.setText(strMobileTc);
                    // officeName holds the decrypted office name that was read from preferences
                    // when the view was created.
                    locationText.setText(AppHelper.officeName);
                } catch (Exception ex) {
                    // A parse failure only closes the dialog; the animations below still run.
                    ProgressHelper.dismiss();
                }

                ProgressHelper.dismiss();
                // Spins the twelve transformer icons with the shared animation.
                skIcon.startAnimation(rotateAnimation);
                repairGoodIcon.startAnimation(rotateAnimation);
                releaseGoodIcon.startAnimation(rotateAnimation);
                faultyIcon.startAnimation(rotateAnimation);
                mobileTransformerIcon.startAnimation(rotateAnimation);
                lessThan25Icon.startAnimation(rotateAnimation);
                icon25to100.startAnimation(rotateAnimation);
                icon125to250.startAnimation(rotateAnimation);
                greaterThan250Icon.startAnimation(rotateAnimation);
                pendingIssueIcon.startAnimation(rotateAnimation);
                pendingRepairIcon.startAnimation(rotateAnimation);
                pendingReceiveIcon.startAnimation(rotateAnimation);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog and reports the Volley error, as loadPendingCounts does.
                ProgressHelper.dismiss();
                AppHelper.showVolleyError(error, DashboardFragment.this.getActivity());

            }
        });

        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * POSTs the office code to LoadBarGraph and turns the 24 monthly counts in the response into a
     * two-set bar chart; unlike the count loaders, it shows no progress dialog and sends no role.
     */
    public void loadBarGraph() {
        // Only the office code is refilled here, because it is the only parameter.
        if (AppHelper.officeCode.trim().equals("")) {
            SharedPreferences userDetails = getActivity()
                    .getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeCode = userDetails.getString("OfficeCode", AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
        }
        // LoadBarGraph takes only sOfficeCode in its JSON body.
        String webMethName = "LoadBarGraph";
        String url = AppHelper.serviceUrl + webMethName + "/";
        url = url.replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", AppHelper.officeCode);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            // Runs on the main thread after onCreateView has finished styling the axes, so the
            // data lands on an already configured chart.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws for a missing key or a value that cannot be read as a number,
                    // and that skips the whole chart update. July is read from presentJuly and
                    // previousJuly, not Jul.
                    presentJan = response.getInt("presentJan");
                    presentFeb = response.getInt("presentFeb");
                    presentMar = response.getInt("presentMar");
                    presentApr = response.getInt("presentApr");
                    presentMay = response.getInt("presentMay");
                    presentJun = response.getInt("presentJun");
                    presentJul = response.getInt("presentJuly");
                    presentAug = response.getInt("presentAug");
                    presentSep = response.getInt("presentSep");
                    presentOct = response.getInt("presentOct");
                    presentNov = response.getInt("presentNov");
                    presentDec = response.getInt("presentDec");

                    // Previous-year values come from the same response under the previous prefix.
                    previousJan = response.getInt("previousJan");
                    previousFeb = response.getInt("previousFeb");
                    previousMar = response.getInt("previousMar");
                    previousApr = response.getInt("previousApr");
                    previousMay = response.getInt("previousMay");
                    previousJun = response.getInt("previousJun");
                    previousJul = response.getInt("previousJuly");
                    previousAug = response.getInt("previousAug");
                    previousSep = response.getInt("previousSep");
                    previousOct = response.getInt("previousOct");
                    previousNov = response.getInt("previousNov");
                    previousDec = response.getInt("previousDec");

                    // Each entry's x-index matches its position in monthLabels; for example,
                    // BarEntry(presentMar, 2) is drawn above MAR.
                    presentEntries = new ArrayList<>();
                    presentEntries.add(new BarEntry(presentJan, 0));
                    presentEntries.add(new BarEntry(presentFeb, 1));
                    presentEntries.add(new BarEntry(presentMar, 2));
                    presentEntries.add(new BarEntry(presentApr, 3));
                    presentEntries.add(new BarEntry(presentMay, 4));
                    presentEntries.add(new BarEntry(presentJun, 5));
                    presentEntries.add(new BarEntry(presentJul, 6));
                    presentEntries.add(new BarEntry(presentAug, 7));
                    presentEntries.add(new BarEntry(presentSep, 8));
                    presentEntries.add(new BarEntry(presentOct, 9));
                    presentEntries.add(new BarEntry(presentNov, 10));
                    presentEntries.add(new BarEntry(presentDec, 11));

                    // The label names this set in the chart legend, and the colour fills this
                    // year's bars.
                    currentYearSet = new BarDataSet(presentEntries, "Current Year");
                    currentYearSet.setColor(Color.parseColor("#FF8C69"));

                    previousEntries = new ArrayList<>();
                    previousEntries.add(new BarEntry(previousJan, 0));
                    previousEntries.add(new BarEntry(previousFeb, 1));
                    previousEntries.add(new BarEntry(previousMar, 2));
                    previousEntries.add(new BarEntry(previousApr, 3));
                    previousEntries.add(new BarEntry(previousMay, 4));
                    previousEntries.add(new BarEntry(previousJun, 5));
                    previousEntries.add(new BarEntry(previousJul, 6));
                    previousEntries.add(new BarEntry(previousAug, 7));
                    previousEntries.add(new BarEntry(previousSep, 8));
                    previousEntries.add(new BarEntry(previousOct, 9));
                    previousEntries.add(new BarEntry(previousNov, 10));
                    previousEntries.add(new BarEntry(previousDec, 11));
                    previousYearSet = new BarDataSet(previousEntries, "Previous Year");
                    previousYearSet.setColor(Color.parseColor("#5D8AA8"));

                    // Adding the current year first fixes the order of the two sets inside
                    // barData.
                    dataSets = new ArrayList<BarDataSet>();
                    dataSets.add(currentYearSet);
                    dataSets.add(previousYearSet);

                    currentYearSet.setDrawValues(false);
                    previousYearSet.setDrawValues(false);


                    // Pairs the twelve labels with both sets, each of which has exactly twelve
                    // entries at indexes 0 to 11.
                    barData = new BarData(monthLabels(), dataSets);

                    barData.setDrawValues(true);

                    // Value labels use size 7 black text, formatted by RoundedValueFormatter so
                    // that 41.0 prints as "41".
                    barData.setValueTextSize(7f);


                    barData.setValueTextColor(Color.BLACK);
                    barData.setValueFormatter(new RoundedValueFormatter());

                    // Hands the data to the chart and starts a 2000 ms animation on both axes
                    // before the redraw.
                    barChart.setData(barData);
                    barChart.animateXY(2000, 2000);
                    barChart.invalidate();
                    barChart.setDrawBarShadow(false);
                    barChart.setDrawValueAboveBar(true);
                    barChart.setDescription("");
                    // The chart draws value labels only while fewer than 60 entries are visible;
                    // 12 months times 2 sets gives 24, which is under that limit.
                    barChart.setMaxVisibleValueCount(60);
                    barChart.setPinchZoom(false);
                    barChart.setDrawGridBackground(true);
                    barChart.setDoubleTapToZoomEnabled(false);

                    // A transparent background lets the layout behind the chart show through.
                    barChart.setBackgroundColor(Color.TRANSPARENT);


                    barChart.setDrawGridBackground(false);
                } catch (Exception er) {

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Reads the stored user details, inflates a layout by role, binds all view fields, clears and
     * refetches the role's access rights, styles the chart axes and queues the chart and
     * pending-count requests; any exception in this sequence is logged and whatever rootView holds
     * is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

        try {
            // Office name, role and office code are reread on every view creation and replace the
            // shared AppHelper values; a missing key keeps the current value, which is then passed
            // through decrypt.
            SharedPreferences userDetails = getActivity().getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeName = userDetails.getString("OfficeName", AppHelper.officeName);
            AppHelper.officeName = AppHelper.decrypt(AppHelper.officeName);
            AppHelper.roleId = userDetails.getString("RoleId", AppHelper.roleId);
            AppHelper.roleId = AppHelper.decrypt(AppHelper.roleId);
            AppHelper.officeCode = userDetails.getString("OfficeCode", AppHelper.officeCode);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);

            // Roles 2 and 5 get the transformer dashboard, everyone else the blank layout
            if (AppHelper.roleId.equals("2") || AppHelper.roleId.equals("5")) {
                rootView = inflater.inflate(R.layout.fragment_dashboard_sk,
                        container, false);

                // Queued before the view fields below are bound; its response cannot be delivered
                // until this method returns, and by then those fields are set.
                loadTransformerCounts();

            } else {
                // Every other role gets fragment_blank and no transformer request, though the
                // pending counts and chart are still requested below.
                rootView = inflater.inflate(R.layout.fragment_blank,
                        container, false);
            }

            // Without a network only a snackbar is shown; the requests below are still queued.
            if (!AppHelper.isNetworkAvailable(getActivity())) {

                AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);

            }

            TextView tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
            // findViewById returns null for any id that is absent from the inflated layout, so
            // which of these fields end up set depends on the role's layout.
            locationText = (TextView) rootView.findViewById(R.id.txt_location);
            TextView tvNew = (TextView) rootView.findViewById(R.id.tv_new);
            newCountText = (TextView) rootView.findViewById(R.id.txtnew_count);
            repairGoodCountText = (TextView) rootView.findViewById(R.id.txtRepairGood_count);
            TextView tvReleaseGood = (TextView) rootView.findViewById(R.id.tv_Release_good);
            releaseGoodCountText = (TextView) rootView.findViewById(R.id.txtReleaseGood_count);
            pendingEstimationSkText = (TextView) rootView.findViewById(R.id.txtpending_EstimationSK);


            TextView tvMobileTransformer = (TextView) rootView.findViewById(R.id.tv_Mobile_Transformer);
            mobileTransformerCountText = (TextView) rootView.findViewById(R.id.txtmMobileTransformer_count);
            TextView txtLessThan25 = (TextView) rootView.findViewById(R.id.txtLessThan25);
            lessThan25CountText = (TextView) rootView.findViewById(R.id.txtLessThan25_count);
            TextView txt25to100 = (TextView) rootView.findViewById(R.id.txt25to100);
            count25to100Text = (TextView) rootView.findViewById(R.id.txt25to100_count);
            TextView txt125to250 = (TextView) rootView.findViewById(R.id.txt125to250);
            count125to250Text = (TextView) rootView.findViewById(R.id.txt125to250_count);

            TextView txtGreaterThan250 = (TextView) rootView.findViewById(R.id.txtGreaterThan250);
            greaterThan250CountText = (TextView) rootView.findViewById(R.id.txtGreaterThan250_count);
            TextView txtPendingForIssue = (TextView) rootView.findViewById(R.id.txtPendingfor_issue);
            pendingIssueCountText = (TextView) rootView.findViewById(R.id.txtPendingforissue_count);
            TextView txtForPendingRepair = (TextView) rootView.findViewById(R.id.txtforPendingRepair);
            pendingRepairCountText = (TextView) rootView.findViewById(R.id.txtPendingRepair_Count);
            TextView txtPendingReceive = (TextView) rootView.findViewById(R.id.txtPendingReceive);
            pendingReceiveCountText = (TextView) rootView.findViewById(R.id.txtPending_Receive_Count);


            skIcon = (ImageView) rootView.findViewById(R.id.imageView1SK);
            repairGoodIcon = (ImageView) rootView.findViewById(R.id.imgRepair_good);
            faultyIcon = (ImageView) rootView.findViewById(R.id.imgFaulty);
            releaseGoodIcon = (ImageView) rootView.findViewById(R.id.img_Release_good);
            mobileTransformerIcon = (ImageView) rootView.findViewById(R.id.imgMobile_Transformer);
            lessThan25Icon = (ImageView) rootView.findViewById(R.id.imglessThan25);
            icon25to100 = (ImageView) rootView.findViewById(R.id.img25to100);
            icon125to250 = (ImageView) rootView.findViewById(R.id.img125to250);
            greaterThan250Icon = (ImageView) rootView.findViewById(R.id.imgGreaterThan250);
            pendingIssueIcon = (ImageView) rootView.findViewById(R.id.imgPendingofr_issue);
            pendingRepairIcon = (ImageView) rootView.findViewById(R.id.img_PendingRepair);
            pendingReceiveIcon = (ImageView) rootView.findViewById(R.id.img_PendingReceive);
            crIcon = (ImageView) rootView.findViewById(R.id.imageViewCR);


            FrameLayout newLayout = (FrameLayout) rootView.findViewById(R.id.f1new);
            FrameLayout repairGoodLayout = (FrameLayout) rootView.findViewById(R.id.f1Repair_good);
            FrameLayout releaseGoodLayout = (FrameLayout) rootView.findViewById(R.id.f1Release_good);
            FrameLayout faultyLayout = (FrameLayout) rootView.findViewById(R.id.fiFaulty);
            FrameLayout mobileTransformerLayout = (FrameLayout) rootView.findViewById(R.id.f1Mobile_Transformer);
            FrameLayout lessThan25Layout = (FrameLayout) rootView.findViewById(R.id.lessthan_25);
            FrameLayout layout25to100 = (FrameLayout) rootView.findViewById(R.id.f125to100);
            FrameLayout layout125to250 = (FrameLayout) rootView.findViewById(R.id.f1125to250);
            FrameLayout greaterThan250Layout = (FrameLayout) rootView.findViewById(R.id.f1greaterThan250);
            FrameLayout pendingIssueLayout = (FrameLayout) rootView.findViewById(R.id.flPendingfor_issue);
            FrameLayout pendingRepairLayout = (FrameLayout) rootView.findViewById(R.id.flPendingRepair);
            FrameLayout pendingReceiveLayout = (FrameLayout) rootView.findViewById(R.id.flPendingReceive);


            totalDtcFailureText = (TextView) rootView.findViewById(R.id.txttotalDtcFailure);
            pendingEstimationText = (TextView) rootView.findViewById(R.id.txtpendingEstimation);
            riCountText = (TextView) rootView.findViewById(R.id.txtRiCount);
            crCountText = (TextView) rootView.findViewById(R.id.txtCrCount);
            totalRepairText = (TextView) rootView.findViewById(R.id.txtTotalReapair);
            fieldRepairText = (TextView) rootView.findViewById(R.id.txtFieldRepair);
            storeRepairText = (TextView) rootView.findViewById(R.id.txtStoreRepair);
            faultyRepairText = (TextView) rootView.findViewById(R.id.txtFaultyRepair);
            repairedGoodText = (TextView) rootView.findViewById(R.id.txtRepairedGood);
            totalInboxText = (TextView) rootView.findViewById(R.id.txtTotalInox);
            inboxApprovedText = (TextView) rootView.findViewById(R.id.txtInboxApproved);
            inboxPendingText = (TextView) rootView.findViewById(R.id.txtInboxPending);
            inboxRejectText = (TextView) rootView.findViewById(R.id.txtInboxReject);

            TextView txtDashComm = (TextView) rootView.findViewById(R.id.txtDashComm);
            TextView txtDashIndent = (TextView) rootView.findViewById(R.id.txtDashIndent);
            TextView txtDashWo = (TextView) rootView.findViewById(R.id.txtDashWO);
            commCountText = (TextView) rootView.findViewById(R.id.txtCommCount);
            indentCountText = (TextView) rootView.findViewById(R.id.txtIndentCount);
            woCountText = (TextView) rootView.findViewById(R.id.txtwoCount);

            totalDtcCountText = (TextView) rootView.findViewById(R.id.txtTotalDtcCount);
            decommCountText = (TextView) rootView.findViewById(R.id.txtCountDecommision);

            woCountSingleText = (TextView) rootView.findViewById(R.id.txtwoCount_single);
            receiveDtrCountText = (TextView) rootView.findViewById(R.id.txtReceiveDTRCount);
            commCountSingleText = (TextView) rootView.findViewById(R.id.txtCommCount_single);

            firstIcon = (ImageView) rootView.findViewById(R.id.imageView1);
            secondIcon = (ImageView) rootView.findViewById(R.id.imageView2);
            thirdIcon = (ImageView) rootView.findViewById(R.id.imageView3);
            fourthIcon = (ImageView) rootView.findViewById(R.id.imageView4);
            fifthIcon = (ImageView) rootView.findViewById(R.id.imageView5);
            riIcon = (ImageView) rootView.findViewById(R.id.imageViewRi);
            decommIcon = (ImageView) rootView.findViewById(R.id.imgDecomm);
            sixthIcon = (ImageView) rootView.findViewById(R.id.imageView6);
            seventhIcon = (ImageView) rootView.findViewById(R.id.imageView7);
            eighthIcon = (ImageView) rootView.findViewById(R.id.imageView8);
            ninthIcon = (ImageView) rootView.findViewById(R.id.imageView9);
            tenthIcon = (ImageView) rootView.findViewById(R.id.imageView10);
            eleventhIcon = (ImageView) rootView.findViewById(R.id.imageView11);
            twelfthIcon = (ImageView) rootView.findViewById(R.id.imageView12);
            thirteenthIcon = (ImageView) rootView.findViewById(R.id.imageView13);

            repairedGoodIcon = (ImageView) rootView.findViewById(R.id.imgRepairedGood);
            singleThirdIcon = (ImageView) rootView.findViewById(R.id.imageView3_single);
            singleFourthIcon = (ImageView) rootView.findViewById(R.id.imageView4_single);
            singleFifthIcon = (ImageView) rootView.findViewById(R.id.imageView5_single);

            RelativeLayout dashFailureAbstractLayout = (RelativeLayout) rootView.findViewById(R.id.rlDashFailureAbstract);
            FrameLayout pendingFailureLayout = (FrameLayout) rootView.findViewById(R.id.flPendingFailure);
            FrameLayout approvedInboxLayout = (FrameLayout) rootView.findViewById(R.id.flApprovedInbox);
            FrameLayout rejectedInboxLayout = (FrameLayout) rootView.findViewById(R.id.flrejectedInbox);
            FrameLayout pendingEstimationLayout = (FrameLayout) rootView.findViewById(R.id.flPendingEstimation);
            FrameLayout pendingWoLayout = (FrameLayout) rootView.findViewById(R.id.flPendingWO);
            FrameLayout pendingIndentLayout = (FrameLayout) rootView.findViewById(R.id.flPendingIndent);
            FrameLayout pendingCommLayout = (FrameLayout) rootView.findViewById(R.id.flPendingComm);
            FrameLayout pendingCrLayout = (FrameLayout) rootView.findViewById(R.id.flPendingCR);
            FrameLayout decommissionLayout = (FrameLayout) rootView.findViewById(R.id.flDecommission);
            FrameLayout pendingInboxLayout = (FrameLayout) rootView.findViewById(R.id.flPending_Inbox);


            // Loaded before any response can arrive, because both count callbacks start it on
            // their icons.
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dash_rotate);
            // loadBarGraph's callback draws into this chart and the axis setup below uses it, so
            // it has to be found first.
            barChart = (BarChart) rootView.findViewById(R.id.chart);

            // Declared final so the anonymous listener below can use the same helper.
            final DtlmsDatabaseHelper dbHelper = new DtlmsDatabaseHelper(getActivity());
            // Stored mappings are cleared before the fetch, so the table ends up holding only the
            // rights returned for the current role; if the request fails, it stays empty.
            dbHelper.clearUserMappings();

            // Access rights are requested by role only.
            String webMethName = "CheckAccessRights_POST";
            String url = AppHelper.serviceUrl + webMethName + "/";
            Map<String, String> params = new HashMap<String, String>();
            params.put("sRoleId", AppHelper.roleId);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        Boolean hadMappings = dbHelper.hasMappings();

                        // Store every access right returned for the role
                        JSONArray accessRightsArray = response.getJSONArray("lstAccessRights");
                        // Each element gives a business object id and an access type, saved as one
                        // AccessRight with the fixed third value "RoleID"; an empty array saves
                        // nothing.
                        for (int i = 0; i < accessRightsArray.length(); i++) {
                            JSONObject accessRightObject = accessRightsArray.getJSONObject(i);
                            accessType = accessRightObject.getString("sAccessType");
                            boId = accessRightObject.getString("sBOId");
                            dbHelper.saveUserMapping(new AccessRight(boId, accessType, "RoleID"));
                        }


                    } catch (JSONException e) {
                        // A malformed element stops the loop, but the rights saved before it
                        // remain in the database.
                        e.printStackTrace();


                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // Queued without applyRetryPolicy, so it keeps the request's own default retry
            // settings.
            AppController.getInstance().addToRequestQueue(request);

            // The chart request goes out before the axes are styled below, and its response is
            // handled only after this method returns.
            loadBarGraph();
            // Touch is off for the whole chart, so it only displays data and takes no gestures.
            barChart.setTouchEnabled(false);
            // Month labels sit along the bottom, with no vertical grid lines and no extra spacing
            // between labels.
            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setSpaceBetweenLabels(0);

            // Left-axis labels sit outside the plot, with 15 percent headroom above the tallest
            // bar and a floor of 0; its numbers are rounded by the same formatter as the bar
            // values.
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setSpaceTop(15f);
            leftAxis.setAxisMinValue(0f);
            leftAxis.setValueFormatter(new RoundedValueFormatter());
            leftAxis.removeAllLimitLines();

            leftAxis.setAxisMinValue(0f);
            leftAxis.setStartAtZero(false);
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawLimitLinesBehindData(true);


            // The right axis is hidden, so only the left axis shows a scale.
            YAxis rightAxis = barChart.getAxisRight();

            rightAxis.setEnabled(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setSpaceTop(15f);
            rightAxis.setAxisMinValue(0f);


            // Queued for every role, after the access-rights and chart requests.
            loadPendingCounts();

            for (AccessRight accessRight : dbHelper.loadUserMappings()) {
                String mappingInfo = "Id: " + accessRight.getPosition() + " ,FormName: " + accessRight.getBoId() + " ,AccesTYpe: " + accessRight.getAccessType();
            }


        } catch (Exception e) {

            // Any exception during setup, such as a failed cast or a call on a view that was not
            // found, is logged, and the method still returns rootView, which is null on a first
            // creation if inflation had not yet happened.
            Log.e("Fragment DashBoard", "I got an error", e);


        }


        return rootView;
    }

    // Shows chart values as whole numbers
    public class RoundedValueFormatter implements ValueFormatter {

        /**
         * Math.round on a float rounds half up to an int and the empty-string concatenation makes
         * it text, so 2.5f gives "3", 2.4f gives "2" and -2.5f gives "-2".
         */
        @Override
        public String getFormattedValue(float value) {

            return "" + Math.round(value);
        }


    }

}
