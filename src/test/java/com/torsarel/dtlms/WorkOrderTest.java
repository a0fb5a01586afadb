/*
 * Work-order and estimation checks write approved failures, enhancements and estimations straight
 * into the stub's workflow records. They then drive the inbox, list and detail screens as users of
 * different offices and roles. Helpers open a screen from an inbox row or from the list, wait
 * until its service data has loaded, and return the toast or alert a save produces. The records
 * the stub holds afterwards show what each save wrote. Items created by a save are found as the
 * last workflow entry, so each lastItem call must directly follow the save that appended it.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsarel.dtlms.activity.Declare_Detail_Estimation;
import com.torsarel.dtlms.activity.Declare_Detail_WorkOrder;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.stub.Indents;
import com.torsarel.dtlms.stub.Workflow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import model.WorkOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 the estimation, J26 the work-order screen, J27 the work-order list. */
public class WorkOrderTest extends AppTest {

    /** An approved failure (its form as declared). */
    void failure(String failureId, String dtcCode, String failType, String enhanced) throws JSONException {
        // The failure date 01/02/2024 set here is the date the work-order date checks compare
        // against.
        JSONObject form = new JSONObject().put("sDtcCode", dtcCode).put("sCrby", "101").put("sFailureDate", "01/02/2024")
                .put("sFailureType", failType).put("sFailedEnahancedCapacity", enhanced);
        // The office given to the workflow is the DTC code's first four characters, so 1101001
        // falls in office 1101; the item's status is then set to APPROVED, as a finished approval
        // leaves it.
        Workflow.open(stub, "9", "FailureEntry", "Failure Entry", failureId, failureId, "Failure", dtcCode.substring(0, 4),
                "101", form).put("status", "APPROVED");
    }

    /** An approved failure and the to-do in which it waits for its work order, as the approval of
     *  its estimation opens it. */
    JSONObject waiting(String failureId, String dtcCode, String failType, String enhanced) throws JSONException {
        failure(failureId, dtcCode, failType, enhanced);
        // The to-do is returned so a test can find its inbox row by description; "Work order for "
        // plus the id keeps descriptions unique per failure.
        return Workflow.toDo(stub, "11", "Work Order", "WorkOrder", failureId, "Work order for " + failureId,
                dtcCode.substring(0, 4), "101", new JSONObject().put("sFailureId", failureId).put("sDtcCode", dtcCode));
    }

    /** An approved enhancement waiting for its work order, as its approval opens it. */
    void enhancement(String id, String dtcCode, String capacity) throws JSONException {
        JSONObject form = new JSONObject().put("sDtcCode", dtcCode).put("sEnhancedCapacity", capacity).put("sCrby", "101");
        Workflow.open(stub, "10", "Enhancement", "Enhancement", id, id, "Enhancement", "1101", "101", form)
                .put("status", "APPROVED");
        // Unlike a failure's to-do, this one carries task type 2 and the new capacity; the list
        // shows such a row with an Enhancement Id label.
        Workflow.toDo(stub, "11", "Work Order", "WorkOrder", id, "Work order for " + id, "1101", "101",
                new JSONObject().put("sFailureId", id).put("sTaskType", "2").put("sDtcCode", dtcCode)
                        .put("sEnhancedCapacity", capacity));
    }

    /** Chooses a type in the list's spinner and waits for its rows. */
    static void select(HomePage home, int type) {
        // The current adapter is kept so the wait can tell when the list was refilled: a new
        // adapter object, not a changed count, marks the new rows, since a type may hold as many
        // rows as the last.
        ListAdapter before = home.<ListView>findViewById(R.id.lvWorkOrder).getAdapter();
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(type, false);
        waitFor(() -> home.<ListView>findViewById(R.id.lvWorkOrder).getAdapter() != before);
    }

    JSONObject record(String failureId) throws JSONException {
        // Null when the stub holds no indent for the failure, which is how the form-check test
        // proves nothing was saved.
        return Indents.find(stub, "sFailureId", failureId);
    }

