/*
 * Shows inbox entries in a RecyclerView, where a null element in the list stands for a loading row
 * and any other element gets a full entry row. Each entry row shows or hides its buttons according
 * to the entry's status, creator level, modify flag and object id and the current role. Each
 * button opens the detail screen that matches the entry's form name and passes along the entry and
 * the button's label. A history button posts the record and object ids to the service and fills a
 * dialog with the reply. filter() narrows the shared entry list by description and keeps every
 * entry it has seen in a backing set, so a later empty query can bring them all back.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_CompletionReport;
import com.torsarel.dtlms.activity.Declare_Detail_DecommisioningView;
import com.torsarel.dtlms.activity.Declare_Detail_Enhancement_Activity;
import com.torsarel.dtlms.activity.Declare_Detail_Estimation;
import com.torsarel.dtlms.activity.Declare_Detail_Failure_Activity;
import com.torsarel.dtlms.activity.Declare_Detail_IndentView;
import com.torsarel.dtlms.activity.Declare_Detail_RI_Approval;
import com.torsarel.dtlms.activity.Declare_Detail_ReceiveTc;
import com.torsarel.dtlms.activity.Declare_Detail_WorkOrder;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.fragment.Detail_App_Inbox_RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * entries is the caller's own list, not a copy, so the clearing and refilling done by filter()
 * changes the list the caller holds as well.
 */
