/*
 * Drives the indent, decommissioning, RI approval, receive-TC and completion-report screens
 * through Robolectric and checks what each one saves. Each test signs in users with different role
 * arguments through home, opens lists from the HomePage menu or entries from an inbox, presses
 * Save, and reads back the toast or alert. Service results are checked in the workflow items and
 * failure records that stub keeps, found by item and record. Some steps are posted straight to the
 * service with post or Workflow so that a test starts partway along the chain. The helpers
 * openList, rows, click and toastAfter turn adapters and toasts into plain strings, and leave
 * holds one list's reply back with two semaphores so the next list can be opened first.
 */
package com.torsarel.dtlms;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsarel.dtlms.activity.Declare_Detail_CompletionReport;
import com.torsarel.dtlms.activity.Declare_Detail_DecommisioningView;
import com.torsarel.dtlms.activity.Declare_Detail_IndentView;
import com.torsarel.dtlms.activity.Declare_Detail_RI_Approval;
import com.torsarel.dtlms.activity.Declare_Detail_ReceiveTc;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;
import com.torsarel.dtlms.stub.Indents;
import com.torsarel.dtlms.stub.Workflow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Semaphore;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 indents, J29 decommissioning, J30 RI approval, J31 receive TC, J32 completion report. */
public class IndentDecommissionTest extends AppTest {