    JSONObject lastItem() throws JSONException {
        JSONArray workflow = stub.records.getJSONArray("workflow");
        // The Workflow helpers and saves append to this array, so the last entry is the most
        // recently created item.
        return workflow.getJSONObject(workflow.length() - 1);
    }

    /** The screen as the work-order inbox's Accept button opens it for a failure waiting for its work order. */
    static Declare_Detail_WorkOrder newOrder(HomePage home, JSONObject waiting) throws JSONException {
        return open(home, waiting, R.id.llAccept);
    }

    /** The screen as the button of the work-order inbox's row of the item opens it. */
    static Declare_Detail_WorkOrder open(HomePage home, JSONObject item, int button) throws JSONException {
        // Inbox rows are matched by the item's description, so two items sharing one would make
        // the choice ambiguous.
        Declare_Detail_WorkOrder screen = inbox(home, R.id.InboxWorkOrder, item.getString("description"), button,
                Declare_Detail_WorkOrder.class);
        // fail type "1" (not under guarantee) gets no account codes from the service
        waitFor(() -> text(screen, R.id.txtWoDtcCode).length() > 0 && (text(screen, R.id.etComWOAccount).length() > 0
                || screen.findViewById(R.id.card_view).getVisibility() == View.GONE));
        return screen;
    }

