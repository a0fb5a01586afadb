/*
 * Robolectric tests that drive the approval inbox screens against a stubbed service. Each test
 * seeds workflow records in stub.records through item or declared, opens the home page, and
 * follows menu and tile clicks into the summary, the list inboxes or the search form. It then
 * asserts on badge counts, row texts, paging, filtering, and the intents that row buttons start.
 * The helpers share that stub: item numbers each record from the current length of the workflow
 * array, so the seeding order fixes the "Form n" descriptions the assertions name. Checks that
 * follow a load sit behind waitFor conditions, and date and swipe idle or drive the main looper as
 * a user would.
 */
package com.torsarel.dtlms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.torsarel.dtlms.activity.Declare_Detail_Estimation;
import com.torsarel.dtlms.activity.Declare_Detail_Failure_Activity;
import com.torsarel.dtlms.activity.Declare_Detail_IndentView;
import com.torsarel.dtlms.activity.Declare_Detail_ReceiveTc;
import com.torsarel.dtlms.activity.Declare_Detail_WorkOrder;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.SearchByInbox;
import com.torsarel.dtlms.fragment.Approval_Inbox;
import com.torsarel.dtlms.fragment.Detail_App_Inbox;
import com.torsarel.dtlms.fragment.Detail_App_Inbox_RecyclerView;
import com.torsarel.dtlms.stub.Workflow;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.InboxItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 the approval inbox summary, J22 the inbox lists, J23 the inbox search, J24 a failure from the inbox,
 *  J25 its estimation reached from there. */
public class InboxTest extends AppTest {

