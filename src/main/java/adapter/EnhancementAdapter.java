/*
 * Backs a searchable list of failure records for declaring enhancements, with one action button
 * per row. items is the caller's list, held by reference and read by getCount, getItem and
 * getView; allItems is a private copy that filter rebuilds items from. add and clear keep both
 * lists in step with the adapter's own storage. The button label shows whether an enhancement is
 * already entered or awaiting approval, and a click either shows an alert or opens
 * Declare_Detail_Enhancement_Activity with the record.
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
import com.torsarel.dtlms.activity.Declare_Detail_Enhancement_Activity;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.ProgressHelper;

import com.android.volley.toolbox.ImageLoader;
import model.FailureRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EnhancementAdapter extends ArrayAdapter<FailureRecord> {
    int layoutResId;
    /**
     * This is the caller's list by reference, so filter's clear and refill also change the
     * caller's list.
     */
    List<FailureRecord> items;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The unfiltered copy that filter reads; records added any way other than add are missing from
     * it.
     */
    private ArrayList<FailureRecord> allItems;
    Context context;

    public EnhancementAdapter(Context context, int layoutResourceId, List<FailureRecord> items) {
        // No list goes to super, which is why count and lookup are overridden to read items.
        super(context, layoutResourceId);
        this.context = context;
        this.items = items;
        layoutResId = layoutResourceId;
        this.allItems=new ArrayList<>();
        this.allItems.addAll(items);
    }

    @Override
    public void add(FailureRecord record) {
        // Besides the adapter's storage, the record goes into both the shown list and the filter
        // source so it survives the next filter; the adapter's own add comes last, as it tells the
        // list view, which then reads the grown count.
        items.add(record);
        this.allItems.add(record);
        super.add(record);
    }

    // Matches the query against the DTC code or the DTC name
    public void filter(String charText) {
        // Matching ignores case under the default locale: the query "ab" keeps a record whose
        // dtcCode is "XAB1" or whose dtcName contains "Abc".
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        }
        else
        {
            for (FailureRecord entity : allItems)
            {
                // The name is checked only when the code misses, so a record that matches both
                // fields is added just once.
                if (entity.dtcCode.toLowerCase(Locale.getDefault()).contains(charText) )
                {
                    items.add(entity);
                }
                else if (entity.dtcName.toLowerCase(Locale.getDefault()).contains(charText) )
                {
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
        this.allItems.clear();

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FailureRecord getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // The position indexes the current filtered items.
        final FailureRecord item = items.get(position);
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        // A new row is inflated only when none is offered for reuse, and its views are cached in a
        // ViewHolder on the tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.dtcCode = (TextView) row.findViewById(R.id.etDTCCode);
            holder.dtcName = (TextView) row.findViewById(R.id.etDTCName);
            holder.tcCode = (TextView) row.findViewById(R.id.etTCCode);
            holder.updateButton = (TextView) row.findViewById(R.id.txtUpdateEnhance);
            holder.makeName = (TextView) row.findViewById(R.id.etMakeName);
            holder.tcCapacity = (TextView) row.findViewById(R.id.etTCCapacity);
            holder.enhancementEntry = (TextView) row.findViewById(R.id.etEnhancementEntry);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.dtcCode.setText(item.dtcCode);
        holder.dtcName.setText(item.dtcName);
        holder.tcCode.setText(item.trCode);
        holder.makeName.setText(item.makeName);
        holder.tcCapacity.setText(item.capacity);
        holder.enhancementEntry.setText(item.status);
        // The label is "View" when status is "YES"; otherwise it ends as "Waiting for
        // Approval" when declareStatus is "true", or "Declare Enhancement" for any other value.
        // Both fields must be non-null.
        if (item.status.equals("YES")) {
            holder.updateButton.setText("View");
        } else {
            holder.updateButton.setText("Declare");
            if (item.declareStatus.equals("true")) {
                holder.updateButton.setText("Waiting for Approval");
            } else {
                holder.updateButton.setText("Declare Enhancement");
            }
        }
        // A refused click disables the button; a reused row enables it again for its new record.
        holder.updateButton.setEnabled(true);
        // The listener holds this copy so it can disable this row's button.
        final ViewHolder boundHolder = holder;
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An accessType of "3" or "4" blocks every action with an alert; context is
                // cast to Activity here, so this path needs an Activity context.
                if(item.accessType.equals("3") || item.accessType.equals("4"))
                {
                    ProgressHelper.showAlert((Activity) context, "Sorry,You are not authorized to access this page", "DTLMS");
                }else {
                    // Enhancement is refused for a capacity of 250 or more
                    if(Integer.parseInt(item.capacity) >= 250)
                    {
                        // capacity must be an integer string or parseInt throws. A value of
                        // "250" shows this alert and disables the button, while "249" goes on to
                        // open the detail screen.
                        ProgressHelper.showAlert((Activity) context, "Sorry,Capacity is greater than expected", "DTLMS");
                        boundHolder.updateButton.setEnabled(false);
                    }else {
                        // The record goes along as the "Data" extra with AppModify set to "0";
                        // NEW_TASK lets the start work from a context that is not an Activity.
                        Intent intent = new Intent(getContext(), Declare_Detail_Enhancement_Activity.class);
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
        TextView enhancementEntry;
        TextView updateButton;
    }
}