    /** Taps the screen's button; the toast or alert it leads to. */
    static String save(Activity screen) {
        // Both are reset so a toast or alert from an earlier save cannot be taken as this save's
        // answer.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btnsave).performClick();
        // A ProgressDialog is also an AlertDialog, so it is skipped: the wait goes on while a
        // request runs and ends on the real message.
        waitFor(() -> ShadowToast.getLatestToast() != null || (ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        // A toast is preferred when both exist; otherwise the alert's message is returned.
        return ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Fills a fail type "2" work order (commissioning and decommissioning) and issues it. */
    static String issue(Declare_Detail_WorkOrder screen, String no) {
        type(screen, R.id.autoIssued, "AEE Hebbal", R.id.etComWONo1, "COM", R.id.etComWONo2, "2024", R.id.etComWONo3, no,
                R.id.etComWOAmount, "15000", R.id.etDecomWONo1, "DEC", R.id.etDecomWONo2, "2024", R.id.etDecomWONo3, no,
                R.id.etDecomWODate, "05/02/2024", R.id.etDecomWOAmount, "2000");
        // The commissioning date is picked, not typed: the picker's OK sets it, and idling lets
        // that callback fill the field before the save reads it.
        screen.findViewById(R.id.pickDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return save(screen);
    }

    /** The list the home page's menu opens, showing the rows of the first type (Failure). */
    static ListView list(HomePage home) {
        shadowOf(home).clickMenuItem(R.id.menu_work_orders);
        // The wait covers both the list view appearing and its first adapter being set.
        waitFor(() -> home.findViewById(R.id.lvWorkOrder) != null
                && ((ListView) home.findViewById(R.id.lvWorkOrder)).getAdapter() != null);
        return home.findViewById(R.id.lvWorkOrder);
    }

    /** The row of a failure's work order. */
    static View row(ListView list, String failureId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to WorkOrder; getView with no view to reuse builds a fresh row
            // whose texts can be read.
            if (((WorkOrder) list.getAdapter().getItem(i)).failureId.equals(failureId)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Because a missing row fails the test here, calling row alone checks that a row is
        // listed.
        throw new AssertionError("no row for " + failureId);
    }

    @Test
    public void listShowsTheOfficesWorkOrdersByTypeWithFilterAndIssueButton() throws Exception {
        // Of these, 3104 belongs to office 1102 and is absent from office 1101's list; 3103, with
        // an enhanced capacity, is listed only under the third type, and the enhancement 3105 only
        // under the second.
        waiting("3101", "1101001", "2", "");
        waiting("3102", "1101003", "2", "");
        waiting("3103", "1101002", "2", "250");
        waiting("3104", "1102001", "2", "");
        enhancement("3105", "1101002", "315");
        HomePage home = home("101", "1101", "1");
        ListView list = list(home);
        // two waiting, and the office's two work orders of type Failure already issued
        assertEquals(4, list.getAdapter().getCount());
        String waiting = texts(row(list, "3101")), issued = texts(row(list, "3003"));
        assertTrue(waiting, waiting.contains("Failure Id|3101|1101001|HEBBAL MAIN ROAD|TC2301|NO|Issue W O|"));
        assertTrue(issued, issued.contains("3003|1101003|GANGANAGAR PARK|TC2303|WO/1101/24/003|YES|View|"));
        ((TextView) home.findViewById(R.id.autoFilterWO)).setText("ganga");
        assertEquals(2, list.getAdapter().getCount());
        row(list, "3102");

        select(home, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row(list, "3105")).contains("Enhancement Id|3105|1101002|RT NAGAR CIRCLE|TC2302|NO|Issue W O|"));
        assertTrue(texts(row(list, "3002")).contains("WO/1101/24/002|YES|View|"));
        select(home, 2);
        assertEquals(1, list.getAdapter().getCount());
        // The list starts the detail screen with key "Dummy", and an empty form still stops at the
        // first check.
        row(list, "3103").findViewById(R.id.txtWO_Update).performClick();
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals("Dummy", next.getStringExtra("key"));
        Declare_Detail_WorkOrder screen = follow(home, Declare_Detail_WorkOrder.class);
        assertEquals("RT NAGAR CIRCLE", text(screen, R.id.txtWoDtcName));
        assertEquals("Save", text(screen, R.id.btnsave));
        assertEquals("Enter Issued By Work Order", save(screen));
    }

    @Test
    public void newWorkOrderForAnApprovedFailureIsIssuedAndThenViewedFromTheList() throws Exception {
        JSONObject failure = waiting("3101", "1101001", "2", "");
        HomePage home = home("102", "110", "3");
        Declare_Detail_WorkOrder screen = newOrder(home, failure);
        // The DTC name, capacity, declarer and both account codes are filled from the service
        // before anything is typed.
        assertEquals("HEBBAL MAIN ROAD|100|Ravi Kumar|14-203|14-303",
                String.join("|", text(screen, R.id.txtWoDtcName), text(screen, R.id.autoCapacity),
                        text(screen, R.id.txtWODeclaredBy), text(screen, R.id.etComWOAccount), text(screen, R.id.etDecomWOAccount)));
        assertEquals("Work Order Saved Successfully", issue(screen, "17"));

        // Numbers are built as office/WO/prefix/year/serial: COM, 2024 and 17 in office 1101 give
        // 1101/WO/COM/2024/17; with no oil filtration its number is stored as 0.
        JSONObject record = record("3101"), order = record.getJSONObject("workOrder");
        assertEquals("1101/WO/COM/2024/17|1101/WO/DEC/2024/17|15000|0|1",
                String.join("|", record.getString("sCommWoNo"), order.getString("sDeWoNo"),
                        order.getString("sCommAmmount"), order.getString("sOFCommWoNo"), record.getString("sStoreId")));
        // Issuing leaves the failure's own item approved and appends a new pending WorkOrder item
        // for the same record.
        assertEquals("APPROVED", failure.getString("status"));
        JSONObject approval = lastItem();
        assertEquals("PENDING|3101|WorkOrder", approval.getString("status") + "|" + approval.getString("recordId")
                + "|" + approval.getString("formName"));

        ListView list = list(home);
        String row = texts(row(list, "3101"));
        assertTrue(row, row.contains("1101/WO/COM/2024/17|YES|View|"));
        row(list, "3101").findViewById(R.id.txtWO_Update).performClick();
        Declare_Detail_WorkOrder view = follow(home, Declare_Detail_WorkOrder.class);
        // Opened from the list once issued, the saved number is split back into its parts, the
        // update area and oil filtration tab are hidden, and the amount is locked.
        assertEquals("COM|2024|17|DEC|15000", String.join("|", text(view, R.id.etComWONo1), text(view, R.id.etComWONo2),
                text(view, R.id.etComWONo3), text(view, R.id.etDecomWONo1), text(view, R.id.etComWOAmount)));
        assertEquals(View.GONE, view.findViewById(R.id.rl_hideUpdate).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tabOilFiltration).getVisibility());
        assertFalse(view.findViewById(R.id.etComWOAmount).isEnabled());
    }

    @Test
    public void formChecksStopTheSaveWithTheirMessages() throws Exception {
        // Each save reports only the first failing check, so fields are filled in the order the
        // screen checks them.
        Declare_Detail_WorkOrder screen = newOrder(home("102", "110", "3"), waiting("3101", "1101001", "2", ""));
        assertEquals("Enter Issued By Work Order", save(screen));
        type(screen, R.id.autoIssued, "AEE Hebbal");
        assertEquals("Enter Commissioning Work Order No ", save(screen));
        type(screen, R.id.etComWONo1, "COM", R.id.etComWONo2, "2024", R.id.etComWONo3, "17");
        assertEquals("Enter Commissioning Work Order Date", save(screen));
        type(screen, R.id.etComWODate, "31/01/2024", R.id.etComWOAmount, "15000");
        assertEquals("Enter DeCommissioning Work Order No", save(screen));
        type(screen, R.id.etDecomWONo1, "DEC", R.id.etDecomWONo2, "2024", R.id.etDecomWONo3, "17",
                R.id.etDecomWODate, "31/01/2024", R.id.etDecomWOAmount, "2000");
        // Dates of 31/01/2024 fall before the failure date 01/02/2024, so the commissioning check
        // fails; moving it to 01/02/2024 passes, so an equal date is accepted, while the
        // decommissioning date still fails.
        assertEquals("Commissioning Date should be greater than Failure date", save(screen));
        type(screen, R.id.etComWODate, "01/02/2024");
        assertEquals(" Decommissioning Date should be greater than Failure date", save(screen));
        // Ticking oil filtration shows its card and adds its own required number, checked after
        // the dates.
        screen.findViewById(R.id.checkOilFiltration).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.CardOilFiltration).getVisibility());
        assertEquals("Enter Oil Filteration Work Order No ", save(screen));
        // No save got through, so no indent exists for 3101.
        assertEquals(null, record("3101"));
    }

    @Test
    public void failTypeOneTakesItsNatureOfWorkFromTheMasterData() throws Exception {
        HomePage home = home("102", "110", "3");
        Declare_Detail_WorkOrder screen = newOrder(home, waiting("3101", "1101001", "1", ""));
        // Fail type 1 hides decommissioning, so only the commissioning part is typed.
        assertEquals(View.GONE, screen.findViewById(R.id.tabDecommissioning).getVisibility());
        type(screen, R.id.autoIssued, "AEE Hebbal", R.id.etComWONo1, "COM", R.id.etComWONo2, "2024", R.id.etComWONo3, "18",
                R.id.etComWODate, "02/02/2024", R.id.etComWOAmount, "9000", R.id.etComWOAccount, "14-203");
        // Before master data is synced, the save stops on the missing DTC scheme even with an
        // account code typed by hand.
        assertEquals("Data Missing(Dtc Scheme),Please Sync Master Data", save(screen));

        shadowOf(home).clickMenuItem(R.id.menu_sync_master_data);
        waitFor(() -> "Master Data Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        screen = newOrder(home, waiting("3102", "1101003", "1", ""));
        type(screen, R.id.autoIssued, "AEE Hebbal", R.id.etComWONo1, "COM", R.id.etComWONo2, "2024", R.id.etComWONo3, "19",
                R.id.etComWODate, "02/02/2024", R.id.etComWOAmount, "9000");
        AutoCompleteTextView natureOfWork = screen.findViewById(R.id.autoNatureOfwork);
        // The dropdown is never shown here, so the field's item listener is called directly with a
        // list holding its adapter, choosing the first nature of work, which also fills the
        // account code.
        ListView choices = new ListView(screen);
        choices.setAdapter(natureOfWork.getAdapter());
        natureOfWork.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        assertEquals("Repair Of Failed DTR|14-541", text(screen, R.id.autoNatureOfwork) + "|" + text(screen, R.id.etComWOAccount));
        assertEquals("Work Order Saved Successfully", save(screen));
        JSONObject order = record("3102").getJSONObject("workOrder");
        // The hidden decommissioning part is stored as 0/0/0, and the account code is the one the
        // chosen nature of work supplied.
        assertEquals("17|0/0/0|14-541", order.getString("sDtcScheme") + "|" + order.getString("sDeWoNo") + "|"
                + order.getString("sAccCode"));

        // User 103 of office 11 opens the approval item the save just appended with Modify; the
        // saved nature of work is shown again, and issuer plus comment are enough to approve.
        Declare_Detail_WorkOrder modify = open(home("103", "11", "2"), lastItem(), R.id.llModify);
        assertEquals("Repair Of Failed DTR", text(modify, R.id.autoNatureOfwork));
        type(modify, R.id.autoIssued, "AEE Hebbal", R.id.txtComment, "checked");
        assertEquals("Work Order Modified and Approved Successfully", save(modify));
    }

    @Test
    public void approverRejectsViewsOrModifiesAndApprovesFromTheInbox() throws Exception {
        JSONObject first = waiting("3101", "1101001", "2", "");
        JSONObject second = waiting("3102", "1101003", "2", "");
        HomePage home = home("101", "1101", "1"); // a role whose work-order inbox is form 74, as are its work orders
        issue(newOrder(home, first), "17");
        JSONObject firstApproval = lastItem();
        issue(newOrder(home, second), "18");
        JSONObject secondApproval = lastItem();

        HomePage approver = home("103", "11", "2"); // another role of an office above, whose inbox holds them
        // Rejecting shows the issued number split into its parts, relabels the save button Reject
        // and locks the amount; a comment is required.
        Declare_Detail_WorkOrder screen = open(approver, firstApproval, R.id.llReject);
        type(screen, R.id.autoIssued, "AEE Hebbal");
        assertEquals("COM|2024|17|Reject", text(screen, R.id.etComWONo1) + "|" + text(screen, R.id.etComWONo2) + "|"
                + text(screen, R.id.etComWONo3) + "|" + text(screen, R.id.btnsave));
        assertFalse(screen.findViewById(R.id.etComWOAmount).isEnabled());
        assertEquals(" Enter comment", save(screen));
        type(screen, R.id.txtComment, "Amount is wrong");
        assertEquals("Rejected Successfully", save(screen));
        assertEquals("REJECTED", firstApproval.getString("status"));

        // A rejected item can still be opened to view, read-only, with its saved amount.
        screen = open(approver, firstApproval, R.id.llView);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_hideUpdate).getVisibility());
        assertEquals("15000", text(screen, R.id.etComWOAmount));

        // Modify unlocks the amount: 15000 changed to 16000 is written to the indent as the item
        // is approved.
        screen = open(approver, secondApproval, R.id.llModify);
        type(screen, R.id.etComWOAmount, "16000", R.id.autoIssued, "AEE Hebbal", R.id.txtComment, "Amount corrected");
        assertEquals("Work Order Modified and Approved Successfully", save(screen));
        assertEquals("APPROVED", secondApproval.getString("status"));
        assertEquals("16000", record("3102").getJSONObject("workOrder").getString("sCommAmmount"));

        // the rejected one is to be issued again; its list screen cannot save without an inbox item
        home = home("102", "110", "3");
        ListView list = list(home);
        // The rejected order keeps its old number on the row but lists as not issued, with Issue W
        // O again.
        assertTrue(texts(row(list, "3101")).contains("1101/WO/COM/2024/17|NO|Issue W O|"));
        row(list, "3101").findViewById(R.id.txtWO_Update).performClick();
        Declare_Detail_WorkOrder again = follow(home, Declare_Detail_WorkOrder.class);
        waitFor(() -> text(again, R.id.etComWOAccount).length() > 0);
        type(again, R.id.autoIssued, "AEE Hebbal");
        assertEquals("This item is not pending for approval", save(again));
    }

