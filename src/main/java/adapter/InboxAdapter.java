/*
 * Backs a list of inbox work items: each row shows a description, a one-letter badge, status,
 * creator and date, and getView decides which action buttons appear. Items live in three stores.
 * The caller's list `items` is what getCount, getItem and getView read; the insertion-ordered set
 * allItems restores rows after text filtering; and the base ArrayAdapter store is kept in step by
 * add and clear. filterByText rebuilds `items` from allItems and then asks the list to redraw.
 * Each of the four buttons opens the same detail screen, chosen by the item's form name, and
 * passes the item plus a resource string naming the chosen action.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.android.volley.toolbox.ImageLoader;

import model.InboxItem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Extends ArrayAdapter but overrides getCount and getItem, so the list view sees `items` and not
 * the base store; the positions given to getView index the currently filtered list.
 */
public class InboxAdapter extends ArrayAdapter<InboxItem> {

    /**
     * Read from shared preferences in getView and compared with "1" to decide Accept for woBoId
     * "9"; it is refreshed only when a new row is inflated, so recycled rows use the last value
     * read.
     */
    String roleId;

    Context context;
    /**
     * Holds the caller's own list object, not a copy, so filterByText and clear change the list
     * the caller passed in.
     */
    List<InboxItem> items;
    /**
     * Every item seen so far, in first-added order; filterByText draws from it, so an item hidden
     * by one filter can come back with the next.
     */
    private Set<InboxItem> allItems;
    int layoutResId;


    /**
     * Fetched once per adapter; getView fetches it again if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Scratch space for the badge letter, shared across getView calls, so it only ever holds the
     * last row drawn.
     */
    String firstChar = "";

    /**
     * Caches each row's view lookups so findViewById runs only when a row is first inflated; it is
     * stored as the row's tag and read back when the list recycles the row.
     */
    private class ViewHolder {
        TextView descriptionView;
        TextView firstCharView;
        TextView statusView;
        TextView createdByView;
        TextView dateView;

        /**
         * Only curStatusView gets text, the item's currentStatus; currentStatusView is only shown
         * or hidden alongside it.
         */
        private TextView curStatusView;
        private TextView currentStatusView;

        /**
         * Clickable containers rather than buttons; which of them show depends on status,
         * creatorLevel, woBoId, roleId and appModify in getView.
         */
        LinearLayout acceptButton;
        LinearLayout modifyButton;
        LinearLayout rejectButton;
        LinearLayout viewButton;

    }

    public InboxAdapter(Context context, int layoutResourceId, List<InboxItem> entries, String formName) {
        // Entries are not passed to the super constructor, so the base store holds only what add
        // later puts in; counts and lookups come from `items` through the overrides.
        super(context, layoutResourceId);
        this.context = context;
        this.items = entries;
        this.layoutResId = layoutResourceId;


        // Seeding the set from the initial list lets the first filterByText restore every starting
        // item.
        allItems = new LinkedHashSet<>();
        allItems.addAll(this.items);

    }

    @Override
    public void add(InboxItem item) {
        // Adds to all three stores so that a later filterByText or clear sees the new item; the
        // base store comes last, as it tells the list view, which then reads the grown count.
        items.add(item);
        allItems.add(item);
        super.add(item);
    }

