/*
 * Exercises the enhancement flow reached from the home page menu: the search form's field checks,
 * the enhancement list with its filter and per-row checks, a list whose reply arrives late or
 * empty, declaring an enhancement with a document, and approving or modifying it from the inbox.
 * The search helper opens the search, types a DTC code prefix and waits for
 * DtcEnhancementFragment; list additionally waits for the adapter; shown and row read rows through
 * the adapter. State passes through the stub server: declarations add workflow items that the
 * tests read back by index, so each test depends on the order in which it creates them.
 */
package com.torsarel.dtlms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.dtlms.activity.Declare_Detail_Enhancement_Activity;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.fragment.DtcEnhancementFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 search a DTC for enhancement, J19 the enhancement lists, J20 declare or view an enhancement. */
public class EnhancementTest extends AppTest {

    @Test
    public void searchFromTheMenuChecksTheFieldsAndOpensTheEnhancementList() {
        HomePage home = home("101", "1101", "1");
        shadowOf(home).clickMenuItem(R.id.menu_enhancement_search);
        // The menu click commits the fragment through the main looper, which must be idled before
        // the fragment's views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View submit = home.findViewById(R.id.txtSubmit_ehance);
        // The checks run in order: no data at all, then a code shorter than four digits, then a
        // code that finds nothing.
        submit.performClick();
        assertEquals("Enter atleast any one data", ShadowToast.getTextOfLatestToast());
        type(home, R.id.etDTCCode, "110");
        submit.performClick();
        assertEquals("Enter minimum 4 digit DtcCode", ShadowToast.getTextOfLatestToast());
        type(home, R.id.etDTCCode, "1102");
        submit.performClick();
        waitFor(() -> "No Record's Found".equals(ShadowToast.getTextOfLatestToast()));
        // With the name added, the search returns DTC 1101002 even though its code does not start
        // with 1102.
        type(home, R.id.etDTCName, "rt nagar");
        submit.performClick();
        waitFor(() -> frame(home) instanceof DtcEnhancementFragment && !shown(home).isEmpty());
        assertEquals("1101002|RT NAGAR CIRCLE|TC2302|ABB|250|NO|Declare Enhancement|", shown(home));

        shadowOf(home).clickMenuItem(R.id.menu_enhancement_search);
        shadowOf(Looper.getMainLooper()).idle();
        type(home, R.id.etDTCCode, "1101002");
        home.findViewById(R.id.txtSubmit_ehance).performClick();
        // The progress dialog of this search must close even though recreate removes the fragment
        // that sent the request before the reply arrives.
        Dialog wait = ShadowDialog.getLatestDialog();
        home.recreate(); // the phone turned before the reply: the search's fragment leaves
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void listRowsFilterAndRefuseWhatTheyMustNot() {
        HomePage home = list(home("101", "1101", "1"), "1101");
        ListView list = home.findViewById(R.id.lvEnhancementDetailView);
        // Office 1101 has three DTCs, and the filter "ganga" leaves one of them.
        assertEquals(3, list.getAdapter().getCount());
        type(home, R.id.autoFilterEnhance, "ganga");
        assertEquals("1101003|GANGANAGAR PARK|TC2303|VOLTAMP|63|NO|Declare Enhancement|", texts(row(home, 0)));
        type(home, R.id.autoFilterEnhance, "");
        // The second row's DTC has a capacity the screen refuses, so clicking its button raises
        // the alert and disables the button.
        View bigRow = row(home, 1), big = bigRow.findViewById(R.id.txtUpdateEnhance);
        big.performClick();
        assertEquals("Sorry,Capacity is greater than expected", alert());
        assertFalse(big.isEnabled());
        // Rebinding the refused row to an allowed DTC must enable the button again, otherwise a
        // reused row would stay disabled.
        list.getAdapter().getView(0, bigRow, list); // its row reused for a 100 kVA DTC
        assertTrue(big.isEnabled());
        addWhileDragging(list); // a record added as the user drags the list
        assertEquals(4, list.getCount());
        // The rb_update choice finds no rows for this office, so the list's empty view must show.
        home.findViewById(R.id.rb_update).performClick();
        waitFor(() -> home.findViewById(R.id.emptyElement).getVisibility() == View.VISIBLE);

        // User 103 of office 11 with role 2 gets the same list but is refused at the row's button.
        HomePage other = list(home("103", "11", "2"), "1101");
        row(other, 0).findViewById(R.id.txtUpdateEnhance).performClick();
        assertEquals("Sorry,You are not authorized to access this page", alert());
    }

    @Test
    public void listBearsAReplyAfterItIsLeftAndALoadThatFailed() {
        // the service answers without rows, the first time once the user has gone on to another screen
        Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
        stub.on("LoadCreateDTCEnhancement", request -> {
            asked.release();
            answer.acquireUninterruptibly();
            answer.release();
            // lstEnhance is sent as JSON null, a reply that carries no rows.
            return new JSONObject().put("lstEnhance", JSONObject.NULL);
        });
        HomePage home = search(home("101", "1101", "1"), "1101");
        waitFor(() -> asked.availablePermits() > 0);
        shadowOf(home).clickMenuItem(R.id.menu_decommissioning);
        // The decommissioning fragment is reached before the held reply is freed, so the reply
        // arrives for a list that is no longer shown.
        frame(home);
        answer.release();
        // The decommissioning list still loading shows that the late reply did not break the
        // screen the user moved to.
        waitFor(() -> ((ListView) home.findViewById(R.id.lvdecomm)).getAdapter() != null);

        // Clearing the toasts means the wait below sees only the toast of this second, empty
        // reply; after it the filter and the rb_update reload must still work on an empty list.
        ShadowToast.reset();
        search(home, "1101");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        type(home, R.id.autoFilterEnhance, "ganga");
        home.findViewById(R.id.rb_update).performClick();
        waitFor(() -> home.findViewById(R.id.emptyElement).getVisibility() == View.VISIBLE);
    }

    @Test
    public void declareAnEnhancementWithItsDocumentThenItWaitsAndShows() throws Exception {
        // The list for code 1101001 holds that one DTC, whose current capacity of 100 the form
        // shows.
        HomePage home = list(home("101", "1101", "1"), "1101001");
        row(home, 0).findViewById(R.id.txtUpdateEnhance).performClick();
        Declare_Detail_Enhancement_Activity screen = follow(home, Declare_Detail_Enhancement_Activity.class);
        assertTrue(texts(screen.findViewById(android.R.id.content)).startsWith("1101001|HEBBAL MAIN ROAD|TC2301|KIRLOSKAR|100|"));
        View save = screen.findViewById(R.id.txtUpdate);
        assertEquals("Save", ((TextView) save).getText().toString());
        // Save checks in order that a capacity is chosen, that it differs from the current 100,
        // that a reason is given, and that a document is attached.
        save.performClick();
        assertEquals("Select Enhance Capacity", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.autoCapacity, "100");
        save.performClick();
        assertEquals("Select different Enhance Capacity", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.autoCapacity, "160");
        save.performClick();
        assertEquals("Enter Reason", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtReason, "Load grew past the rating");
        save.performClick();
        assertEquals("Upload Enhancement Document", ShadowToast.getTextOfLatestToast());

        // The document is attached through a GET_CONTENT chooser; after saving it is read back
        // from the stub's FTP folder under ENHANCEMENTDOCS and the DTC code, using the file name
        // the screen shows.
        File doc = file("letter", "sanction letter");
        assertEquals(Intent.ACTION_GET_CONTENT, pick(screen, R.id.txtDocument, doc).getAction());
        save.performClick();
        waitFor(() -> "Enhancement Declared Successfully".equals(ShadowToast.getTextOfLatestToast()));
        String name = ((TextView) screen.findViewById(R.id.txtDocument)).getText().toString();
        assertEquals("sanction letter", new String(Files.readAllBytes(stub.ftpFolder.toPath()
                .resolve("DTLMSFILES/ENHANCEMENTDOCS/1101001/" + name))));
        // The declaration is the first workflow item: business object 10, PENDING for office 1101,
        // with the new capacity and the reason in its data.
        JSONObject item = stub.records.getJSONArray("workflow").getJSONObject(0);
        assertEquals("10|Enhancement|PENDING|1101|160|Load grew past the rating",
                item.getString("boId") + "|" + item.getString("boName") + "|" + item.getString("status") + "|"
                        + item.getString("officeCode") + "|" + item.getJSONObject("data").getString("sEnhancedCapacity")
                        + "|" + item.getJSONObject("data").getString("sReason"));

        // After rb_declre reloads the list the DTC waits for approval, and declaring it again is
        // refused with an alert naming the DTC.
        home.findViewById(R.id.rb_declre).performClick();
        waitFor(() -> shown(home).endsWith("Waiting for Approval|"));
        row(home, 0).findViewById(R.id.txtUpdateEnhance).performClick();
        screen = follow(home, Declare_Detail_Enhancement_Activity.class);
        type(screen, R.id.autoCapacity, "250", R.id.txtReason, "again");
        pick(screen, R.id.txtDocument, doc);
        screen.findViewById(R.id.txtUpdate).performClick();
        assertEquals("Enhancement already Declared  for DTC Code 1101001 and Waiting for approval", alert());

        // In the rb_update list the same DTC shows YES and View, and the screen it opens shows the
        // declared capacity and reason.
        home.findViewById(R.id.rb_update).performClick();
        waitFor(() -> shown(home).endsWith("YES|View|"));
        row(home, 0).findViewById(R.id.txtUpdateEnhance).performClick();
        screen = follow(home, Declare_Detail_Enhancement_Activity.class);
        assertEquals("1101001|HEBBAL MAIN ROAD|TC2301|KIRLOSKAR|100|160|Load grew past the rating|",
                texts(screen.findViewById(android.R.id.content)));
    }

    @Test
    public void inboxApprovesOrModifiesTheEnhancementAndViewsIt() throws Exception {
        // Both declarations are posted straight to the stub before the sub-division user logs in,
        // so the inbox holds them as workflow items 0 and 1.
        for (String dtc : new String[]{"1101001", "1101003"}) {
            post("SaveEnhancementDetails", new JSONObject().put("sDtcCode", dtc).put("sOfficeCode", "1101")
                    .put("sEnhancedCapacity", "160").put("sReason", "Load grew").put("sDocName", "a.pdf").put("sCrby", "101"));
        }
        HomePage home = home("102", "110", "3");
        // Approving needs a comment; once one is given, item 0 is APPROVED and its history records
        // the approver.
        Declare_Detail_Enhancement_Activity approve = inbox(home, "DTC 1101001", R.id.llAccept);
        approve.findViewById(R.id.txtUpdate).performClick();
        assertEquals(" Enter comment", ShadowToast.getTextOfLatestToast());
        type(approve, R.id.txtComment, "Sanctioned");
        approve.findViewById(R.id.txtUpdate).performClick();
        waitFor(() -> "Approved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject item = stub.records.getJSONArray("workflow").getJSONObject(0);
        assertEquals("APPROVED|Meena Rao", item.getString("status") + "|"
                + item.getJSONArray("history").getJSONObject(0).getString("Approver"));
        // Approving also adds a third workflow item, business object 11, whose recordId points
        // back at the approved item's objectId, with sTaskType 2.
        JSONObject workOrder = stub.records.getJSONArray("workflow").getJSONObject(2);
        assertEquals("11|" + item.getString("objectId") + "|2", workOrder.getString("boId") + "|"
                + workOrder.getString("recordId") + "|" + workOrder.getJSONObject("data").getString("sTaskType"));

        // Modify first waits for the document name a.pdf to load, then changes the capacity to
        // 100; item 1 becomes APPROVED with that capacity.
        Declare_Detail_Enhancement_Activity modify = inbox(home, "DTC 1101003", R.id.llModify);
        waitFor(() -> texts(modify.findViewById(android.R.id.content)).contains("a.pdf"));
        type(modify, R.id.autoCapacity, "100", R.id.txtComment, "Smaller will do");
        modify.findViewById(R.id.txtUpdate).performClick();
        waitFor(() -> "Modified and Approved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        item = stub.records.getJSONArray("workflow").getJSONObject(1);
        assertEquals("APPROVED|100", item.getString("status") + "|" + item.getJSONObject("data").getString("sEnhancedCapacity"));

        // The view button shows the approved declaration's details, including its document name.
        Declare_Detail_Enhancement_Activity view = inbox(home, "DTC 1101001", R.id.llView);
        waitFor(() -> texts(view.findViewById(android.R.id.content))
                .equals("1101001|HEBBAL MAIN ROAD|TC2301|KIRLOSKAR|100|160|Load grew|a.pdf|"));
    }

    /** The enhancement list of the DTCs whose code starts with these digits, reached from the home page. */
    private static HomePage list(HomePage home, String code) {
        search(home, code);
        waitFor(() -> ((ListView) home.findViewById(R.id.lvEnhancementDetailView)).getAdapter() != null);
        return home;
    }

    /** The same list, once it shows, before its rows have come. */
    private static HomePage search(HomePage home, String code) {
        shadowOf(home).clickMenuItem(R.id.menu_enhancement_search);
        shadowOf(Looper.getMainLooper()).idle();
        type(home, R.id.etDTCCode, code);
        home.findViewById(R.id.txtSubmit_ehance).performClick();
        // Waits only for the fragment, so the request for the rows may still be pending when this
        // returns.
        waitFor(() -> frame(home) instanceof DtcEnhancementFragment);
        return home;
    }

    /** The enhancement screen that the button of the enhancement inbox's row of the DTC opens. */
    private static Declare_Detail_Enhancement_Activity inbox(HomePage home, String dtc, int button) {
        return inbox(home, R.id.InboxEnhancementENtry, dtc, button, Declare_Detail_Enhancement_Activity.class);
    }

    /** The first row's texts, once the list has rows. */
    private static String shown(HomePage home) {
        ListView list = home.findViewById(R.id.lvEnhancementDetailView);
        // Returns an empty string rather than failing while the adapter is missing or empty, so it
        // can be polled inside waitFor.
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? "" : texts(row(home, 0));
    }

    private static View row(HomePage home, int position) {
        ListView list = home.findViewById(R.id.lvEnhancementDetailView);
        // Each call builds a new row view from the adapter, with no old view passed in to reuse.
        return list.getAdapter().getView(position, null, list);
    }
}