    /** The estimation of an approved failure waiting for approval, as the failure's approval opens it, with
     *  two labour lines (one of none), two material lines and two salvage lines (one of none). */
    JSONObject estimation(String failureId, String dtcCode) throws JSONException {
        failure(failureId, dtcCode, "2", "");
        // The zero-quantity labour and salvage lines still take part in the totals and in
        // view-holder reuse below.
        JSONObject data = new JSONObject().put("sFailureId", failureId).put("sDtcCode", dtcCode)
                .put("lstLabour", new JSONArray().put(line("Lineman labour", "2")).put(line("Lineman labour", "0")))
                .put("lstMaterial", new JSONArray().put(line("Transformer oil", "50")).put(line("HT bushing", "3")))
                .put("lstSalvage", new JSONArray().put(line("Scrap copper", "10")).put(line("Scrap copper", "0")));
        // Form Estimation under the failure's workflow id, returned so the test can open it from
        // the failure inbox by description.
        return Workflow.open(stub, "9", "Estimation", "Estimation", failureId, failureId, "Estimation for failure "
                + failureId, "1101", "101", data);
    }

    static JSONObject line(String name, String quantity) throws JSONException {
        return new JSONObject().put("sMaterialName", name).put("sQuantity", quantity);
    }

    /** The estimation screen that the button of the failure inbox's row of the item opens, once it shows the totals. */
    static Declare_Detail_Estimation openEstimation(HomePage home, JSONObject item, int button) throws JSONException {
        Declare_Detail_Estimation screen = inbox(home, R.id.InboxFailureENtry, item.getString("description"), button,
                Declare_Detail_Estimation.class);
        // The wait ends only once the grand total is shown, after the line data has loaded.
        waitFor(() -> text(screen, R.id.txtEstimationTotal).length() > 0);
        return screen;
    }

