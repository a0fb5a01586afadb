/*
 * Exercises the failure flow: the search form, the failure list with its filter, paging, reload
 * choices and access checks, declaring a failure through the full form and its field checks, and
 * viewing a declared failure locked. The helpers chain together: search logs in and types a code
 * into LoginSearchFragment, list submits it and waits for DtcFailureFragment, and declare syncs
 * master data, waits for the role rights, opens the first row and fills every field. Results are
 * checked through toasts, alerts, the rows the list adapter builds and the workflow items the stub
 * server records.
 */
package com.torsarel.dtlms;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.dtlms.activity.Declare_Detail_Failure_Activity;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.DtcFailureFragment;
import com.torsarel.dtlms.fragment.LoginSearchFragment;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 failure search, J15 failure list, J16 declare a failure and its checks, J17 view it. */
public class FailureTest extends AppTest {

    @Test
    public void searchOpensTheFailureListOfAFoundDtc() {
        // The code is left empty, so the first submit runs into the no-data check.
        HomePage home = search("101", "1101", "1", "");
        TextView submit = home.findViewById(R.id.txtSubmit);
        submit.performClick();
        assertEquals("Enter atleast any one data", ShadowToast.getTextOfLatestToast());
        type(home, R.id.etDTCCode, "110");
        submit.performClick();
        assertEquals("Enter minimum 4 digit DtcCode", ShadowToast.getTextOfLatestToast());
        type(home, R.id.etDTCCode, "1102001"); // another office's DTC
        submit.performClick();
        waitFor(() -> "No Record's Found".equals(ShadowToast.getTextOfLatestToast()));
        // A search that finds nothing also clears the code field.
        assertEquals("", ((TextView) home.findViewById(R.id.etDTCCode)).getText().toString());
        type(home, R.id.etDTCCode, "1101001");
        submit.performClick();
        // A found DTC opens DtcFailureFragment and passes the searched code in its DTCCODE
        // argument.
        waitFor(() -> frame(home) instanceof DtcFailureFragment);
        assertEquals("1101001", frame(home).getArguments().getString("DTCCODE"));

        // A reply without its list must still close the progress dialog, and the screen shows
        // AppHelper.genericError.
        stub.on("searchAtLogin", request -> new JSONObject()); // a reply without its list
        shadowOf(home).clickMenuItem(R.id.menu_failure_search);
        shadowOf(Looper.getMainLooper()).idle();
        type(home, R.id.etDTCCode, "1101001");
        home.findViewById(R.id.txtSubmit).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AppHelper.genericError, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listFiltersAndItsRowOpensTheFailureScreen() {
        HomePage home = list("101", "1101", "1", "1101");
        ListView list = home.findViewById(R.id.lvFailureDetailView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1101001|HEBBAL MAIN ROAD|TC2301|KIRLOSKAR|100|NO|Declare Failure|", texts(row(list, 0)));
        type(home, R.id.autoFilter, "ganga");
        assertEquals(1, list.getAdapter().getCount());
        // The row's button opens the declare screen filled from the filtered DTC, and its button
        // reads Save because nothing has been declared yet.
        row(list, 0).findViewById(R.id.txtUpdate).performClick();
        Declare_Detail_Failure_Activity screen = follow(home, Declare_Detail_Failure_Activity.class);
        assertEquals("1101003", text(screen, R.id.autoDtcCode));
        assertEquals("GANGANAGAR PARK", text(screen, R.id.txtDTCName));
        assertEquals("15/02/2020", text(screen, R.id.txtDtrCommissionDate));
        assertEquals("Save", text(screen, R.id.txtUpdate));

        // The old adapter is kept so that the wait can tell when rdAlreadyCreated has replaced it;
        // no failures are declared yet, so the new list is empty and its empty view shows.
        ListAdapter created = list.getAdapter();
        home.findViewById(R.id.rdAlreadyCreated).performClick();
        waitFor(() -> list.getAdapter() != created);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyElement).getVisibility());

        HomePage above = list("102", "110", "3", "1101"); // the sub-division only looks
        ListView rows = above.findViewById(R.id.lvFailureDetailView);
        waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.txtUpdate).performClick();
        assertEquals("Sorry,You are not authorized to access this page", alert());
    }

    @Test
    public void listBearsAReplyAfterItIsLeftAndALoadThatFailed() {
        // the service answers without rows, the first time once the user has gone on to another screen
        Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
        stub.on("LoadCreateDTCFailure", request -> {
            asked.release();
            answer.acquireUninterruptibly();
            answer.release();
            return new JSONObject().put("lstDeclareData", JSONObject.NULL);
        });
        HomePage left = list("101", "1101", "1", "1101");
        waitFor(() -> asked.availablePermits() > 0);
        shadowOf(left).clickMenuItem(R.id.menu_decommissioning);
        frame(left);
        // The held reply is freed only after decommissioning has opened, so it arrives for a list
        // that is no longer shown.
        answer.release();
        waitFor(() -> ((ListView) left.findViewById(R.id.lvdecomm)).getAdapter() != null);

        ShadowToast.reset();
        // The second list gets the empty reply at once, so a toast is expected, and the filter and
        // the rdAlreadyCreated reload must still work on an empty list.
        HomePage home = list("101", "1101", "1", "1101");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        type(home, R.id.autoFilter, "ganga");
        home.findViewById(R.id.rdAlreadyCreated).performClick();
        waitFor(() -> home.findViewById(R.id.emptyElement).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listLoadsTheNextPageAtTheEndOfThePage() throws Exception {
        JSONArray dtcs = stub.records.getJSONArray("dtcs");
        // Adds eighty copies of the first DTC with codes 1101910 to 1101989; together with the
        // three already there, office 1101 has 83, more than the first page of 75.
        for (int i = 10; i < 90; i++) {
            dtcs.put(new JSONObject(dtcs.getJSONObject(0).toString()).put("dtcCode", "11019" + i));
        }
        HomePage home = list("101", "1101", "1", "1101");
        ListView list = home.findViewById(R.id.lvFailureDetailView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(75, list.getAdapter().getCount());
        // Selecting index 74, the last loaded row, triggers the next page, which brings the
        // remaining 8 to reach 83.
        list.setSelection(74);
        waitFor(() -> list.getAdapter().getCount() == 83);
        // Collecting the codes in a set shows the second page adds new rows instead of repeating
        // rows of the first page.
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 83; i++) {
            codes.add(texts(row(list, i)).split("\\|")[0]);
        }
        assertEquals(83, codes.size());
    }

    @Test
    public void declaringRecordsAPendingFailureThatTheListShowsAndViewsLocked() throws Exception {
        HomePage home = list("101", "1101", "1", "1101001");
        Declare_Detail_Failure_Activity screen = declare(home);
        AppHelper.actionType = "M"; // as a modify-and-approve on another screen leaves it: no docket asked here
        click(screen, R.id.txtUpdate);
        waitFor(() -> "Failure Declared Successfully for DTC Code 1101001".equals(ShadowToast.getTextOfLatestToast()));
        // The test requires Save to be disabled once the declaration succeeds.
        assertFalse(screen.findViewById(R.id.txtUpdate).isEnabled());
        JSONObject item = stub.records.getJSONArray("workflow").getJSONObject(0);
        // its id is past those of the failures that the records hold (replacements 3001-3004)
        assertEquals("9|FailureEntry|PENDING|3005|101|1101", item.getString("boId") + "|" + item.getString("boName")
                + "|" + item.getString("status") + "|" + item.getString("objectId") + "|" + item.getString("crBy")
                + "|" + item.getString("officeCode"));
        // The saved form data holds the values of the chosen options and the typed mobile number.
        JSONObject form = item.getJSONObject("data");
        assertEquals("1|1|1|1|1|1|1|9845012345", form.getString("sFailureType") + "|" + form.getString("sHTBusing")
                + "|" + form.getString("sBreather") + "|" + form.getString("sModem") + "|" + form.getString("sFailureStatusFlag")
                + "|" + form.getString("sRepairer") + "|" + form.getString("sOilType") + "|" + form.getString("sCustNo"));

        ListView list = home.findViewById(R.id.lvFailureDetailView);
        // Under rdAll the DTC shows as waiting for approval, and under rdAlreadyCreated as failed
        // with a View action.
        home.findViewById(R.id.rdAll).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).endsWith("|NO|Waiting for Approval|"));
        home.findViewById(R.id.rdAlreadyCreated).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1101001|HEBBAL MAIN ROAD|TC2301|KIRLOSKAR|100|YES|View|", texts(row(list, 0)));

        row(list, 0).findViewById(R.id.txtUpdate).performClick();
        Declare_Detail_Failure_Activity view = follow(home, Declare_Detail_Failure_Activity.class);
        // The view screen fills its fields from a reply, so the modem field reading Yes is taken
        // as the sign they are all filled.
        waitFor(() -> text(view, R.id.autoModem).equals("Yes"));
        assertEquals("Oil leakage from tank|" + today() + "|Good|Bad|No|Yes|120|SURESH|Minor Failure|SRI SAI REPAIRERS|"
                        + "Mineral Oil|Silica Gel Blue",
                text(view, R.id.txtReason) + "|" + text(view, R.id.txtFailedDate) + "|" + text(view, R.id.autoHTBusing)
                        + "|" + text(view, R.id.autoLTBusing) + "|" + text(view, R.id.autoDrainValve) + "|"
                        + text(view, R.id.autoBreather) + "|" + text(view, R.id.txtQuantityOfOil) + "|"
                        + text(view, R.id.txtCustomerName) + "|" + text(view, R.id.autoFailureType) + "|"
                        + text(view, R.id.autoRepairer) + "|" + text(view, R.id.autoTypeofOil) + "|"
                        + text(view, R.id.autoSilicaGel));
        // In view mode the fields are disabled, the update row is hidden and the silica gel row is
        // shown.
        assertFalse(view.findViewById(R.id.txtReason).isEnabled());
        assertFalse(view.findViewById(R.id.autoFailureType).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.rl_hideUpdate).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.LrSilicaGel).getVisibility());

        // Declaring again after the rdAll reload is refused with an alert that names the DTC.
        Declare_Detail_Failure_Activity again = declare(home.findViewById(R.id.rdAll), home, list);
        click(again, R.id.txtUpdate);
        assertEquals("Failure already declared for DTC Code 1101001", alert());
    }

    @Test
    public void formStopsAtTheFirstMissingFieldWithItsMessage() {
        HomePage store = list("101", "1101", "2", "1101003"); // a role without the failure form
        ListView rows = store.findViewById(R.id.lvFailureDetailView);
        waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.txtUpdate).performClick();
        // The form opens for this role, but saving it is refused with the alert.
        click(follow(store, Declare_Detail_Failure_Activity.class), R.id.txtUpdate);
        assertEquals("Sorry,You are not authorized to access this page", alert());

        Declare_Detail_Failure_Activity screen = declare(list("101", "1101", "1", "1101003"));
        // Each step blanks or spoils one field of a fully filled form, checks that save stops with
        // that field's message, and then restores the field, so only one field is ever wrong. The
        // steps follow the order in which the form checks its fields, and every message appears
        // only because all earlier fields are valid.
        String[][] steps = {
                {"autoFailureType", ""}, {"autoFailureType", "--Select--"}, {"txtReason", ""}, {"txtFailedDate", ""},
                {"autoHTBusing", ""}, {"autoBreather", ""}, {"txtQuantityOfOil", " "}, {"autoTypeofOil", ""},
                {"autoModem", ""}, {"txtCustomerMobileNO", ""}, {"txtCustomerMobileNO", "98450"},
                {"autoPurposeOfusage", "--Select--"}, {"autoSilicaGel", ""}};
        String[] messages = {"Select Failure Type", "Select Failure Type", "Enter Reason", "Enter Failure  Date",
                "Select H.T.Bushing", "Select Breather", "Enter valid OilQuantity", "Select type of oil", "Select Modem",
                "Please Enter customer Mobile Number", "Please Enter Valid customer Mobile Number", "Select Load Type",
                "Select Silica Gel"};
        for (int i = 0; i < steps.length; i++) {
            // Field ids are looked up by name at runtime, which lets the steps name their fields
            // as strings.
            int field = screen.getResources().getIdentifier(steps[i][0], "id", screen.getPackageName());
            String kept = ((TextView) screen.findViewById(field)).getText().toString();
            type(screen, field, steps[i][1]);
            click(screen, R.id.txtUpdate);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(screen, field, kept);
        }
        // The enhance-capacity option is shown on this screen; ticking it adds a capacity check
        // that comes before the date check.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.above).getVisibility());
        screen.findViewById(R.id.checkEnhanceCapacity).performClick();
        click(screen, R.id.txtUpdate);
        assertEquals("Select Enhance Capacity", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.autoCapacity, "100");
        // A DTR commission date in 2099 falls after the failure date, so the date check refuses
        // the form.
        type(screen, R.id.txtDtrCommissionDate, "01/01/2099");
        click(screen, R.id.txtUpdate);
        assertEquals("Failure Date should be greater than DtcCommission Date and DtrCommission date",
                ShadowToast.getTextOfLatestToast());
    }

    /** The home page of the user, with the failure search opened from its menu and the code typed. */
    private HomePage search(String id, String office, String role, String code) {
        HomePage home = home(id, office, role);
        shadowOf(home).clickMenuItem(R.id.menu_failure_search);
        shadowOf(Looper.getMainLooper()).idle();
        // The search fragment must be on screen before the code is typed into its field.
        assertTrue(frame(home) instanceof LoginSearchFragment);
        type(home, R.id.etDTCCode, code);
        return home;
    }

    /** The failure list of the DTCs found for the code. */
    private HomePage list(String id, String office, String role, String code) {
        HomePage home = search(id, office, role, code);
        home.findViewById(R.id.txtSubmit).performClick();
        waitFor(() -> frame(home) instanceof DtcFailureFragment);
        return home;
    }

    /** Opens the failure screen from the first row of the list and fills the form as a user does. */
    private Declare_Detail_Failure_Activity declare(HomePage home) {
        // The form needs master data and role rights before it opens: the test waits for the sync
        // toast and for mapping 9 of role 1, which the dashboard loads.
        shadowOf(home).clickMenuItem(R.id.menu_sync_master_data);
        waitFor(() -> "Master Data Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> new DtlmsDatabaseHelper(home).hasMapping("9", "1")); // the dashboard loads the rights
        return declare(null, home, home.findViewById(R.id.lvFailureDetailView));
    }

    /**
     * reload, when given, is clicked first to refresh the list; the wait then needs at least one
     * row before the first row's button is used.
     */
    private Declare_Detail_Failure_Activity declare(View reload, HomePage home, ListView list) {
        if (reload != null) {
            reload.performClick();
        }
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        row(list, 0).findViewById(R.id.txtUpdate).performClick();
        Declare_Detail_Failure_Activity screen = follow(home, Declare_Detail_Failure_Activity.class);
        pick(screen, R.id.autoFailureType, 0);
        type(screen, R.id.txtReason, "Oil leakage from tank");
        click(screen, R.id.pickDate);
        // Accepting the picker as it opens keeps its default date, today, which the view test
        // later expects as the failure date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pairs of field id and option position, picked in turn two entries at a time.
        int[] choices = {R.id.autoHTBusing, 0, R.id.autoLTBusing, 1, R.id.autoDrainValve, 1, R.id.autoHTRodNut, 0,
                R.id.autoLTRodNut, 0, R.id.autoOilLevelGauge, 0, R.id.autoConditionOfTank, 0, R.id.autoExplosionVentValve, 0,
                R.id.autoBreather, 0, R.id.autoSilicaGel, 0, R.id.autoTypeofOil, 0, R.id.autoTypeofDTC, 0,
                R.id.autoModem, 0, R.id.autoRepairer, 0, R.id.autoAlternateReplacement, 0, R.id.autoPurposeOfusage, 0};
        for (int i = 0; i < choices.length; i += 2) {
            pick(screen, choices[i], choices[i + 1]);
        }
        type(screen, R.id.txtQuantityOfOil, "120");
        type(screen, R.id.txtCustomerName, "SURESH");
        type(screen, R.id.txtCustomerMobileNO, "9845012345");
        return screen;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Types the option's text and then, if the field has an item-click listener, calls it with the
     * position as both position and id, because setting text alone does not run that listener.
     */
    private static void pick(android.app.Activity screen, int id, int position) {
        AutoCompleteTextView field = screen.findViewById(id);
        type(screen, id, field.getAdapter().getItem(position).toString());
        if (field.getOnItemClickListener() != null) {
            field.getOnItemClickListener().onItemClick(null, null, position, position);
        }
    }

    private static String today() {
        // Today's date in the dd/MM/yyyy form that the view test compares against the failure date
        // shown on screen.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /**
     * Idles the main looper after the click, so any toast or dialog the click posts exists before
     * the test reads it.
     */
    private static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
