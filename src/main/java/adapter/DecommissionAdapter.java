/*
 * Backs a searchable list of decommission records, each row linking to a detail screen. Two lists
 * work together: items is the caller's list, held by reference and read by getCount, getItem and
 * getView, while allItems is a private copy that filter rebuilds items from. add and clear update
 * both lists and the adapter's own storage, so a later filter still sees every record. Tapping a
 * row's action text opens Declare_Detail_DecommisioningView with that record attached.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_DecommisioningView;
import com.torsarel.dtlms.app.AppController;

import com.android.volley.toolbox.ImageLoader;
import model.DecommissionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecommissionAdapter extends ArrayAdapter<DecommissionData> {
    int layoutResId;
    /**
     * This is the caller's list itself, not a copy, so filter's clear and refill change the
     * caller's list too.
     */
    List<DecommissionData> items;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The unfiltered copy taken at construction is the only source filter draws from, so a record
     * must come in through add to survive a filter.
     */
    private ArrayList<DecommissionData> allItems;
    Context context;

    public DecommissionAdapter(Context context, int layoutResourceId, List<DecommissionData> items) {
        // The list is not passed to super, so the adapter's built-in storage starts empty, and
        // count and lookup are overridden to read items instead.
        super(context, layoutResourceId);
        this.context = context;
        this.items = items;
        layoutResId = layoutResourceId;
        this.allItems=new ArrayList<>();
        this.allItems.addAll(items);
    }

    @Override
    public void add(DecommissionData data) {
        // super.add stores the record in the adapter's own storage; the two extra adds keep the
        // shown list and the filter source in step. It comes last, as it tells the list view,
        // which then reads the grown count.
        items.add(data);
        this.allItems.add(data);
        super.add(data);
    }

    // An empty query restores the full list
    public void filter(String charText) {
        // Query and keys are both lowered with the default locale, so case is ignored: "TC12"
        // becomes "tc12" and matches DTC name "Bank" with TC code "TC123".
        charText = charText.toLowerCase(Locale.getDefault());
        // items is emptied first, so each call starts again from allItems rather than narrowing
        // the previous result.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        }
        else
        {
            for (DecommissionData entity : allItems)
            {
                if ((entity.dtcName + " " + entity.tcCode).toLowerCase(Locale.getDefault()).contains(charText) )
                {
                    items.add(entity);
                }
            }
        }
        // The redraw is needed because items was changed directly, not through the adapter.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // All three stores are emptied, so any later filter shows nothing until records are added
        // again.
        super.clear();
        items.clear();
        this.allItems.clear();

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DecommissionData getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // The position indexes the current filtered items, not the full list.
        DecommissionData item = items.get(position);
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        // A row is inflated only when none is offered for reuse; its view lookups are cached in a
        // ViewHolder on the tag so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.dtcName = (TextView) row.findViewById(R.id.txtDTCName);
            holder.tcCode = (TextView) row.findViewById(R.id.txtTCCode);
            holder.failureId = (TextView) row.findViewById(R.id.txtFailureId);
            holder.indentNo = (TextView) row.findViewById(R.id.txtIndentNo);
            holder.invoiceNo = (TextView) row.findViewById(R.id.txtInvoiceNo);
            holder.decommissionDone = (TextView) row.findViewById(R.id.txtDecommisionDone);
            holder.decommissionAction = (TextView) row.findViewById(R.id.txtDecommissionAction);
            holder.failureLabel = (TextView)row.findViewById(R.id.tvFailureId);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.failureId.setText(item.failureId);
        holder.tcCode.setText(item.tcCode);
        holder.dtcName.setText(item.dtcName);
        holder.indentNo.setText(item.indentNo);
        holder.invoiceNo.setText(item.invoiceNo);
        holder.decommissionDone.setText(item.status);
        // A taskType of "1" or "4" labels the id as a failure id, and any other value, such as
        // "2", labels it as an enhancement id; taskType must not be null.
        if(item.taskType.equals("1") || item.taskType.equals("4"))
        {
            holder.failureLabel.setText("Failure Id");
        }else
            holder.failureLabel.setText("Enhancement Id");


        // The listener is replaced on every bind, so a recycled row opens the record it now shows.
        holder.decommissionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Declare_Detail_DecommisioningView.class);
                intent.putExtra("key", "Dummy");
                intent.putExtra("Data", item);
                // NEW_TASK lets startActivity run when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return row;
    }

    /**
     * Caches one row's text views between binds.
     */
    private class ViewHolder {
        TextView tcCode;
        TextView dtcName;
        TextView failureId;
        TextView indentNo;
        TextView invoiceNo;
        TextView decommissionDone;
        TextView decommissionAction;
        TextView failureLabel;
    }
}