public class InboxAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<InboxItem> entries;
    Context context;
    /**
     * Backing copy used by filter(). As a LinkedHashSet it collapses duplicate items and keeps
     * the order in which they first came, so filtered results keep the list order.
     */
    private Set<InboxItem> allEntries;
    /**
     * Role id read from preferences at construction and used only for the Accept rule on object id
     * 9; the history-button rule in bindEntry reads AppHelper.roleId instead.
     */
    String roleId;
    /**
     * One list reused by every history request: each reply clears it, fills it from the reply's
     * items and hands it to the dialog's list adapter.
     */
    private List<InboxItem> historyItems = new ArrayList<>();
    ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();
    /**
     * Holds the letter of the row bound most recently; each bind overwrites it before using it.
     */
    String firstChar = "";

    /**
     * The backing set starts with the given entries, so a filter run before any entries are added
     * still knows the first rows.
     */
    public InboxAdapter2(Context context, List<InboxItem> entries, String formName) {
        this.context = context;

        this.entries = entries;
        allEntries = new LinkedHashSet<>();
        allEntries.addAll(entries);

        /**
         * Reads the stored role id from SharedPreferences and decrypts it.
         */
        SharedPreferences settings = context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
        // The fallback is roleId's own value, which has not been set yet at this point, so a
        // missing key passes null on to decrypt.
        roleId = settings.getString("RoleId", roleId);
        roleId = AppHelper.decrypt(roleId);
    }

    /**
     * Looks up each view of the entry row layout once; bindEntry then sets the text, visibility
     * and listeners on these views every time the holder is reused.
     */
    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        TextView createdByView, dateView, descriptionView, firstCharView, statusView, curStatusView, currentStatusView;
        LinearLayout acceptLayout, modifyLayout, rejectLayout, viewHistoryLayout, viewLayout;

        public EntryViewHolder(View view) {
            super(view);

            descriptionView = (TextView) view.findViewById(R.id.txtDescription);
            firstCharView = (TextView) view.findViewById(R.id.txtFirstChar);
            statusView = (TextView) view.findViewById(R.id.txtStatus);
            createdByView = (TextView) view.findViewById(R.id.txtCreatedBy);
            dateView = (TextView) view.findViewById(R.id.txtDate);

            // curStatusView receives the entry's current status text, while currentStatusView is
            // only shown or hidden alongside it.
            curStatusView = (TextView) view.findViewById(R.id.cur_Status);
            currentStatusView = (TextView) view.findViewById(R.id.currentStatus);

            acceptLayout = (LinearLayout) view.findViewById(R.id.llAccept);
            modifyLayout = (LinearLayout) view.findViewById(R.id.llModify);
            rejectLayout = (LinearLayout) view.findViewById(R.id.llReject);

            viewLayout = (LinearLayout) view.findViewById(R.id.llView);
            viewHistoryLayout = (LinearLayout) view.findViewById(R.id.llViewHistory);
        }
    }

    /**
     * Holder for the progress row shown where the list holds null; it keeps no views of its own.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The loading row needs no data from the entry, so binding it does nothing.
     */
    private void bindLoading(LoadingViewHolder loadingViewHolder, final int position) {

    }

    /**
     * Rebuilds the whole row for the entry at position, including fresh click listeners, because
     * holders are recycled and every setting must overwrite the one left by the previous entry.
     */
    private void bindEntry(final EntryViewHolder entryViewHolder, int position) {
        // The listeners below capture this final entry, so a tap acts on the entry that was bound
        // when the listener was set.
        final InboxItem entry = entries.get(position);

        // The loader is fetched again in case it was not available when the field was initialised.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance()
                    .getImageLoader();
        }


        // An empty form name makes charAt(0) throw. Like any other failure in this block, it jumps
        // to the catch, so the rest of the row keeps whatever the recycled holder showed before.
        try {
            /**
             * first character of the InBox name*/
            firstChar = String.valueOf(entry.boFormName.charAt(0));

            entryViewHolder.descriptionView.setText(entry.woDescription);
            entryViewHolder.firstCharView.setText(firstChar);
            entryViewHolder.statusView.setText(entry.status);
            entryViewHolder.createdByView.setText(entry.createdBy);
            entryViewHolder.dateView.setText(entry.createdOn);

            // The status check ignores case, so "Pending" and "pending" also count as pending. A
            // pending entry hides View and the status fields and shows action buttons, and every
            // other status does the reverse.
            if (entry.status.equalsIgnoreCase("PENDING")) {

                entryViewHolder.curStatusView.setVisibility(View.GONE);
                entryViewHolder.currentStatusView.setVisibility(View.GONE);
                entryViewHolder.viewLayout.setVisibility(View.GONE);

                // A creator level equal to the R.string.zero text offers Accept alone.
                if (entry.creatorLevel.equals(context.getResources().getString(R.string.zero))) {

                    entryViewHolder.acceptLayout.setVisibility(View.VISIBLE);
                    entryViewHolder.modifyLayout.setVisibility(View.GONE);
                    entryViewHolder.rejectLayout.setVisibility(View.GONE);

                } else {


                    // Object id "9" together with stored role "1" hides Accept, while Modify and
                    // Reject stay visible unless the modify check below applies.
                    if (entry.woBoId.equals("9") && roleId.equals("1")) {
                        entryViewHolder.acceptLayout.setVisibility(View.GONE);
                    } else {
                        entryViewHolder.acceptLayout.setVisibility(View.VISIBLE);
                    }

                    entryViewHolder.modifyLayout.setVisibility(View.VISIBLE);
                    entryViewHolder.rejectLayout.setVisibility(View.VISIBLE);

                    // This check runs last and so overrides the object 9 rule. Example: woBoId
                    // "9", roleId "1" and appModify equal to R.string.one end with Accept visible
                    // and Modify and Reject gone.
                    if (entry.appModify.equalsIgnoreCase(context.getResources().getString(R.string.one))) {
                        entryViewHolder.acceptLayout.setVisibility(View.VISIBLE);
                        entryViewHolder.modifyLayout.setVisibility(View.GONE);
                        entryViewHolder.rejectLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                entryViewHolder.acceptLayout.setVisibility(View.GONE);
                entryViewHolder.modifyLayout.setVisibility(View.GONE);
                entryViewHolder.rejectLayout.setVisibility(View.GONE);

                entryViewHolder.viewLayout.setVisibility(View.VISIBLE);
                entryViewHolder.curStatusView.setVisibility(View.VISIBLE);
                entryViewHolder.currentStatusView.setVisibility(View.VISIBLE);
            }
            // History is hidden for roles "4", "2" and "7" while the pending radio is checked, and
            // shown otherwise. pendingRadio is a static field read at bind time, so rows that are
            // already bound keep the old setting until they are bound again.
            if ((AppHelper.roleId.equals("4") && Detail_App_Inbox_RecyclerView.pendingRadio.isChecked()) || (AppHelper.roleId.equals("2") && Detail_App_Inbox_RecyclerView.pendingRadio.isChecked()) || (AppHelper.roleId.equals("7") && Detail_App_Inbox_RecyclerView.pendingRadio.isChecked())) {
                entryViewHolder.viewHistoryLayout.setVisibility(View.GONE);
            } else {
                entryViewHolder.viewHistoryLayout.setVisibility(View.VISIBLE);
            }

            // Opens the history dialog for this entry's record id and object id.
            entryViewHolder.viewHistoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showHistory(entry.woRecordId, entry.woBoId);
                }
            });

            entryViewHolder.curStatusView.setText(entry.currentStatus);
            // Each form name is trimmed and then compared exactly, case included, and a name that
            // is not in the chain makes the tap do nothing. Two names lead to the work order
            // screen, two to the indent screen and two to the receive-TC screen.
            entryViewHolder.rejectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    //----------------------Failure Entry With Reject------------------------------------------
                    if (entry.boFormName.trim().equals("Failure Entry")) {
                        intent = new Intent(context, Declare_Detail_Failure_Activity.class);
                    }

                    //----------------------Enhancement With Reject------------------------------------------
                    else if (entry.boFormName.trim().equals("Enhancement")) {
                        intent = new Intent(context, Declare_Detail_Enhancement_Activity.class);
                    }

                    //----------------------Estimation With Reject------------------------------------------
                    else if (entry.boFormName.trim().equals("Estimation")) {
                        intent = new Intent(context, Declare_Detail_Estimation.class);
                    }

                    //----------------------WorkOrder With Reject------------------------------------------
                    else if (entry.boFormName.trim().equals("WorkOrder") ||
                            entry.boFormName.trim().equals("WorkOrder_sdo")) {
                        intent = new Intent(context, Declare_Detail_WorkOrder.class);
                    }

                    //----------------------Indent With Reject------------------------------------------
                    else if (entry.boFormName.trim().equals("Indent") || entry.boFormName.trim().equals("Indent Approval")) {
                        intent = new Intent(context, Declare_Detail_IndentView.class);
                    }
                    //----------------------DeCommission With Reject------------------------------------------
                    else if (entry.boFormName.trim().equals("DeCommission")) {
                        intent = new Intent(context, Declare_Detail_DecommisioningView.class);
                    } else if (entry.boFormName.trim().equals("RI Approval")) {
                        intent = new Intent(context, Declare_Detail_RI_Approval.class);
                    } else if (entry.boFormName.trim().equals("Completion Report")) {
                        intent = new Intent(context, Declare_Detail_CompletionReport.class);
                    } else if (entry.boFormName.trim().equals("ReceiveMinorTC") ||
                            entry.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                        intent = new Intent(context, Declare_Detail_ReceiveTc.class);
                    } else {
                        return;
                    }


                    // The entry travels as the "inbox" extra. The new-task flag lets startActivity
                    // run from any Context, not only from an Activity.
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.reject));
                    intent.putExtra("inbox", entry);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // The same mapping as Reject.
            entryViewHolder.modifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    //----------------------Failure Entry With Modify------------------------------------------
                    if (entry.boFormName.trim().equals("Failure Entry")) {
                        intent = new Intent(context, Declare_Detail_Failure_Activity.class);
                    }

                    //----------------------Enhancement With Modify------------------------------------------
                    else if (entry.boFormName.trim().equals("Enhancement")) {
                        intent = new Intent(context, Declare_Detail_Enhancement_Activity.class);
                    }

                    //----------------------Estimation With Modify------------------------------------------
                    else if (entry.boFormName.trim().equals("Estimation")) {
                        intent = new Intent(context, Declare_Detail_Estimation.class);
                    }

                    //----------------------WorkOrder With Modify------------------------------------------
                    else if (entry.boFormName.trim().equals("WorkOrder") ||
                            entry.boFormName.trim().equals("WorkOrder_sdo")) {
                        intent = new Intent(context, Declare_Detail_WorkOrder.class);
                    }

                    //----------------------Indent With Modify------------------------------------------
                    else if (entry.boFormName.trim().equals("Indent") || entry.boFormName.trim().equals("Indent Approval")) {
                        intent = new Intent(context, Declare_Detail_IndentView.class);
                    }
                    //----------------------DeCommission With Modify------------------------------------------
                    else if (entry.boFormName.trim().equals("DeCommission")) {
                        intent = new Intent(context, Declare_Detail_DecommisioningView.class);
                    } else if (entry.boFormName.trim().equals("RI Approval")) {
                        intent = new Intent(context, Declare_Detail_RI_Approval.class);
                    } else if (entry.boFormName.trim().equals("Completion Report")) {
                        intent = new Intent(context, Declare_Detail_CompletionReport.class);
                    } else if (entry.boFormName.trim().equals("ReceiveMinorTC") ||
                            entry.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                        intent = new Intent(context, Declare_Detail_ReceiveTc.class);
                    } else {
                        return;
                    }

                    intent.putExtra("key", "Inbox");
                    // Only this label differs from Reject: the modify_approve string is sent in
                    // place of the reject string.
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.modify_approve));
                    intent.putExtra("inbox", entry);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // Accept adds the "AppModify" extra, the tapped entry's own, for every module except
            // Estimation. The key and label extras are set per branch, and the shared extras
            // follow after the chain.
            entryViewHolder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    //----------------------Failure Entry With Accept------------------------------------------
                    if (entry.boFormName.trim().equals("Failure Entry")) {
                        intent = new Intent(context, Declare_Detail_Failure_Activity.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("AppModify", entry.appModify);
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    }

                    //----------------------Enhancement With Accept------------------------------------------
                    else if (entry.boFormName.trim().equals("Enhancement")) {
                        intent = new Intent(context, Declare_Detail_Enhancement_Activity.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("AppModify", entry.appModify);
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    }

                    //----------------------Estimation With Accept------------------------------------------
                    else if (entry.boFormName.trim().equals("Estimation")) {
                        intent = new Intent(context, Declare_Detail_Estimation.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    }

                    //----------------------WorkOrder With Accept------------------------------------------
                    else if (entry.boFormName.trim().equals("WorkOrder") ||
                            entry.boFormName.trim().equals("WorkOrder_sdo")) {
                        intent = new Intent(context, Declare_Detail_WorkOrder.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                        intent.putExtra("AppModify", entry.appModify);
                    }

                    //----------------------Indent With Accept------------------------------------------
                    else if (entry.boFormName.trim().equals("Indent") || entry.boFormName.trim().equals("Indent Approval")) {
                        intent = new Intent(context, Declare_Detail_IndentView.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                        intent.putExtra("AppModify", entry.appModify);
                    }
                    //----------------------DeCommission With Accept------------------------------------------
                    else if (entry.boFormName.trim().equals("DeCommission")) {
                        intent = new Intent(context, Declare_Detail_DecommisioningView.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                        intent.putExtra("AppModify", entry.appModify);
                    } else if (entry.boFormName.trim().equals("RI Approval")) {
                        intent = new Intent(context, Declare_Detail_RI_Approval.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                        intent.putExtra("AppModify", entry.appModify);
                    } else if (entry.boFormName.trim().equals("Completion Report")) {
                        intent = new Intent(context, Declare_Detail_CompletionReport.class);
                        intent.putExtra("key", "Inbox");
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                        intent.putExtra("AppModify", entry.appModify);
                    } else if (entry.boFormName.trim().equals("ReceiveMinorTC") ||
                            entry.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                        intent = new Intent(context, Declare_Detail_ReceiveTc.class);

                        intent.putExtra("key", "Inbox");
                        intent.putExtra("AppModify", entry.appModify);
                        intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    } else {
                        return;
                    }

                    intent.putExtra("inbox", entry);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // View is shown only for non-pending entries; it maps the modules as the other
            // buttons do.
            entryViewHolder.viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    //----------------------Failure Entry With View------------------------------------------
                    if (entry.boFormName.trim().equals("Failure Entry")) {
                        intent = new Intent(context, Declare_Detail_Failure_Activity.class);
                    }

                    //----------------------Enhancement With View------------------------------------------
                    else if (entry.boFormName.trim().equals("Enhancement")) {
                        intent = new Intent(context, Declare_Detail_Enhancement_Activity.class);
                    }

                    //----------------------Estimation With View------------------------------------------
                    else if (entry.boFormName.trim().equals("Estimation")) {
                        intent = new Intent(context, Declare_Detail_Estimation.class);
                    }

                    //----------------------WorkOrder With View------------------------------------------
                    else if (entry.boFormName.trim().equals("WorkOrder") ||
                            entry.boFormName.trim().equals("WorkOrder_sdo")) {
                        intent = new Intent(context, Declare_Detail_WorkOrder.class);
                    }

                    //----------------------Indent With View------------------------------------------
                    else if (entry.boFormName.trim().equals("Indent") || entry.boFormName.trim().equals("Indent Approval")) {
                        intent = new Intent(context, Declare_Detail_IndentView.class);
                    }
                    //----------------------DeCommission With View------------------------------------------
                    else if (entry.boFormName.trim().equals("DeCommission")) {
                        intent = new Intent(context, Declare_Detail_DecommisioningView.class);
                    } else if (entry.boFormName.trim().equals("RI Approval")) {
                        intent = new Intent(context, Declare_Detail_RI_Approval.class);
                    } else if (entry.boFormName.trim().equals("Completion Report")) {
                        intent = new Intent(context, Declare_Detail_CompletionReport.class);
                    } else if (entry.boFormName.trim().equals("ReceiveMinorTC") ||
                            entry.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                        intent = new Intent(context, Declare_Detail_ReceiveTc.class);
                    } else {
                        return;
                    }

                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.view));
                    intent.putExtra("inbox", entry);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdapterInbox_RecyclView", e.getMessage());
        }
    }

    /**
     * Builds the dialog first but shows it only once the reply's header fields have been read.
     * Every path through the reply and error handlers dismisses the progress indicator. The casts
     * to Activity fail unless the adapter was built with an Activity context.
     */
    private void showHistory(String recordId, String boId) {

        final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(popupView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final TextView txtCurrentStatusView = (TextView) popupView.findViewById(R.id.txtHistoryCurrentStatus);
        final TextView txtHistoryDtcCodeView = (TextView) popupView.findViewById(R.id.txtHistoryDtcCode);
        final TextView txtHistoryDtrCodeView = (TextView) popupView.findViewById(R.id.txtHistoryDtrCode);
        final TextView txtHistoryDTCNameView = (TextView) popupView.findViewById(R.id.txtHistoryDTCName);
        final ListView historyListView = (ListView) popupView.findViewById(R.id.listitemcodename);

        ImageView ivClose = (ImageView) popupView.findViewById(R.id.closeDialog);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        ProgressHelper.show((Activity) context);
        String url = AppHelper.serviceUrl + "GetDTCDetailsHistory/";
        // Only spaces in the service URL are percent-encoded; no other character is escaped.
        String URL = url.replaceAll(" ", "%20");

        // The two ids are sent as the JSON body built from this map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sRecordId", recordId);
        params.put("sBOId", boId);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Clearing first keeps items from an earlier dialog out of this one.
                            historyItems.clear();
                            String dtcCode = response.getString("sDTCCode");
                            String currentStatus = response.getString("sStatus");
                            String dtrCode = response.getString("sDTRCode");
                            String dtcName = response.getString("sDTCName");
                            // If any of the four keys above is missing, getString throws before
                            // this line, the dialog never appears and the catch only dismisses the
                            // progress indicator.
                            alertDialog.show();

                            // getString returns a JSON null as the text "null". That text, like an
                            // empty string, is shown as NA; for example sDTCCode "" displays "NA".
                            if (!dtcCode.equals("null") && !dtcCode.equals(null) && !dtcCode.equals("")) {
                                txtHistoryDtcCodeView.setText(dtcCode);
                            } else {
                                txtHistoryDtcCodeView.setText("NA");
                            }

                            if (!currentStatus.equals("null") && !currentStatus.equals(null) && !currentStatus.equals("")) {
                                txtCurrentStatusView.setText(currentStatus);
                            } else {
                                txtCurrentStatusView.setText("NA");
                            }

                            if (!dtrCode.equals("null") && !dtrCode.equals(null) && !dtrCode.equals("")) {
                                txtHistoryDtrCodeView.setText(dtrCode);
                            } else {
                                txtHistoryDtrCodeView.setText("NA");
                            }

                            if (!dtcName.equals("null") && !dtcName.equals(null) && !dtcName.equals("")) {
                                txtHistoryDTCNameView.setText(dtcName);
                            } else {
                                txtHistoryDTCNameView.setText("NA");
                            }
                            // Each history element must have CreatedOn, UserComment and Approver.
                            // If one is missing, the loop throws after the dialog is already
                            // showing, and the list never gets its adapter.
                            JSONArray historyArray = response.getJSONArray("lstWoItems");
                            for (int i = 0; i < historyArray.length(); i++) {
                                InboxItem inboxItem = new InboxItem();
                                JSONObject history = historyArray.getJSONObject(i);

                                inboxItem.createdOn = history.getString("CreatedOn");
                                inboxItem.userComment = history.getString("UserComment");
                                inboxItem.approver = history.getString("Approver");

                                historyItems.add(inboxItem);
                            }

                            // A new adapter is made for each reply, over the shared historyItems
                            // list.
                            historyListView.setAdapter(new ApprovalHistoryAdapter(context, R.layout.singlerow_viewhistory, historyItems));

                            ProgressHelper.dismiss();
                        } catch (Exception e) {
                            ProgressHelper.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismiss();
                AppHelper.showVolleyError(error, (Activity) context);
            }
        });
        // The request runs on the app's shared queue, and this method returns before any reply
        // arrives.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The count includes null loading rows.
     */
    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * The id is the position, so an entry's id changes whenever filter() reorders or removes rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Filters entries by description
    public void filter(String charText) {
        // Lower-casing both the query and each description with the default locale makes the match
        // ignore case; for example "pole" matches "New POLE work".
        charText = charText.toLowerCase(Locale.getDefault());

        // Entries added to the shared list since the last call join the backing set before the
        // visible list is cleared, so they stay searchable; the null of a loading row is no entry.
        allEntries.addAll(entries);
        allEntries.remove(null);

        // Clearing the shared list also removes any loading row.
        entries.clear();
        // An empty query restores every known entry, in the order they first came.
        if (charText.length() == 0) {
            entries.addAll(allEntries);
        } else {
            // Matches keep the set's order. Example: query "tc" against the descriptions "TC
            // failure" and "Estimate" keeps only the first.
            for (InboxItem entity : allEntries) {
                if (entity.woDescription.toLowerCase(Locale.getDefault()).contains(charText)) {
                    entries.add(entity);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Type 1 is the loading row and type 0 is an entry; onCreateViewHolder reads the same two
     * numbers.
     */
    @Override
    public int getItemViewType(int position) {

        return (entries.get(position) == null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type other than 0 gets the loading layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.singlerow_inbox_entry_new, parent, false);
            viewHolder = new EntryViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's class rather than on the type number.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EntryViewHolder) {
            bindEntry((EntryViewHolder) viewHolder, position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            bindLoading((LoadingViewHolder) viewHolder, position);
        }
    }
}
