/*
 * Backs a searchable list of failure records, with one button per row for declaring or viewing a
 * failure. items is the caller's list, held by reference and read by getCount, getItem and
 * getView; allItems is a private copy that filter rebuilds items from. add and clear keep both
 * lists in step with the adapter's own storage. A click is stopped by an alert for restricted
 * flags or a validation message; otherwise it opens Declare_Detail_Failure_Activity with the
 * record.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_Failure_Activity;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.ProgressHelper;

import com.android.volley.toolbox.ImageLoader;
import model.EstimationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FailureAdapter extends ArrayAdapter<EstimationItem> {
    int layoutResId;
    /**
     * This is the caller's list by reference, so filtering also changes the caller's list.
     */
    List<EstimationItem> items;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    /**
     * The unfiltered copy taken at construction; filter never reads anything else.
     */
    private ArrayList<EstimationItem> allItems;

    public FailureAdapter(Context context, int layoutResourceId, List<EstimationItem> items) {
        // No list goes to super, so count and lookup are overridden to read items.
        super(context, layoutResourceId);
        this.context = context;
        layoutResId = layoutResourceId;
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
    }

    @Override
    public void add(EstimationItem estimationItem) {
        // The record goes into the shown list, the filter source and, last, the adapter's storage,
        // which tells the list view, so it reads the grown count; it survives the next filter.
        this.items.add(estimationItem);
        this.allItems.add(estimationItem);
        super.add(estimationItem);
    }

    // Matches the query against the DTC code or the DTC name
    public void filter(String charText) {
        // Matching ignores case under the default locale: the query "k1" keeps a record whose
        // dtcCode is "K12" or whose dtcName contains "K1".
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (EstimationItem entity : allItems) {
                // The name is tested only when the code misses, so a record that matches both
                // fields is added just once.
                if (entity.dtcCode.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(entity);
                } else if (entity.dtcName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(entity);
                }
            }
        }
        // The redraw is needed because items was changed directly.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        items.clear();
        // With all three stores empty, every later filter shows nothing until records are added
        // again.
        this.allItems.clear();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EstimationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // The position indexes the current filtered items.
        final EstimationItem item = items.get(position);
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        // A new row is inflated only when none is offered for reuse, and its views are cached in a
        // ViewHolder on the tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.dtcCode = (TextView) row.findViewById(R.id.txtDTCCode);
            holder.dtcName = (TextView) row.findViewById(R.id.txtDTCName);
            holder.tcCode = (TextView) row.findViewById(R.id.txtTCCode);
            holder.updateButton = (TextView) row.findViewById(R.id.txtUpdate);
            holder.makeName = (TextView) row.findViewById(R.id.txtMakeName);
            holder.tcCapacity = (TextView) row.findViewById(R.id.txtTCCapacity);
            holder.failureEntry = (TextView) row.findViewById(R.id.txtFailureEntry);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.dtcCode.setText(item.dtcCode);
        holder.dtcName.setText(item.dtcName);
        holder.tcCode.setText(item.tcCode);
        holder.makeName.setText(item.makeName);
        holder.tcCapacity.setText(item.capacity);
        holder.failureEntry.setText(item.declareStatus);
        // The label is "View" when declareStatus is "YES"; otherwise it reads "Waiting for
        // Approval" when status is "true", or "Declare Failure" for any other value. Both
        // fields must be non-null.
        if (item.declareStatus.equals("YES")) {
            holder.updateButton.setText("View");
        } else {
            if (item.status.equals("true")) {
                holder.updateButton.setText("Waiting for Approval");
            } else {
                holder.updateButton.setText("Declare Failure");
            }
        }
        // The listener is rebound on every call, so a recycled row acts on the record it now
        // shows.
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An accessType of "3" or "4" stops the action; the cast to Activity means this
                // path needs an Activity context.
                if (item.accessType.equals("3") || item.accessType.equals("4")) {
                    ProgressHelper.showAlert((Activity) context, "Sorry,You are not authorized to access this page", "DTLMS");
                } else {
                    // A non-empty validation message blocks the declaration
                    if (item.selfExecutionStatus.length() > 0) {
                        // The record's own message is shown as the alert text, so
                        // selfExecutionStatus must be non-null.
                        ProgressHelper.showAlert((Activity) context, item.selfExecutionStatus, "DTLMS");
                    } else {

                        // The record goes along as the "Data" extra with AppModify set to "0";
                        // NEW_TASK lets the start work outside an Activity context.
                        Intent intent = new Intent(getContext(), Declare_Detail_Failure_Activity.class);
                        intent.putExtra("key", "Dummy");
                        intent.putExtra("Data", item);
                        intent.putExtra("AppModify", "0");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return row;
    }

    /**
     * Caches one row's text views between binds.
     */
    private class ViewHolder {
        TextView dtcCode;
        TextView dtcName;
        TextView tcCode;
        TextView makeName;
        TextView tcCapacity;
        TextView failureEntry;
        TextView updateButton;
    }
}
