package com.torsarel.dtlms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.dtlms.activity.Declare_Detail_CompletionReport;
import com.torsarel.dtlms.activity.Declare_Detail_DecommisioningView;
import com.torsarel.dtlms.activity.Declare_Detail_IndentView;
import com.torsarel.dtlms.activity.Declare_Detail_RI_Approval;
import com.torsarel.dtlms.activity.Declare_Detail_ReceiveTc;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import model.InboxItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 indents, J29 decommissioning, J30 RI approval, J31 receive TC, J32 completion report. */
public class IndentDecommissionTest extends AppTest {

    @Test
    public void indentListDeclaresAnIndentThenShowsView() throws Exception {
        HomePage home = home("101", "1101", "1");
        waitFor(() -> new DtlmsDatabaseHelper(home).hasMapping("12", "2"));
        ListView list = openList(home, R.id.menu_indents, R.id.lvindent);
        assertEquals("3001 Declare Indent|3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));
        ((EditText) home.findViewById(R.id.autoFilterIndent)).setText("tc2303");
        assertEquals("3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));
        ((EditText) home.findViewById(R.id.autoFilterIndent)).setText("");

        click(list, 0, R.id.txtIndent_Update);
        Declare_Detail_IndentView indent = follow(home, Declare_Detail_IndentView.class);
        assertTrue(texts(indent.findViewById(R.id.txtDTCName).getRootView()).contains("Failure Id|3001|1101001|HEBBAL MAIN ROAD|TC2301|"));
        assertEquals("Enter Indent Number", toastAfter(() -> indent.findViewById(R.id.btnsave).performClick()));
        ((EditText) indent.findViewById(R.id.etIndentNo)).setText("IND/1101/24/001");
        ((EditText) indent.findViewById(R.id.etIndentDesc)).setText("100 kVA TC");
        assertEquals("Indent Declared Successfully", toastAfter(() -> indent.findViewById(R.id.btnsave).performClick()));
        assertEquals("IndentCreation", item("12").getString("boName"));

        list = openList(home, R.id.menu_indents, R.id.lvindent);
        assertEquals("3001 View|3003 View|", rows(list, R.id.txtId, R.id.txtIndent_Update));
    }

    @Test
    public void indentIsDeclaredOnceWithRightsAndApprovedFromTheInbox() throws Exception {
        HomePage home = home("101", "1101", "4");
        ListView list = openList(home, R.id.menu_indents, R.id.lvindent);
        click(list, 0, R.id.txtIndent_Update);
        Declare_Detail_IndentView indent = follow(home, Declare_Detail_IndentView.class);
        indent.findViewById(R.id.btnsave).performClick();
        assertEquals("Sorry,You are not authorized to access this page", alert());
        call("SaveIndentDetails", new JSONObject().put("sWOId", "4001").put("sIndentNo", "IND/7")
                .put("sIndentDesc", "100 kVA TC").put("sCrby", "101"));
        assertEquals("Indent already declared for this Work Order",
                call("SaveIndentDetails", new JSONObject().put("sWOId", "4001")).getString("Message"));

        home("102", "110", "3");
        Declare_Detail_IndentView approve = open(Declare_Detail_IndentView.class, inbox(item("12")), R.string.approved);
        waitFor(() -> text(approve, R.id.etIndentNo).equals("IND/7"));
        assertEquals(" Enter comment", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        ((EditText) approve.findViewById(R.id.txtComment)).setText("ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        assertEquals("APPROVED", record("3001").getString("indent"));

        Declare_Detail_IndentView view = open(Declare_Detail_IndentView.class, inbox(item("12")), R.string.view);
        assertEquals(View.GONE, view.findViewById(R.id.rl_hideUpdate).getVisibility());
    }

    @Test
    public void decommissionListOpensTheStoredRecord() throws Exception {
        HomePage home = home("102", "110", "3");
        ListView list = openList(home, R.id.menu_decommissioning, R.id.lvdecomm);
        assertEquals("3004 YES|", rows(list, R.id.txtFailureId, R.id.txtDecommisionDone));
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("town tc24");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("tc23");
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) home.findViewById(R.id.autoFilterDecommission)).setText("");

        click(list, 0, R.id.txtDecommissionAction);
        Declare_Detail_DecommisioningView decomm = follow(home, Declare_Detail_DecommisioningView.class);
        assertEquals("18/01/2024", text(decomm, R.id.txtCommDate));
        assertEquals("180", text(decomm, R.id.etOilQty));
        assertEquals("View", text(decomm, R.id.btnsave));
        assertEquals(View.GONE, decomm.findViewById(R.id.rl_hideUpdate).getVisibility());
    }

    @Test
    public void decommissionIsEnteredFromTheInboxThenModifiedAndApproved() throws Exception {
        home("101", "1101", "1");
        Declare_Detail_DecommisioningView entry = open(Declare_Detail_DecommisioningView.class, zero("4003"), R.string.approved);
        waitFor(() -> text(entry, R.id.txtRINumber).equals("RI/1101/24/003"));
        assertEquals("Bangalore North Store", text(entry, R.id.txtstoreName));
        assertEquals("Enter DeCommissioning Date", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        ((EditText) entry.findViewById(R.id.etDecommDate)).setText("15/01/2024 ");
        ((EditText) entry.findViewById(R.id.etRIDate)).setText("14/01/2024 ");
        ((EditText) entry.findViewById(R.id.etOilQty)).setText("175");
        ((EditText) entry.findViewById(R.id.etRemarks)).setText("Oil leak");
        assertEquals("RI Date must be greater than or Equal to DeCommissioning Date",
                toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        ((EditText) entry.findViewById(R.id.etRIDate)).setText("16/01/2024 ");
        assertEquals("Decommission Saved Successfully", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        assertEquals("PENDING", record("3003").getString("decomm"));

        Declare_Detail_DecommisioningView again = open(Declare_Detail_DecommisioningView.class, zero("4003"), R.string.approved);
        waitFor(() -> text(again, R.id.txtRINumber).length() > 0);
        ((EditText) again.findViewById(R.id.etDecommDate)).setText("15/01/2024");
        ((EditText) again.findViewById(R.id.etRIDate)).setText("16/01/2024");
        ((EditText) again.findViewById(R.id.etOilQty)).setText("175");
        ((EditText) again.findViewById(R.id.etRemarks)).setText("Oil leak");
        again.findViewById(R.id.btnsave).performClick();
        assertEquals("Decommission already entered for this Work Order", alert());

        home("102", "110", "3");
        Declare_Detail_DecommisioningView modify = open(Declare_Detail_DecommisioningView.class, inbox(item("14")), R.string.modify_approve);
        waitFor(() -> text(modify, R.id.etOilQty).equals("175"));
        assertEquals("15/01/2024", text(modify, R.id.etDecommDate));
        ((EditText) modify.findViewById(R.id.etOilQty)).setText("170");
        ((EditText) modify.findViewById(R.id.txtComment)).setText("oil corrected");
        assertEquals("Approved Successfully", toastAfter(() -> modify.findViewById(R.id.btnsave).performClick()));
        assertEquals("170", record("3003").getString("sOilQty"));
        assertEquals("APPROVED", record("3003").getString("decomm"));
    }

    @Test
    public void riIsEnteredAndApprovedWithBothOilQuantities() throws Exception {
        home("103", "11", "2");
        Declare_Detail_RI_Approval entry = open(Declare_Detail_RI_Approval.class, zero("73004"), R.string.approved);
        waitFor(() -> text(entry, R.id.txtTCCode).equals("TC2401"));
        assertEquals("180", text(entry, R.id.txtOilQuantityBySo));
        assertEquals("Enter Remarks for RI Approval", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        ((EditText) entry.findViewById(R.id.txtRemarks)).setText("Received with oil");
        ((EditText) entry.findViewById(R.id.txtOilQuantity)).setText("176");
        assertEquals("RI Saved Successfully", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        assertEquals("176", record("3004").getString("sOilQuantitySK"));

        home("102", "110", "3");
        Declare_Detail_RI_Approval approve = open(Declare_Detail_RI_Approval.class, inbox(item("15")), R.string.approved);
        waitFor(() -> text(approve, R.id.txtRemarks).equals("Received with oil"));
        assertEquals("176", text(approve, R.id.txtOilQuantity));
        assertEquals("180", text(approve, R.id.txtOilQuantityBySo));
        ((EditText) approve.findViewById(R.id.txtComment)).setText("ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        assertEquals("APPROVED", record("3004").getString("ri"));
        assertEquals("PENDING", item("26").getString("status"));
    }

    @Test
    public void receiveTcIsRecordedThenApproved() throws Exception {
        home("103", "11", "2");
        Declare_Detail_ReceiveTc entry = open(Declare_Detail_ReceiveTc.class, zero("3001"), R.string.approved);
        waitFor(() -> text(entry, R.id.txtTCCode).equals("TC2301"));
        assertEquals("Enter Remarks", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));
        ((EditText) entry.findViewById(R.id.etRemarks)).setText("Bushing replaced");
        assertEquals("TC Received Successfully", toastAfter(() -> entry.findViewById(R.id.btnsave).performClick()));

        home("102", "110", "3");
        Declare_Detail_ReceiveTc approve = open(Declare_Detail_ReceiveTc.class, inbox(item("46")), R.string.approved);
        waitFor(() -> text(approve, R.id.etRemarks).equals("Bushing replaced"));
        ((EditText) approve.findViewById(R.id.txtComment)).setText("ok");
        assertEquals("Approved Successfully", toastAfter(() -> approve.findViewById(R.id.btnsave).performClick()));
        assertEquals("APPROVED", item("46").getString("status"));
    }

    @Test
    public void completionReportIsShownAndRejectedOrApproved() throws Exception {
        call("UpdateReplaceDetails", new JSONObject().put("sDecommId", "73004").put("sRemarks", "ok").put("sCrby", "103"));
        call("ApproveRejectActionForRIOnlyPost", new JSONObject().put("sWO_WFO_ID", item("15").getString("wfoId"))
                .put("sActionType", "A").put("sCrby", "102"));
        home("102", "110", "3");
        Declare_Detail_CompletionReport report = open(Declare_Detail_CompletionReport.class, inbox(item("26")), R.string.reject);
        waitFor(() -> text(report, R.id.txtRINumber).equals("RI/1102/24/004"));
        assertTrue(texts(report.findViewById(R.id.txtFailureId).getRootView())
                .contains("3004|1102001|YELAHANKA OLD TOWN|TC2401|WO/1102/24/004|IND/1102/24/004|18/01/2024|"));
        assertEquals(" Enter comment", toastAfter(() -> report.findViewById(R.id.btnsave).performClick()));
        ((EditText) report.findViewById(R.id.txtComment)).setText("photos missing");
        assertEquals("Rejected Successfully", toastAfter(() -> report.findViewById(R.id.btnsave).performClick()));
        assertEquals("REJECTED", item("26").getString("status"));
    }

    /** Opens a list from the home page menu and waits for its rows. */
    static ListView openList(HomePage home, int menuItem, int listId) {
        View shown = home.findViewById(listId);
        shadowOf(home).clickMenuItem(menuItem);
        waitFor(() -> home.findViewById(listId) != shown && ((ListView) home.findViewById(listId)).getAdapter() != null);
        return (ListView) home.findViewById(listId);
    }

    /** Each row's id and another of its texts, as "id text|". */
    static String rows(ListView list, int idView, int textView) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(idView)).getText()).append(' ')
                    .append(((TextView) row.findViewById(textView)).getText()).append('|');
        }
        return out.toString();
    }

    static void click(ListView list, int position, int viewId) {
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The toast that the action shows, once the reply it waits for has come. */
    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert that shows once the reply has come. */
    static String alert() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !"Please wait...".contentEquals(shadowOf(dialog).getMessage());
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A detail screen as the inbox opens it for the item, with the button of the given action. */
    static <T extends Activity> T open(Class<T> screen, InboxItem item, int button) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key", "Inbox")
                .putExtra("pageVisibleBTN", RuntimeEnvironment.getApplication().getString(button))
                .putExtra("AppModify", "0").putExtra("inbox", item);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The inbox item of a workflow item. */
    static InboxItem inbox(JSONObject item) throws Exception {
        InboxItem inbox = zero(item.getString("recordId"));
        inbox.woWfoId = item.getString("wfoId");
        inbox.woId = item.getString("objectId");
        inbox.woaId = item.getString("woaId");
        return inbox;
    }

    /** An inbox item whose form is not filled yet (no workflow object), about the given record. */
    static InboxItem zero(String recordId) {
        InboxItem inbox = new InboxItem();
        inbox.woWfoId = "0";
        inbox.woId = "0";
        inbox.woaId = "0";
        inbox.woRecordId = recordId;
        return inbox;
    }

    /** The last workflow item of a form. */
    JSONObject item(String boId) throws Exception {
        JSONArray items = stub.records.getJSONArray("workflow");
        JSONObject last = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("boId").equals(boId)) {
                last = items.getJSONObject(i);
            }
        }
        return last;
    }

    JSONObject record(String failureId) throws Exception {
        JSONArray records = stub.records.getJSONArray("replacements");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("sFailureId").equals(failureId)) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a request to the service stand-in, as another user would from another phone. */
    JSONObject call(String name, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(stub.serviceUrl() + name + "/").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