    /**
     * Formatted once with Locale.US in the dd/MM/yyyy form the rows and history dialogs show, so
     * assertions can compare whole row texts without depending on the default locale's digits.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    @Test
    public void summaryCountsEachFormsPendingItemsAndOpensItsInbox() throws Exception {
        // Only the PENDING failure entries are meant to count, so the approved third one leaves
        // the failure badge at 2 and the failure inbox later lists 2 rows.
        item("9", "Failure Entry", "PENDING", "101", TODAY);
        item("9", "Failure Entry", "PENDING", "104", TODAY);
        item("9", "Failure Entry", "APPROVED", "101", TODAY);
        item("10", "Enhancement", "PENDING", "101", TODAY);
        item("11", "WorkOrder", "PENDING", "102", TODAY); // sent by the user's own role
        item("12", "Indent", "PENDING", "103", TODAY); // sent from an office above the user's
        // Every test opens the home page with these same three arguments, so all counts here are
        // from the one user's view.
        HomePage home = home("102", "110", "3");
        shadowOf(home).clickMenuItem(R.id.menu_approval_inbox);
        Approval_Inbox summary = follow(home, Approval_Inbox.class);
        // The badges fill in after a load, so the failure badge is awaited before the other three
        // are read together.
        waitFor(() -> text(summary, R.id.txtfailureBadge).equals("2"));
        // The enhancement item counts once, while the work order and indent items, sent as the
        // comments above say, leave their badges at 0.
        assertEquals("1|0|0", text(summary, R.id.txtenhanceBadge) + "|" + text(summary, R.id.txtWoBadge) + "|"
                + text(summary, R.id.txtIndentBadge));

        // The Receive TC tile is checked only through the intent it starts, by its two extras,
        // without opening that screen.
        summary.findViewById(R.id.InboxReceiveTc).performClick();
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals("48|ReceiveMinorTCBy_EE", next.getStringExtra("YourKey") + "|" + next.getStringExtra("FormName"));
        summary.findViewById(R.id.InboxFailureENtry).performClick();
        // The failure tile leads to the recycler-view inbox, whose adapter appears only once its
        // load ends, hence the wait before counting.
        Detail_App_Inbox_RecyclerView inbox = follow(summary, Detail_App_Inbox_RecyclerView.class);
        RecyclerView rows = inbox.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void inboxListsPendingAndApprovedItemsPageByPageWithTheirActionsAndHistory() throws Exception {
        // Seeds 77 pending items described "Failure Entry 1" to "Failure Entry 77", with even
        // indexes sent by 101 and odd ones by 104.
        for (int i = 0; i < 77; i++) {
            item("9", "Failure Entry", "PENDING", i % 2 == 0 ? "101" : "104", TODAY);
        }
        // Becomes item 78, the only approved one. Its history step is added to the returned record
        // after seeding, and the dialog below expects to read it back.
        JSONObject done = item("9", "Failure Entry", "APPROVED", "101", TODAY);
        done.getJSONArray("history").put(new JSONObject().put("CreatedOn", TODAY).put("UserComment", "Checked on site")
                .put("Approver", "Meena Rao"));
        Detail_App_Inbox_RecyclerView inbox = inbox(home("102", "110", "3"), R.id.InboxFailureENtry);
        RecyclerView rows = inbox.findViewById(R.id.recyclerView);
        // The first page holds 75 of the 77 pending rows.
        assertEquals(75, rows.getAdapter().getItemCount());
        // Row text order is form initial, description, status, sender, date, then the four pending
        // actions.
        assertEquals("F|Failure Entry 1|PENDING|Ravi Kumar|" + TODAY + "|Approve|Modify|Reject|View History|",
                texts(row(rows, 0)));
        // Scrolling past the end asks for the next page, and the adapter shows 75 rows plus one
        // loading row meanwhile.
        rows.scrollBy(0, 100000);
        assertEquals(76, rows.getAdapter().getItemCount()); // its loading row, while the next page comes
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("Entry 7");
        // Filtering is typed while the page still loads. The trailing bar makes the match the
        // whole description "Failure Entry 77", not a longer one.
        waitFor(() -> texts(row(rows, rows.getAdapter().getItemCount() - 1)).contains("Failure Entry 77|"));
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("");
        // With the filter cleared, all 77 pending rows show and the loading row is gone.
        assertEquals(77, rows.getAdapter().getItemCount());

        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("Entry 7");
        // "Entry 7" matches Failure Entry 7 and 70 to 77, which is 9 rows.
        assertEquals(9, rows.getAdapter().getItemCount());
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("");
        // Clearing the filter restores the full list in its original order, first to last.
        assertEquals("Failure Entry 1|Failure Entry 77", text(row(rows, 0), R.id.txtDescription) + "|"
                + text(row(rows, 76), R.id.txtDescription));

        // The approved tab replaces the list, and only item 78 is approved, so the wait is for a
        // single row.
        inbox.findViewById(R.id.approved).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        // An approved row shows its current status with View and View History in place of Approve,
        // Modify and Reject.
        assertEquals("F|Failure Entry 78|APPROVED|Ravi Kumar|" + TODAY + "|Current Status: |Approved|View|View History|",
                texts(row));
        row.findViewById(R.id.llViewHistory).performClick();
        // Waits through the helper until the history dialog holds its list with an adapter.
        Dialog history = dialog(R.id.listitemcodename);
        ListView steps = history.findViewById(R.id.listitemcodename);
        // The dialog header shows the DTC fields of the item, whose data item sets to sDtcCode
        // 1101001.
        assertTrue(texts(history.getWindow().getDecorView()).startsWith("Approval History|DTC Code|1101001|DTC Name|"
                + "HEBBAL MAIN ROAD|DTR Code|TC2301|Status|Approved|"));
        // The step row shows approver, date and comment, in that order.
        assertEquals("Meena Rao|" + TODAY + "|Checked on site|", texts(steps.getAdapter().getView(0, null, steps)));
        addWhileDragging(steps); // a step added as the user drags the list
        // The step added while dragging shows at once, raising the list from 1 step to 2.
        assertEquals(2, steps.getCount());

        // View opens the failure screen in view mode, carrying the row's InboxItem whose woWfoId
        // must equal the seeded record's wfoId.
        row.findViewById(R.id.llView).performClick();
        Intent view = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Declare_Detail_Failure_Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("Inbox|View|" + done.getString("wfoId"), view.getStringExtra("key") + "|"
                + view.getStringExtra("pageVisibleBTN") + "|" + ((InboxItem) view.getParcelableExtra("inbox")).woWfoId);
    }

    @Test
    public void searchFormOpensTheInboxOfItsFormBetweenItsDates() throws Exception {
        // Only the first two items are failure entries dated within January 2024: the third is
        // dated February and the fourth is another form.
        item("9", "Failure Entry", "PENDING", "101", "05/01/2024");
        item("9", "Failure Entry", "PENDING", "104", "20/01/2024");
        item("9", "Failure Entry", "PENDING", "101", "10/02/2024");
        item("10", "Enhancement", "PENDING", "101", "21/01/2024");
        HomePage home = home("102", "110", "3");
        shadowOf(home).clickMenuItem(R.id.menu_search_inbox);
        SearchByInbox search = follow(home, SearchByInbox.class);
        ((AutoCompleteTextView) search.findViewById(R.id.autoFormName)).setText("FailureEntry", false);
        // DatePicker months are zero-based, so 0 is January. The range below covers 1 to 31
        // January.
        date(search, R.id.txtFromDate, 2024, 0, 1);
        date(search, R.id.txtToDate, 2024, 0, 31);
        assertEquals("01/01/2024|31/01/2024", text(search, R.id.txtFromDate) + "|" + text(search, R.id.txtToDate));
        search.findViewById(R.id.txtSearchBTN).performClick();
        Detail_App_Inbox inbox = follow(search, Detail_App_Inbox.class);
        ListView list = inbox.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Rows of this list inbox end after the three actions, with no View History as in the
        // recycler-view inbox.
        assertEquals("F|Failure Entry 1|PENDING|Ravi Kumar|05/01/2024|Approve|Modify|Reject|",
                texts(list.getAdapter().getView(0, null, list)));

        // recreated (turned) after a date was picked, the form shows no date it would not send
        ActivityController<SearchByInbox> turned = Robolectric.buildActivity(SearchByInbox.class).setup();
        // A date picked before recreation must not survive it as text in the field.
        date(turned.get(), R.id.txtFromDate, 2024, 0, 1);
        turned.recreate();
        assertEquals("", text(turned.get(), R.id.txtFromDate));
        // Searching with the emptied field still opens the list inbox instead of stopping the
        // user.
        turned.get().findViewById(R.id.txtSearchBTN).performClick();
        assertEquals(Detail_App_Inbox.class.getName(), shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchPanelFiltersBySenderAndASwipeShowsTheHistory() throws Exception {
        // Items 1 to 76 are failure entries and item 77 is a work order, with senders alternating
        // 101 and 104 as i is even or odd.
        for (int i = 0; i < 77; i++) {
            item(i < 76 ? "9" : "11", i < 76 ? "Failure Entry" : "WorkOrder", "PENDING", i % 2 == 0 ? "101" : "104", TODAY);
        }
        // Items 78 to 80 follow: a pending indent from 104, an approved failure with one history
        // step, and an approved Receive TC.
        item("29", "Indent Approval", "PENDING", "104", TODAY);
        item("9", "Failure Entry", "APPROVED", "101", TODAY).getJSONArray("history")
                .put(new JSONObject().put("CreatedOn", TODAY).put("UserComment", "Checked").put("Approver", "Meena Rao"));
        item("48", "ReceiveMinorTCBy_EE", "APPROVED", "101", TODAY);
        HomePage home = home("102", "110", "3");
        shadowOf(home).clickMenuItem(R.id.menu_search_inbox);
        SearchByInbox search = follow(home, SearchByInbox.class);
        search.findViewById(R.id.txtSearchBTN).performClick();
        Detail_App_Inbox inbox = follow(search, Detail_App_Inbox.class);
        ListView list = inbox.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // A search with no criteria returns all pending items, the first page holding 75.
        assertEquals(75, list.getAdapter().getCount());
        // Selecting the last loaded row pages in the rest, for 78 pending rows: the 77 above plus
        // the indent item.
        list.setSelection(74);
        waitFor(() -> list.getAdapter().getCount() == 78);
        // Row 77 is the indent item, and its Reject opens the indent screen.
        list.getAdapter().getView(77, null, list).findViewById(R.id.llReject).performClick();
        assertEquals(Declare_Detail_IndentView.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent()
                .getClassName());

        inbox.findViewById(R.id.fab).performClick();
        AutoCompleteTextView sender = inbox.findViewById(R.id.txtSentBy);
        waitFor(() -> sender.getAdapter() != null);
        // Two options, matching the two senders, 101 and 104, among the seeded items.
        assertEquals(2, sender.getAdapter().getCount());
        ListView options = new ListView(inbox); // the drop-down list that a tap on its first option passes
        options.setAdapter(sender.getAdapter());
        // Calls the listener directly with position 0, as a tap on the first option would.
        sender.getOnItemClickListener().onItemClick(options, null, 0, 0);
        inbox.findViewById(R.id.txtSearchBTN).performClick();
        // The sender picked sent the even indexes 0 to 76 of the 77, which is 39 rows. The indent
        // from 104 is left out.
        waitFor(() -> list.getAdapter().getCount() == 39);
        // Row 38 is the last of those, i = 76, the work order.
        assertEquals("W|WorkOrder 77|PENDING|Ravi Kumar|" + TODAY + "|Approve|Modify|Reject|",
                texts(list.getAdapter().getView(38, null, list)));
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("workorder");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.llAccept).performClick();
        Intent accept = shadowOf(inbox).getNextStartedActivity();
        // Approve on a work-order row opens the work-order screen in approve mode with AppModify
        // "0".
        assertEquals(Declare_Detail_WorkOrder.class.getName() + "|Inbox|Approve|0", accept.getComponent().getClassName()
                + "|" + accept.getStringExtra("key") + "|" + accept.getStringExtra("pageVisibleBTN") + "|"
                + accept.getStringExtra("AppModify"));
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("");
        // Clearing the filter brings back the 39 sender-filtered rows in order.
        assertEquals("Failure Entry 1|WorkOrder 77", text(list.getAdapter().getView(0, null, list), R.id.txtDescription)
                + "|" + text(list.getAdapter().getView(38, null, list), R.id.txtDescription));

        inbox.findViewById(R.id.approved).performClick();
        // The approved tab lists items 79 and 80, both sent by 101.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.llView).performClick();
        // Row 1 is the Receive TC item, and its View opens the Receive TC screen.
        assertEquals(Declare_Detail_ReceiveTc.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent()
                .getClassName());
        // Row 0 is the approved failure. Idling the looper lets the swipe's popup menu appear
        // before it is read.
        swipe(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.ViewGroup) menu).getChildAt(0).performClick();
        Dialog history = dialog(R.id.listitemcodename);
        assertEquals("Meena Rao|" + TODAY + "|Checked|", texts(((ListView) history.findViewById(R.id.listitemcodename))
                .getAdapter().getView(0, null, history.findViewById(R.id.listitemcodename))));
    }

    @Test
    public void inboxAnsweredWithoutRowsTakesTheFilterAndASearch() throws Exception {
        // The stub answers the search with a null list, so every step below must cope with no
        // rows.
        stub.on("LoadPendingApprovalSearchInbox", request -> new JSONObject().put("lstPendinApproval", JSONObject.NULL));
        HomePage home = home("102", "110", "3");
        shadowOf(home).clickMenuItem(R.id.menu_search_inbox);
        SearchByInbox search = follow(home, SearchByInbox.class);
        search.findViewById(R.id.txtSearchBTN).performClick();
        Detail_App_Inbox inbox = follow(search, Detail_App_Inbox.class);
        ((EditText) inbox.findViewById(R.id.autoFilter)).setText("workorder");
        inbox.findViewById(R.id.fab).performClick();
        inbox.findViewById(R.id.txtSearchBTN).performClick();
        inbox.findViewById(R.id.approved).performClick();
        ListView list = inbox.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // After filter, search panel, search and the approved tab, the list ends with an adapter
        // of 0 rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void failureFromTheInboxIsApprovedRejectedOrModifiedWithACommentAndThenViewed() throws Exception {
        // Three failures become workflow entries 0, 1 and 2, in this order, which the indexes
        // below rely on.
        declared("1101001");
        declared("1101002");
        declared("1101003");
        // the third's DTC commission date was never stored: the service sends the text null
        stub.records.getJSONArray("workflow").getJSONObject(2).getJSONObject("data").put("sDtcCommissionDate", JSONObject.NULL);
        // Master data is synced first so the failure screen can show names such as the failure
        // type.
        HomePage home = synced(home("102", "110", "3"));
        Declare_Detail_Failure_Activity approve = failure(home, "1101001", R.id.llAccept);
        // In approve mode the button reads Approve and the reason is shown but not editable.
        assertEquals("Approve|Oil leakage|Minor Failure|false", text(approve, R.id.txtUpdate) + "|"
                + text(approve, R.id.txtReason) + "|" + text(approve, R.id.autoFailureType) + "|"
                + approve.findViewById(R.id.txtReason).isEnabled());
        approve.findViewById(R.id.txtUpdate).performClick();
        // A first tap without a comment is refused with this toast, which starts with a space.
        assertEquals(" Enter comment", ShadowToast.getTextOfLatestToast());
        ((EditText) approve.findViewById(R.id.txtComment)).setText("Checked on site");
        approve.findViewById(R.id.txtUpdate).performClick();
        waitFor(() -> "Approved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject approved = stub.records.getJSONArray("workflow").getJSONObject(0);
        // Approval sets the record's status and adds a history step holding the comment and the
        // approver.
        assertEquals("APPROVED|Checked on site|Meena Rao", approved.getString("status") + "|"
                + approved.getJSONArray("history").getJSONObject(0).getString("UserComment") + "|"
                + approved.getJSONArray("history").getJSONObject(0).getString("Approver"));

        Declare_Detail_Failure_Activity reject = failure(home, "1101002", R.id.llReject);
        ((EditText) reject.findViewById(R.id.txtComment)).setText("Wrong DTC");
        reject.findViewById(R.id.txtUpdate).performClick();
        waitFor(() -> "Rejected Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The second DTC's record becomes REJECTED after a commented reject.
        assertEquals("REJECTED", stub.records.getJSONArray("workflow").getJSONObject(1).getString("status"));

        Declare_Detail_Failure_Activity modify = failure(home, "1101003", R.id.llModify);
        // Modify mode relabels the button and makes the reason editable.
        assertEquals("Modify and Approve|true", text(modify, R.id.txtUpdate) + "|"
                + modify.findViewById(R.id.txtReason).isEnabled());
        ((EditText) modify.findViewById(R.id.txtReason)).setText("Oil leakage and burnt bushing");
        ((EditText) modify.findViewById(R.id.txtComment)).setText("Reason corrected");
        // The null commission date from the service shows as an empty field, not as text.
        assertEquals("", text(modify, R.id.txtDtcCommissionDate));
        modify.findViewById(R.id.txtUpdate).performClick();
        // Without that date the update is refused with this toast.
        assertEquals("Enter Dtc Commission Date", ShadowToast.getTextOfLatestToast());
        // Picks 12 March 2015, month index 2 being March.
        date(modify, R.id.txtDtcCommissionDate, 2015, 2, 12);
        modify.findViewById(R.id.txtUpdate).performClick();
        waitFor(() -> "Approved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject modified = stub.records.getJSONArray("workflow").getJSONObject(2);
        // The modified reason is saved into the record's data along with the approval and its
        // comment.
        assertEquals("APPROVED|Oil leakage and burnt bushing|Reason corrected", modified.getString("status") + "|"
                + modified.getJSONObject("data").getString("sFailureReasure") + "|"
                + modified.getJSONArray("history").getJSONObject(0).getString("UserComment"));

        // the approved failures' estimations wait in the failure inbox; their work orders wait for them
        shadowOf(home).clickMenuItem(R.id.menu_approval_inbox);
        Approval_Inbox summary = follow(home, Approval_Inbox.class);
        waitFor(() -> text(summary, R.id.txtfailureBadge).equals("2"));
        // The work-order badge stays 0 while the estimations are still pending.
        assertEquals("0", text(summary, R.id.txtWoBadge));
        String failureId = approved.getString("objectId");
        // Opens the first failure's estimation from its failure-inbox row by its description, in
        // approve mode.
        Declare_Detail_Estimation estimation = inbox(home, R.id.InboxFailureENtry, "Estimation for failure " + failureId
                + " of DTC 1101001", R.id.llAccept, Declare_Detail_Estimation.class);
        // The total fills in after a load, so the screen is awaited before its fields are read.
        waitFor(() -> text(estimation, R.id.txtEstimationTotal).length() > 0);
        assertEquals(failureId + "|HEBBAL MAIN ROAD|7300.00", text(estimation, R.id.txtEstFailureId) + "|"
                + text(estimation, R.id.txtEstDtcName) + "|" + text(estimation, R.id.txtEstimationTotal));
        // the approved failure's history holds its approval, though its estimation waits under the same form
        Detail_App_Inbox_RecyclerView inbox = inbox(home, R.id.InboxFailureENtry);
        RecyclerView rows = inbox.findViewById(R.id.recyclerView);
        // The pending adapter is kept so the wait below can tell when the approved tab has
        // replaced it.
        RecyclerView.Adapter<?> pending = rows.getAdapter();
        inbox.findViewById(R.id.approved).performClick();
        // Waiting for a new adapter instead of a row count, since the pending and approved lists
        // could hold the same number of rows.
        waitFor(() -> rows.getAdapter() != pending);
        row(rows, 0).findViewById(R.id.llViewHistory).performClick();
        ListView steps = dialog(R.id.listitemcodename).findViewById(R.id.listitemcodename);
        assertEquals("Meena Rao|" + TODAY + "|Checked on site|", texts(steps.getAdapter().getView(0, null, steps)));
        Declare_Detail_Failure_Activity view = failure(home, "1101001", R.id.llView);
        // View mode hides the update panel and keeps the reason read-only.
        assertEquals(View.GONE, view.findViewById(R.id.rl_hideUpdate).getVisibility());
        assertEquals("Oil leakage|false", text(view, R.id.txtReason) + "|" + view.findViewById(R.id.txtReason).isEnabled());
    }

    /** The home page once its Sync Master Data has stored the master data that the failure screen names. */
    private static HomePage synced(HomePage home) {
        // Waits for the sync toast so master data is stored before any failure screen opens.
        shadowOf(home).clickMenuItem(R.id.menu_sync_master_data);
        waitFor(() -> "Master Data Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    /** The failure screen that the button of the failure inbox's row of the DTC opens, once it shows the failure. */
    private static Declare_Detail_Failure_Activity failure(HomePage home, String dtc, int button) {
        // Finds the failure-inbox row described "Failure of DTC" with the code and presses the
        // given button.
        Declare_Detail_Failure_Activity screen = inbox(home, R.id.InboxFailureENtry, "Failure of DTC " + dtc, button,
                Declare_Detail_Failure_Activity.class);
        // The reason fills in after the failure loads, so a non-empty reason marks the screen as
        // ready.
        waitFor(() -> text(screen, R.id.txtReason).length() > 0);
        return screen;
    }

    /** A failure of the DTC as the section officer 101 declared it (what his failure screen sends). */
    private void declared(String code) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, which keeps this literal
        // short. Only the DTC code varies between calls.
        JSONObject form = new JSONObject("{sDtcCode:'" + code + "',sCrby:'101',sOfficeCode:'1101',sFailureDate:'"
                + TODAY + "',sFailureReasure:'Oil leakage',sDtcReadings:'0',sFailureType:'1',sHTBusing:'1',"
                + "sLTBusing:'1',sHTBusingRod:'1',sLTBusingRod:'1',sDrainValue:'1',sOilLevel:'1',sOilQty:'120',"
                + "sTankCondition:'1',sExplosionVentValve:'1',sBreather:'2',sFailedEnahancedCapacity:'',"
                + "sFailureStatusFlag:'1',sdocketDate:'0',sActionType:'',sFormName:'FailureEntry',"
                + "sDtcCommissionDate:'12/03/2015',sDtrCommissionDate:'12/03/2015',sRepairer:'1',sdocketno:'',"
                + "sCustName:'SURESH',sCustNo:'9845012345',sMeggerValue:'',sPurpose:'1',sAlternateReplaceType:'1',"
                + "sOilType:'1',sDtcType:'1',sModem:'1',sSilicaCondition:'0'}");
        // Sent the same way as the failure screen's save, so the stub records the failure as a
        // pending workflow entry.
        post("SaveFailureDetails", form);
    }

    /** Picks a date in the dialog that the field opens, as a user does. */
    private static void date(android.app.Activity screen, int id, int year, int month, int day) {
        // Clicking the field opens its picker, which is then the latest dialog.
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, as in DatePicker.
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the field shows the chosen date before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row to the left, as a finger does. */
    private static void swipe(ListView list, int position) {
        // Child views are indexed from the first visible row, so the position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Starts 10 pixels from the right edge and moves to the middle, a leftward drag of about
        // half the row.
        float[] xs = {row.getWidth() - 10, row.getWidth() / 2f, row.getWidth() / 2f};
        for (int i = 0; i < 3; i++) {
            // Each event is stamped 10 ms after the one before, with the down time as its start.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, actions[i], xs[i], y, 0));
        }
    }

    /** Adds a workflow item that the user crBy sent from his office, as the declaring screens open them. */
    private JSONObject item(String boId, String form, String status, String crBy, String createdOn) throws JSONException {
        // Numbers the new item one past the current count of workflow records, so the first item
        // in a test is 1.
        String n = String.valueOf(stub.records.getJSONArray("workflow").length() + 1);
        // The sender's office code comes from the stub's user record, and every item's data names
        // DTC 1101001.
        return Workflow.open(stub, boId, form, form, n, n, form + " " + n, Workflow.user(stub, crBy).getString("officeCode"),
                crBy, new JSONObject().put("sDtcCode", "1101001")).put("status", status)
                .put("currentStatus", status.equals("PENDING") ? "Pending for approval" : "Approved").put("createdOn", createdOn);
    }

    /** The dialog that shows, once it holds the view and its list has rows. */
    private static Dialog dialog(int id) {
        // Waits until the latest dialog holds the view and its list has an adapter, so an earlier
        // dialog or an unfilled list is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getAdapter() != null);
        return ShadowDialog.getLatestDialog();
    }
}
