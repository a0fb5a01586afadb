/*
 * Shows approval history entries in a list view, each row as approver, creation time and user
 * comment. Rows and the count come from the caller's list, held by reference. The adapter also
 * keeps a private full copy and a set of distinct entries, where distinct follows InboxItem's
 * equals and hashCode. The add and clear overrides change every store together, and getView fills
 * recycled rows through a cached holder.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsarel.dtlms.R;

import model.InboxItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApprovalHistoryAdapter extends ArrayAdapter<InboxItem> {
    Context context;
    List<InboxItem> items;
    int layoutResId;
    private ArrayList<InboxItem> allItems;
    /**
     * Holds each distinct entry once, so adding the same entry twice grows the list by two but
     * this set by one.
     */
    HashSet<InboxItem> uniqueItems;

    private class ApprovalHistoryViewHolder {
        TextView approverText;
        TextView createdOnText;
        TextView commentsText;
    }

    public ApprovalHistoryAdapter(Context context, int layoutResourceId, List<InboxItem> list) {
        // The list is not passed up, so the base store starts empty; getCount and getItem read
        // items instead.
        super(context, layoutResourceId);
        this.context = context;
        // Kept by reference, so add and clear here also change the caller's list.
        this.items = list;
        this.layoutResId = layoutResourceId;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(list);
        this.uniqueItems = new HashSet<>();
        this.uniqueItems.addAll(list);
    }

    @Override
    public void add(InboxItem item) {
        // All four stores grow together; the list keeps duplicates while the set keeps only one.
        // The base store comes last, as it tells the list view, which then reads the grown count.
        this.items.add(item);
        this.allItems.add(item);
        this.uniqueItems.add(item);
        super.add(item);
    }

    @Override
    public void clear() {
        // Empties the base store and all three private stores, so a later add starts every store
        // from zero.
        super.clear();
        this.items.clear();
        this.allItems.clear();
        this.uniqueItems.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public InboxItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ApprovalHistoryViewHolder viewHolder;
        InboxItem inboxItem = this.items.get(position);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.layoutResId, viewGroup, false);
            viewHolder = new ApprovalHistoryViewHolder();
            viewHolder.approverText = (TextView) view.findViewById(R.id.txtHistoryApprover);
            viewHolder.createdOnText = (TextView) view.findViewById(R.id.txtHistoryCreatedOn);
            viewHolder.commentsText = (TextView) view.findViewById(R.id.txtHistoryComments);
            // The holder rides on the row's tag, so a recycled row skips the three findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ApprovalHistoryViewHolder) view.getTag();
        }
        viewHolder.approverText.setText(inboxItem.approver);
        viewHolder.createdOnText.setText(inboxItem.createdOn);
        viewHolder.commentsText.setText(inboxItem.userComment);
        return view;
    }
}