    // Shows only the items whose description contains the given text; empty text shows all.
    public void filterByText(String charText) {

        // Lower-casing with the default locale on both sides makes the match case-insensitive in
        // the user's language; a null charText or a null description throws here.
        charText = charText.toLowerCase(Locale.getDefault());

        // Folding the visible list back into allItems first means items removed by an earlier
        // filter are not lost. Because allItems is a LinkedHashSet, duplicates collapse and the
        // order shown after filtering is the order the items first came in.
        allItems.addAll(items);

        // Clearing and refilling the same list object keeps the caller's reference valid while its
        // contents change.
        items.clear();


        // Example: with items described "Pump repair" and "Line check", the text "PUMP" becomes
        // "pump" and only the first stays; the text "" puts both back.
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (InboxItem entity : allItems) {
                if (entity.woDescription.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(entity);
                }
            }
        }
        // Without this call the list keeps drawing the old rows and count until something else
        // triggers a redraw.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Emptying all three stores keeps them in step, so a later filterByText has nothing left
        // to restore.
        super.clear();
        items.clear();
        allItems.clear();
    }

    @Override
    public int getCount() {
        // Reads `items`, the filtered list, so the view shows only the rows that passed the last
        // filter.
        return items.size();
    }

    @Override
    public InboxItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current filtered list.
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // Taken before the row is built and captured by the click listeners below, so each button
        // acts on the item drawn at this position.
        final InboxItem item = items.get(position);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // A null convertView means the list has no spare row to recycle, so one is inflated and
        // its views are looked up once.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            // Reads "RoleId" from the "mydata" preferences, falling back to the field's current
            // value, and passes it through AppHelper.decrypt before it is compared with "1".
            SharedPreferences sharedpref = getContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);
            roleId = sharedpref.getString("RoleId", roleId);
            roleId = AppHelper.decrypt(roleId);

            // Each id must exist in the inflated layout; a missing one leaves a null field that
            // the setText and setVisibility calls below would throw on.
            holder.descriptionView = (TextView) row.findViewById(R.id.txtDescription);
            holder.firstCharView = (TextView) row.findViewById(R.id.txtFirstChar);
            holder.statusView = (TextView) row.findViewById(R.id.txtStatus);
            holder.createdByView = (TextView) row.findViewById(R.id.txtCreatedBy);
            holder.dateView = (TextView) row.findViewById(R.id.txtDate);

            holder.curStatusView = (TextView) row.findViewById(R.id.cur_Status);
            holder.currentStatusView = (TextView) row.findViewById(R.id.currentStatus);


            holder.acceptButton = (LinearLayout) row.findViewById(R.id.llAccept);
            holder.modifyButton = (LinearLayout) row.findViewById(R.id.llModify);
            holder.rejectButton = (LinearLayout) row.findViewById(R.id.llReject);
            holder.viewButton = (LinearLayout) row.findViewById(R.id.llView);

            // Storing the holder on the row is what lets the else branch below recover it without
            // another lookup.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // boFormName must be non-empty, otherwise charAt(0) throws; only its first character is
        // shown as the row badge.
        firstChar = String.valueOf(item.boFormName.charAt(0));
        holder.descriptionView.setText(item.woDescription);
        holder.firstCharView.setText(firstChar);
        holder.statusView.setText(item.status);
        holder.createdByView.setText(item.createdBy);
        holder.dateView.setText(item.createdOn);

        // Both branches set the visibility of every button, which matters because a recycled row
        // keeps whatever the previous item left visible.
        if (item.status.equalsIgnoreCase("PENDING")) {

            holder.curStatusView.setVisibility(View.GONE);
            holder.currentStatusView.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.GONE);

            // A zero creatorLevel shows Accept only; any other value shows Modify and Reject as
            // well, subject to the checks below.
            if (item.creatorLevel.equals(this.context.getResources().getString(R.string.zero))) {

                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.modifyButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);


            } else {

                // Example: with a non-zero creatorLevel, woBoId "9" and roleId "1", Accept is
                // hidden while Modify and Reject show; any other roleId, or any other woBoId,
                // shows all three.
                if (item.woBoId.equals("9")) {
                    if (roleId.equals("1")) {
                        holder.acceptButton.setVisibility(View.GONE);
                    } else {
                        holder.acceptButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.acceptButton.setVisibility(View.VISIBLE);

                }



                holder.modifyButton.setVisibility(View.VISIBLE);
                holder.rejectButton.setVisibility(View.VISIBLE);

                // Runs last, so it overrides the woBoId check: when appModify matches
                // R.string.one, Accept shows even for woBoId "9" with roleId "1", and Modify and
                // Reject are hidden.
                if(item.appModify.equalsIgnoreCase(this.context.getResources().getString(R.string.one))) {

                    holder.acceptButton.setVisibility(View.VISIBLE);

                    holder.modifyButton.setVisibility(View.GONE);
                    holder.rejectButton.setVisibility(View.GONE);

                }

            }

        } else {
            // Rows that are not pending can only be viewed, so the action buttons give way to the
            // View button and the status labels.
            holder.acceptButton.setVisibility(View.GONE);
            holder.modifyButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.VISIBLE);
            holder.curStatusView.setVisibility(View.VISIBLE);
            holder.currentStatusView.setVisibility(View.VISIBLE);

        }


        // Set in both branches, even when the label is hidden, so a recycled row never carries
        // another item's status into the next time it is shown.
        holder.curStatusView.setText(item.currentStatus);



        // A new listener replaces the old one on each getView call, so recycled rows open the
        // current item rather than the one they first showed.
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Each button maps boFormName, trimmed, to its detail screen; an unknown type
                // returns without starting anything.
                if (item.boFormName.trim().equals("Failure Entry")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Failure_Activity.class);
                } else if (item.boFormName.trim().equals("Enhancement")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Enhancement_Activity.class);
                } else if (item.boFormName.trim().equals("Estimation")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Estimation.class);
                }  else if (item.boFormName.trim().equals("WorkOrder") || item.boFormName.trim().equals("WorkOrder_sdo")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_WorkOrder.class);
                }  else if (item.boFormName.trim().equals("Indent") || item.boFormName.trim().equals("Indent Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_IndentView.class);
                } else if (item.boFormName.trim().equals("DeCommission")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_DecommisioningView.class);
                } else if (item.boFormName.trim().equals("RI Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_RI_Approval.class);
                }else if (item.boFormName.trim().equals("Completion Report")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_CompletionReport.class);
                }else if (item.boFormName.trim().equals("ReceiveMinorTC") || item.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_ReceiveTc.class);
                }else {
                    return;
                }

                // pageVisibleBTN carries a resource string naming the chosen action, here
                // R.string.reject; across the four listeners this is the main value that differs.
                intent.putExtra("key", "Inbox");
                intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.reject));

                intent.putExtra("inbox", item);
                // Needed because startActivity from a context that is not an Activity fails on
                // Android without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });


        // Uses the same form-name mapping as Reject; only pageVisibleBTN differs, here
        // R.string.modify_approve.
        holder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (item.boFormName.trim().equals("Failure Entry")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Failure_Activity.class);
                } else if (item.boFormName.trim().equals("Enhancement")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Enhancement_Activity.class);
                } else if (item.boFormName.trim().equals("Estimation")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Estimation.class);
                }  else if (item.boFormName.trim().equals("WorkOrder") || item.boFormName.trim().equals("WorkOrder_sdo")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_WorkOrder.class);
                }  else if (item.boFormName.trim().equals("Indent") || item.boFormName.trim().equals("Indent Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_IndentView.class);
                } else if (item.boFormName.trim().equals("DeCommission")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_DecommisioningView.class);
                } else if (item.boFormName.trim().equals("RI Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_RI_Approval.class);
                }else if (item.boFormName.trim().equals("Completion Report")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_CompletionReport.class);
                }else if (item.boFormName.trim().equals("ReceiveMinorTC") || item.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_ReceiveTc.class);
                }else {
                    return;
                }
                intent.putExtra("key", "Inbox");
                intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.modify_approve));

                intent.putExtra("inbox", item);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Unlike the other three listeners, this one sets key and pageVisibleBTN inside each
        // branch, because most branches also add the row's appModify as "AppModify".
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if (item.boFormName.trim().equals("Failure Entry")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Failure_Activity.class);
                    intent.putExtra("key", "Inbox");
                    // Estimation is the only module type whose accept intent carries no AppModify
                    // extra; the value is the tapped row's own.
                    intent.putExtra("AppModify", item.appModify);
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));

                } else if (item.boFormName.trim().equals("Enhancement")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Enhancement_Activity.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("AppModify", item.appModify);
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                } else if (item.boFormName.trim().equals("Estimation")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Estimation.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));

                } else if (item.boFormName.trim().equals("WorkOrder")|| item.boFormName.trim().equals("WorkOrder_sdo")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_WorkOrder.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    intent.putExtra("AppModify", item.appModify);
                } else if (item.boFormName.trim().equals("Indent") || item.boFormName.trim().equals("Indent Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_IndentView.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    intent.putExtra("AppModify", item.appModify);
                }  else if (item.boFormName.trim().equals("DeCommission")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_DecommisioningView.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    intent.putExtra("AppModify", item.appModify);
                } else if (item.boFormName.trim().equals("RI Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_RI_Approval.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    intent.putExtra("AppModify", item.appModify);
                }else if (item.boFormName.trim().equals("Completion Report")) {
                    intent = new Intent(getContext(),
                             Declare_Detail_CompletionReport.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                    intent.putExtra("AppModify", item.appModify);
                }else if (item.boFormName.trim().equals("ReceiveMinorTC") || item.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                    intent = new Intent(getContext(),
                                Declare_Detail_ReceiveTc.class);
                    intent.putExtra("key", "Inbox");
                    intent.putExtra("AppModify", item.appModify);
                    intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.approved));
                }  else {
                    // A form name that matches none of the cases, even after trimming, opens
                    // nothing and gives no feedback.
                    return;
                }

                intent.putExtra("inbox", item);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Reached only for rows that are not pending, the one case where getView shows the View
        // button; pageVisibleBTN is R.string.view.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (item.boFormName.trim().equals("Failure Entry")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Failure_Activity.class);
                } else if (item.boFormName.trim().equals("Enhancement")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Enhancement_Activity.class);
                } else if (item.boFormName.trim().equals("Estimation")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_Estimation.class);
                }  else if (item.boFormName.trim().equals("WorkOrder") || item.boFormName.trim().equals("WorkOrder_sdo")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_WorkOrder.class);
                }  else if (item.boFormName.trim().equals("Indent") || item.boFormName.trim().equals("Indent Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_IndentView.class);
                } else if (item.boFormName.trim().equals("DeCommission")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_DecommisioningView.class);
                } else if (item.boFormName.trim().equals("RI Approval")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_RI_Approval.class);
                }else if (item.boFormName.trim().equals("Completion Report")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_CompletionReport.class);
                }else if (item.boFormName.trim().equals("ReceiveMinorTC") || item.boFormName.trim().equals("ReceiveMinorTCBy_EE")) {
                    intent = new Intent(getContext(),
                            Declare_Detail_ReceiveTc.class);
                } else {
                    return;
                }
                intent.putExtra("key", "Inbox");
                intent.putExtra("pageVisibleBTN", context.getResources().getString(R.string.view));
                intent.putExtra("inbox", item);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });


        // The same row object is returned whether new or recycled, now bound to the item at
        // position.
        return row;
    }
}