    /** Types the quantity into the field of the line, then moves on to the comment. */
    static void quantity(RecyclerView lines, int position, String quantity) {
        // Idling first lets the list lay out so a holder exists for the position; idling after
        // lets the focus change take effect before totals are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView field = lines.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ET_quantity);
        field.requestFocus();
        field.setText(quantity);
        // Focus moves to the comment field so the quantity field loses focus after its text is
        // set.
        lines.getRootView().findViewById(R.id.txtComment).requestFocus();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static String totals(Activity screen) {
        // Joined in the order labour, material, salvage, estimation.
        return String.join("|", text(screen, R.id.txtLabourTotal), text(screen, R.id.txtMaterialTotal),
                text(screen, R.id.txtSalvageTotal), text(screen, R.id.txtEstimationTotal));
    }

    @Test
    public void estimationIsModifiedWithItsLinesRecomputedAndItsDocumentOrRejectedAndViewed() throws Exception {
        JSONObject item = estimation("3101", "1101001"), other = estimation("3102", "1101003");
        HomePage home = home("102", "110", "3");
        Declare_Detail_Estimation screen = openEstimation(home, item, R.id.llModify);
        assertEquals("3101|HEBBAL MAIN ROAD", text(screen, R.id.txtEstFailureId) + "|" + text(screen, R.id.txtEstDtcName));
        // The estimation total is labour plus material less salvage: 1888 + 9912 − 4500 = 7300.
        assertEquals("1888.00|9912.00|4500.00|7300.00", totals(screen));

        RecyclerView materials = screen.findViewById(R.id.rvMaterial);
        // Lets the three lists bind their rows before holders are created and read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int id : new int[]{R.id.rvLabour, R.id.rvMaterial, R.id.rvSalvage}) {
            RecyclerView lines = screen.findViewById(id);
            // A holder is made and bound by hand, copying what the list does when it reuses a
            // row's view for another line.
            RecyclerView.ViewHolder reused = lines.getAdapter().createViewHolder(lines, 0);
            lines.getAdapter().bindViewHolder(reused, 0);
            ((TextView) reused.itemView.findViewById(R.id.ET_quantity)).setText("7"); // typed on the first line
            lines.getAdapter().bindViewHolder(reused, 1); // its holder reused for the second
            // A quantity typed on the first line must not carry into the second line bound into
            // the same holder, in each of the three lists.
            assertEquals("", text(reused.itemView, R.id.ET_quantity));
        }
        View bushing = materials.findViewHolderForAdapterPosition(1).itemView;
        // Three bushings at 950 plus 12 per cent tax, 1064 each, total 3192.00.
        assertEquals("HT bushing/No|3192.00", text(bushing, R.id.txt_material) + "|" + text(bushing, R.id.Txt_totalamount));
        ((TextView) bushing.findViewById(R.id.ET_quantity)).setText("4");
        bushing.findViewById(R.id.ET_quantity).requestFocus();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A fourth bushing adds 1064: material 9912 + 1064 = 10976 and estimation 7300 + 1064 =
        // 8364, with labour and salvage unchanged.
        assertEquals("1888.00|10976.00|4500.00|8364.00", totals(screen));
        // Looked up again after the change, whose row now shows 4 × 1064 as 4256.0.
        bushing = materials.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("4256.0", text(bushing, R.id.Txt_totalamount));
        quantity(materials, 1, "5"); // the bushing line corrected, in the holder its first change bound
        // Five bushings: 12040 is 9912 plus two more at 1064, and the total rises by the same 2128
        // to 9428.
        assertEquals("1888.00|12040.00|4500.00|9428.00", totals(screen));
        bushing = materials.findViewHolderForAdapterPosition(1).itemView;
        bushing.findViewById(R.id.IMG_Taxinfo).performClick();
        // The tax button's alert gives the base rate and tax rate behind the 1064 per bushing.
        assertEquals("Base Rate : 950\n   Tax Rate : 12", alert());

        File document = file("estimate", "estimate");
        pick(screen, R.id.btnDocument, document);
        assertEquals(document.getName(), text(screen, R.id.txtDocument));
        type(screen, R.id.txtComment, "Bushings checked");
        int ftpPort = AppHelper.ftpPort;
        AppHelper.ftpPort = freePort(); // the FTP server is out of reach
        // A failed upload stops the save, leaving the item pending so the second try can succeed.
        assertEquals("Document not uploaded: NOT PROCESSED", save(screen));
        AppHelper.ftpPort = ftpPort;
        // With the port restored, the document is uploaded under the failure's id and the
        // estimation approved.
        assertEquals("Estimation Modified and Approved Successfully", save(screen));

        assertTrue(new File(stub.ftpFolder, "DTLMSFILES/ESTIMATIONDOCS/3101/" + document.getName()).isFile());
        JSONObject data = item.getJSONObject("data");
        // The edited quantity 5 is written back to the estimation's data, where it reads 5.0.
        assertEquals("APPROVED|" + document.getName() + "|5.0", item.getString("status") + "|" + data.getString("sDocName")
                + "|" + data.getJSONArray("lstMaterial").getJSONObject(1).getString("sQuantity"));
        JSONObject waiting = lastItem(); // the approved estimation's failure waits for its work order
        assertEquals("11|PENDING|3101", waiting.getString("boId") + "|" + waiting.getString("status") + "|"
                + waiting.getString("recordId"));

        screen = openEstimation(home, other, R.id.llReject);
        // Rejecting offers no document upload, and a comment is required, as for work orders.
        assertEquals(View.GONE, screen.findViewById(R.id.btnDocument).getVisibility());
        assertEquals(" Enter comment", save(screen));
        type(screen, R.id.txtComment, "Rates are old");
        assertEquals("Rejected Successfully", save(screen));
        assertEquals("REJECTED", other.getString("status"));
        assertEquals(waiting, lastItem()); // no work order for a rejected estimation

        screen = openEstimation(home, other, R.id.llView);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_hideUpdate).getVisibility());
        // Viewing the rejected estimation shows its original totals, untouched by the rejection.
        assertEquals("1888.00|9912.00|4500.00|7300.00", totals(screen));
    }
}