    @Test
    public void indentIsDeclaredOnceWithRightsThenApprovedAndViewedFromTheInbox() throws Exception {
        HomePage clerk = home("101", "1101", "4"); // a role without the indent form
        click(openList(clerk, R.id.menu_indents, R.id.lvindent), 0, R.id.txtIndent_Update);
        follow(clerk, Declare_Detail_IndentView.class).findViewById(R.id.btnsave).performClick();
        // The refusal comes as an alert, not a toast, so alert() is read rather than toastAfter.
        assertEquals("Sorry,You are not authorized to access this page", alert());

        HomePage home = home("101", "1101", "1");
        // The list is opened only after the helper reports the "12"/"2" mapping, so the rows below
        // are checked against stored mappings.
        waitFor(() -> new DtlmsDatabaseHelper(home).hasMapping("12", "2"));
        ListView list = openList(home, R.id.menu_indents, R.id.lvindent);
        // rows joins each row's id and action text: failure 3001 still offers Declare Indent,
        // while 3003 offers only View.
        assertEquals("3001 Declare Indent|3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));
        ((EditText) home.findViewById(R.id.autoFilterIndent)).setText("tc2303");
        // The filter "tc2303" is lower case yet keeps row 3003, whose TC code is upper case, so
        // the match ignores case.
        assertEquals("3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));
        ((EditText) home.findViewById(R.id.autoFilterIndent)).setText("");

        // Both screens are opened before either one saves, so the second Save meets an indent that
        // exists only on the service.
        click(list, 0, R.id.txtIndent_Update);
        Declare_Detail_IndentView indent = follow(home, Declare_Detail_IndentView.class);
        click(list, 0, R.id.txtIndent_Update); // the same work order on a second screen
        Declare_Detail_IndentView twice = follow(home, Declare_Detail_IndentView.class);
        // texts joins the screen's texts with "|": label, failure id, DTC code, location and TC
        // code must appear in that order.
        assertTrue(texts(indent.findViewById(R.id.txtDTCName).getRootView()).contains("Failure Id|3001|1101001|HEBBAL MAIN ROAD|TC2301|"));
        // With the indent number empty, Save stops at a toast and nothing is sent.
        assertEquals("Enter Indent Number", toastAfter(() -> indent.findViewById(R.id.btnsave).performClick()));
        type(indent, R.id.etIndentNo, "IND/1101/24/001", R.id.etIndentDesc, "100 kVA TC");
        assertEquals("Indent Declared Successfully", toastAfter(() -> indent.findViewById(R.id.btnsave).performClick()));
        // item("12") returns the newest workflow item of form 12, the one this declaration
        // created.
        assertEquals("IndentCreation", item("12").getString("boName"));
        type(twice, R.id.etIndentNo, "IND/1101/24/002", R.id.etIndentDesc, "100 kVA TC");
        twice.findViewById(R.id.btnsave).performClick();
        // The second screen still shows the undeclared form, yet its Save is refused, so the check
        // rests on the service's state and not on the screen's.
        assertEquals("Indent already declared for this Work Order", alert());
        list = openList(home, R.id.menu_indents, R.id.lvindent);
        // After the declaration, 3001 offers only View.
        assertEquals("3001 View|3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));

        HomePage approver = home("102", "110", "3");
        // llAccept opens the inbox entry for action; llView below opens the same entry read-only.
        Declare_Detail_IndentView approve = inbox(approver, R.id.InboxIndent, "Indent IND/1101/24/001", R.id.llAccept,
                Declare_Detail_IndentView.class);
        // Save is pressed only after the stored indent number has loaded into the form.
        waitFor(() -> text(approve, R.id.etIndentNo).equals("IND/1101/24/001"));
        // The leading space is part of the toast's text.
        assertEquals(" Enter comment", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        type(approve, R.id.txtComment, "ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        // record finds the failure by sFailureId; approval turns its indent field to APPROVED.
        assertEquals("APPROVED", record("3001").getString("indent"));

        Declare_Detail_IndentView view = inbox(approver, R.id.InboxIndent, "Indent IND/1101/24/001", R.id.llView,
                Declare_Detail_IndentView.class);
        // Opened through llView, the update section is GONE, so no action can be taken.
        assertEquals(View.GONE, view.findViewById(R.id.rl_hideUpdate).getVisibility());
        // a pseudo indent (form 29) waits for a role 2 user, who rejects it
        Workflow.open(stub, "29", "PseudoIndent", "Indent Approval", "3003", "3003", "Pseudo indent of DTC 1101003",
                "1101", "101", new JSONObject());
        Declare_Detail_IndentView reject = inbox(home("103", "11", "2"), R.id.InboxIndent, "Pseudo indent",
                R.id.llReject, Declare_Detail_IndentView.class);
        // Opened through llReject, the action button is labelled Reject.
        assertEquals("Reject", text(reject, R.id.btnsave));

        // the approved indent's decommission is to be entered, in the section's inbox
        Declare_Detail_DecommisioningView decomm = inbox(home("101", "1101", "1"), R.id.InboxDecommision,
                "Decommission to enter for work order 4001", R.id.llAccept, Declare_Detail_DecommisioningView.class);
        // The location name shows that the work order's details have arrived before AppModify is
        // read.
        waitFor(() -> text(decomm, R.id.txtDTCName).equals("HEBBAL MAIN ROAD"));
        assertEquals("0", decomm.getIntent().getStringExtra("AppModify")); // the to-do's own
    }

    @Test
    public void decommissionListOpensTheStoredRecord() throws Exception {
        HomePage home = home("102", "110", "3");
        ListView list = openList(home, R.id.menu_decommissioning, R.id.lvdecomm);
        // Only failure 3004 is listed, marked YES for decommission done.
        assertEquals("3004 YES|", rows(list, R.id.txtFailureId, R.id.txtDecommisionDone));
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("town tc24");
        // "town tc24" keeps the row although the words come from its location and its TC code, so
        // every typed word is matched on its own.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("tc23");
        // "tc23" matches no field of 3004's row, so the list empties.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("");
        addWhileDragging(list); // a record added as the user drags the list
        // list.getCount counts the record added during the drag as well, giving 2.
        assertEquals(2, list.getCount());

        // Row 0's action opens the stored record read-only: stored date and oil quantity, a View
        // button and the update section hidden.
        click(list, 0, R.id.txtDecommissionAction);
        Declare_Detail_DecommisioningView decomm = follow(home, Declare_Detail_DecommisioningView.class);
        assertEquals("18/01/2024", text(decomm, R.id.txtCommDate));
        assertEquals("180", text(decomm, R.id.etOilQty));
        assertEquals("View", text(decomm, R.id.btnsave));
        assertEquals(View.GONE, decomm.findViewById(R.id.rl_hideUpdate).getVisibility());
    }

    @Test
    public void listsBearRepliesAfterTheyAreLeftAndALoadThatFailed() throws Exception {
        HomePage home = home("102", "110", "3");
        // the user goes on to the other list while the service still answers this one
        leave(home, "LoadAlreadyDecomm", R.id.menu_decommissioning, R.id.menu_indents, R.id.lvindent);
        leave(home, "LoadShowDTCIndent", R.id.menu_indents, R.id.menu_decommissioning, R.id.lvdecomm);

        // a reply without its rows: the filter and the type still take what the user gives
        stub.on("LoadAlreadyDecomm", request -> new JSONObject().put("lstDTC", JSONObject.NULL));
        stub.on("LoadShowDTCIndent", request -> new JSONObject().put("lstDTC", JSONObject.NULL));
        // Each entry holds a menu item, that list's filter field and its type spinner.
        int[][] lists = {{R.id.menu_decommissioning, R.id.autoFilterDecommission, R.id.spinner_decomm},
                {R.id.menu_indents, R.id.autoFilterIndent, R.id.spinner_indent}};
        for (int[] list : lists) {
            // Opening the list with null rows shows the JSONException text as a toast.
            assertTrue(toastAfter(() -> shadowOf(home).clickMenuItem(list[0])).startsWith("org.json.JSONException"));
            // Typing in the filter with no rows loaded must not fail.
            type(home, list[1], "tc23");
            Spinner type = home.findViewById(list[2]);
            // The listener is called directly with position 1, as a selection would, and the same
            // JSONException toast follows.
            assertTrue(toastAfter(() -> type.getOnItemSelectedListener().onItemSelected(type, null, 1, 1))
                    .startsWith("org.json.JSONException"));
        }
    }

    /** Opens a list whose rows the service holds back, goes on to the next list and then lets the rows come. */
    private void leave(HomePage home, String rows, int menuItem, int next, int nextList) {
        // asked counts requests that reached the handler; answer holds the reply back; both start
        // at zero.
        Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
        stub.on(rows, request -> {
            asked.release();
            // Each handler call takes the permit and gives it back, so once answer is released
            // every held call goes through, not only the first.
            answer.acquireUninterruptibly();
            answer.release();
            return new JSONObject().put("lstDTC", new JSONArray());
        });
        shadowOf(home).clickMenuItem(menuItem);
        // Waits until the request has reached the handler, so the first list is waiting on it when
        // the next menu item is clicked.
        waitFor(() -> asked.availablePermits() > 0);
        shadowOf(home).clickMenuItem(next);
        frame(home);
        // The held reply now reaches a list the user has already left.
        answer.release();
        // Returns once the next list has its adapter.
        waitFor(() -> ((ListView) home.findViewById(nextList)).getAdapter() != null);
    }

    @Test
    public void decommissionOfAnIssuedWorkOrderIsEnteredAndApprovedThenItsRiWithBothOilQuantities() throws Exception {
        // a failure approved, its work order issued and approved, its indent declared and approved, as the app sends them
        Workflow.open(stub, "9", "FailureEntry", "Failure Entry", "3101", "3101", "Failure of DTC 1101001", "1101", "101",
                new JSONObject().put("sDtcCode", "1101001").put("sFailureDate", "01/02/2024")).put("status", "APPROVED");
        JSONObject order = Workflow.toDo(stub, "11", "Work Order", "WorkOrder", "3101", "Work order for 3101", "1101",
                "101", new JSONObject().put("sFailureId", "3101").put("sDtcCode", "1101001"));
        // sWO_WFO_ID "0" with the to-do's woaId saves the work order against that to-do.
        post("SaveUpdateWorkOrder", new JSONObject().put("sWO_WFO_ID", "0").put("sWOA_ID", order.getString("woaId"))
                .put("sBOId", "11").put("sCrBy", "101").put("sCommWoNo", "COM/2024/21").put("sCommDate", "02/02/2024"));
        post("ApproveRejectActionPost", new JSONObject().put("sWO_WFO_ID", item("11").getString("wfoId"))
                .put("sActionType", "A").put("sCrby", "102"));
        // Work order 43101 is the number the decommission inbox entry names below.
        post("SaveIndentDetails", new JSONObject().put("sWOId", "43101").put("sIndentNo", "IND/1101/24/021").put("sCrby", "101"));
        post("ApproveRejectActionPost", new JSONObject().put("sWO_WFO_ID", item("12").getString("wfoId"))
                .put("sActionType", "A").put("sCrby", "102"));
        // The to-do is kept so its status can be checked after the entry is saved.
        JSONObject toDo = item("14");
        HomePage home = home("101", "1101", "1");
        Declare_Detail_DecommisioningView entry = inbox(home, R.id.InboxDecommision, "for work order 43101",
                R.id.llAccept, Declare_Detail_DecommisioningView.class);
        // A second screen for the same to-do, opened before the first saves.
        Declare_Detail_DecommisioningView again = inbox(home, R.id.InboxDecommision, "for work order 43101",
                R.id.llAccept, Declare_Detail_DecommisioningView.class); // the same to-do on a second screen
        // Waits for the RI number on both screens before either one saves.
        waitFor(() -> text(entry, R.id.txtRINumber).equals("RI/1101/3101") && text(again, R.id.txtRINumber).length() > 0);
        assertEquals("Bangalore North Store", text(entry, R.id.txtstoreName));
        assertEquals("Enter DeCommissioning Date", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        // RI date 14/02 is before the decommissioning date 15/02, so Save is refused; both dates
        // carry a trailing space that the later save accepts.
        type(entry, R.id.etDecommDate, "15/02/2024 ", R.id.etRIDate, "14/02/2024 ", R.id.etOilQty, "175",
                R.id.etRemarks, "Oil leak");
        assertEquals("RI Date must be greater than or Equal to DeCommissioning Date",
                toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        // 16/02 is after 15/02, so the date check passes.
        type(entry, R.id.etRIDate, "16/02/2024 ");
        assertEquals("Decommission Saved Successfully", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        // The saved decommission is PENDING and the record now carries invoice id 63101.
        assertEquals("PENDING|63101", record("3101").getString("decomm") + "|" + record("3101").getString("sInvoiceId"));
        // Saving the entry approves the to-do it was opened from.
        assertEquals("APPROVED", toDo.getString("status"));
        type(again, R.id.etDecommDate, "15/02/2024", R.id.etRIDate, "16/02/2024", R.id.etOilQty, "175",
                R.id.etRemarks, "Oil leak");
        again.findViewById(R.id.btnsave).performClick();
        // The second screen was loaded before the save, yet is refused by the service with an
        // alert.
        assertEquals("Decommission already entered for this Work Order", alert());
        // opened from the list while it waits for approval, the entry's Submit asks the service too
        ListView list = openList(home, R.id.menu_decommissioning, R.id.lvdecomm);
        // While awaiting approval the list shows 3101 with NO for decommission done.
        assertEquals("3101 NO|", rows(list, R.id.txtFailureId, R.id.txtDecommisionDone));
        click(list, 0, R.id.txtDecommissionAction);
        Declare_Detail_DecommisioningView stored = follow(home, Declare_Detail_DecommisioningView.class);
        // Submit on the stored record is also checked by the service and refused the same way.
        stored.findViewById(R.id.btnsave).performClick();
        assertEquals("Decommission already entered for this Work Order", alert());

        Declare_Detail_DecommisioningView modify = inbox(home("102", "110", "3"), R.id.InboxDecommision,
                "Decommission of DTC 1101001", R.id.llModify, Declare_Detail_DecommisioningView.class);
        waitFor(() -> text(modify, R.id.etOilQty).equals("175"));
        assertEquals("15/02/2024", text(modify, R.id.etDecommDate));
        // The oil quantity is changed to 180 on approval; the RI screen shows it as the quantity
        // by SO.
        type(modify, R.id.etOilQty, "180", R.id.txtComment, "oil corrected");
        assertEquals("Approved Successfully", toastAfter(() -> modify.findViewById(R.id.btnsave).performClick()));
        assertEquals("APPROVED", record("3101").getString("decomm"));

        // the approved decommission's RI is to be entered in the store's inbox
        Declare_Detail_RI_Approval ri = inbox(home("103", "11", "2"), R.id.InboxRIApproval,
                "RI to enter for decommission 73101", R.id.llAccept, Declare_Detail_RI_Approval.class);
        waitFor(() -> text(ri, R.id.txtTCCode).equals("TC2301"));
        assertEquals("180", text(ri, R.id.txtOilQuantityBySo));
        assertEquals("Enter Remarks for RI Approval", toastAfter(() -> ri.findViewById(R.id.btnsave).performClick()));
        // The store enters 176, which is kept apart from the 180 already stored.
        type(ri, R.id.txtRemarks, "Received with oil", R.id.txtOilQuantity, "176");
        assertEquals("RI Saved Successfully", toastAfter(() -> ri.findViewById(R.id.btnsave).performClick()));
        // sOilQuantitySK holds the store's 176.
        assertEquals("176", record("3101").getString("sOilQuantitySK"));

        Declare_Detail_RI_Approval approve = inbox(home("102", "110", "3"), R.id.InboxRIApproval, "RI of TC TC2301",
                R.id.llAccept, Declare_Detail_RI_Approval.class);
        waitFor(() -> text(approve, R.id.txtRemarks).equals("Received with oil"));
        assertEquals("176", text(approve, R.id.txtOilQuantity));
        // The approver sees both quantities: 176 from the store and 180 from the decommission.
        assertEquals("180", text(approve, R.id.txtOilQuantityBySo));
        type(approve, R.id.txtComment, "ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        assertEquals("APPROVED", record("3101").getString("ri"));
        // Approving the RI leaves a pending item of form 26, the completion report form.
        assertEquals("PENDING", item("26").getString("status"));
    }

    @Test
    public void receiveTcOfAMinorFailureIsRecordedThenApproved() throws Exception {
        // record 3001's minor failure (fail type 1), whose work order another user approves
        Workflow.open(stub, "9", "FailureEntry", "Failure Entry", "3001", "3001", "Failure of DTC 1101001", "1101", "101",
                new JSONObject().put("sDtcCode", "1101001").put("sFailureType", "1"));
        // The work order item carries the failure record itself as its data.
        JSONObject order = Workflow.open(stub, "11", "Work Order", "WorkOrder", "4001", "3001", "Work Order of 3001",
                "1101", "101", record("3001"));
        // The work order is approved through the service with its wfoId and action type "A".
        post("ApproveRejectActionPost", new JSONObject().put("sWO_WFO_ID", order.getString("wfoId"))
                .put("sActionType", "A").put("sCrby", "102"));
        Declare_Detail_ReceiveTc entry = inbox(home("103", "11", "2"), R.id.InboxReceiveTc, "TC to receive",
                R.id.llAccept, Declare_Detail_ReceiveTc.class);
        waitFor(() -> text(entry, R.id.txtTCCode).equals("TC2301"));
        // Without remarks Save stops at a toast.
        assertEquals("Enter Remarks", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        type(entry, R.id.etRemarks, "Bushing replaced");
        assertEquals("TC Received Successfully", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));

        // the section officer's inbox holds it (an EE's receive-TC inbox is the form ReceiveMinorTCBy_EE)
        Declare_Detail_ReceiveTc approve = inbox(home("101", "1101", "1"), R.id.InboxReceiveTc,
                "TC of DTC 1101001 received", R.id.llAccept, Declare_Detail_ReceiveTc.class);
        waitFor(() -> text(approve, R.id.etRemarks).equals("Bushing replaced"));
        type(approve, R.id.txtComment, "ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        // The newest item of form 46 is APPROVED after the section officer's approval.
        assertEquals("APPROVED", item("46").getString("status"));
        // an EE views a receipt approved under his form (48) from his inbox's approved items
        Workflow.open(stub, "48", "ReceiveMinorTCBy_EE", "ReceiveMinorTCBy_EE", "3001", "3001",
                "TC of DTC 1101001 received by EE", "1101", "101", new JSONObject()).put("status", "APPROVED");
        Declare_Detail_ReceiveTc view = inbox(home("102", "110", "3"), R.id.InboxReceiveTc, "received by EE",
                R.id.llView, Declare_Detail_ReceiveTc.class);
        waitFor(() -> text(view, R.id.etRemarks).equals("Bushing replaced"));
    }

    @Test
    public void completionReportIsShownAndRejected() throws Exception {
        // the report that the approval of record 3004's RI opens
        Workflow.open(stub, "26", "CRReport", "Completion Report", "3004", "3004", "Completion report of DTC 1102001",
                "1102", "104", new JSONObject());
        Declare_Detail_CompletionReport report = inbox(home("102", "110", "3"), R.id.InboxCompletionReport,
                "Completion report of DTC 1102001", R.id.llReject, Declare_Detail_CompletionReport.class);
        // Waits for the RI number before reading the other fields.
        waitFor(() -> text(report, R.id.txtRINumber).equals("RI/1102/24/004"));
        // Failure id, DTC code, location, TC code, work order, indent number and date must appear
        // in that order.
        assertTrue(texts(report.findViewById(R.id.txtFailureId).getRootView())
                .contains("3004|1102001|YELAHANKA OLD TOWN|TC2401|WO/1102/24/004|IND/1102/24/004|18/01/2024|"));
        // Rejecting without a comment stops at a toast.
        assertEquals(" Enter comment", toastAfter(() -> report.findViewById(R.id.btnsave).performClick()));
        type(report, R.id.txtComment, "photos missing");
        assertEquals("Rejected Successfully", toastAfter(() -> report.findViewById(R.id.btnsave).performClick()));
        // The rejection is stored on the newest item of form 26.
        assertEquals("REJECTED", item("26").getString("status"));
    }

    /** Opens a list from the home page menu and waits for its rows. */
    static ListView openList(HomePage home, int menuItem, int listId) {
        // The view shown before the click is kept, so the wait below ends only once the menu has
        // put a new list in its place with an adapter.
        View shown = home.findViewById(listId);
        shadowOf(home).clickMenuItem(menuItem);
        waitFor(() -> home.findViewById(listId) != shown && ((ListView) home.findViewById(listId)).getAdapter() != null);
        return (ListView) home.findViewById(listId);
    }

    /** Each row's id and another of its texts, as "id text|". */
    static String rows(ListView list, int idView, int textView) {
        StringBuilder out = new StringBuilder();
        // getView with a null convertView builds each row afresh, so every row is read, not only
        // those on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(idView)).getText()).append(' ')
                    .append(((TextView) row.findViewById(textView)).getText()).append('|');
        }
        return out.toString();
    }

    static void click(ListView list, int position, int viewId) {
        // The row is built by the adapter's getView, so the click runs whatever listener getView
        // attached to that child.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    /** The toast that the action shows, once the reply it waits for has come. */
    static String toastAfter(Runnable action) {
        // Reset first so a toast from an earlier step is not returned; the wait ends on the first
        // toast after the action.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last workflow item of a form. */
    JSONObject item(String boId) throws Exception {
        JSONArray items = stub.records.getJSONArray("workflow");
        JSONObject last = null;
        // Later matches overwrite earlier ones, so the newest item wins; null if the form has
        // none.
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("boId").equals(boId)) {
                last = items.getJSONObject(i);
            }
        }
        return last;
    }

    JSONObject record(String failureId) throws Exception {
        // Indents.find looks the record up by its sFailureId field.
        return Indents.find(stub, "sFailureId", failureId);
    }
}
