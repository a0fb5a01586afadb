/*
 * Lists indent rows in a ListView. Each row shows its failure or enhancement id, codes, work
 * order, status and indent number, plus a button that opens the indent detail screen for that
 * item. The visible list is the caller's list itself. A separate copy, made at construction and
 * grown by add(), lets filter() narrow the rows by DTC or TC code and later restore all of them.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.IndentItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_IndentView;
import com.torsarel.dtlms.app.AppController;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndentAdapter extends ArrayAdapter<IndentItem> {
    Context context;
    int layoutResId;
    List<IndentItem> items;
    ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();
    private ArrayList<IndentItem> allItems;

    /**
     * super receives no items, and getCount and getItem are overridden, so the rows come from
     * items rather than from ArrayAdapter's own storage.
     */
    public IndentAdapter(Context context, int layoutResourceId, List<IndentItem> items) {
        super(context, layoutResourceId);

        this.context = context;
        this.items = items;
        layoutResId = layoutResourceId;

        allItems = new ArrayList<IndentItem>();
        allItems.addAll(items);
    }

    /**
     * add writes to all three lists. An item added straight to the caller's list skips the filter
     * copy and disappears after the next filter.
     */
    @Override
    public void add(IndentItem object) {
        items.add(object);

        allItems.add(object);
        // super.add also notifies the list view unless notify-on-change has been turned off.
        super.add(object);
    }

    // Filters items by DTC or DTR code
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            // An item is added at most once, because the TC code is tested only when the DTC code
            // fails. Example: query "12" against dtcCode "A12" adds the item without checking
            // tcCode.
            for (IndentItem entity : allItems) {
                if (entity.dtcCode.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(entity);
                } else if (entity.tcCode.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(entity);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();

        items.clear();

        allItems.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IndentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IndentItem item = items.get(position);

        if (imageLoader == null) {
            imageLoader = AppController.getInstance()
                    .getImageLoader();
        }

        IndentViewHolder indentViewHolder;

        // Views are found once for each inflated row and kept in its tag, and recycled rows reuse
        // them.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, parent, false);

            indentViewHolder = new IndentViewHolder();
            indentViewHolder.idView = (TextView) convertView.findViewById(R.id.txtId);
            indentViewHolder.dtcCodeView = (TextView) convertView.findViewById(R.id.txtIndentDtcCode);
            indentViewHolder.dtrCodeView = (TextView) convertView.findViewById(R.id.txtIndentDTrCode);
            indentViewHolder.workOrderView = (TextView) convertView.findViewById(R.id.txtWorkorderNO);
            indentViewHolder.createdView = (TextView) convertView.findViewById(R.id.txtIndentCreated);
            indentViewHolder.indentNoView = (TextView) convertView.findViewById(R.id.txtIndentNo);
            indentViewHolder.changeTextView = (TextView) convertView.findViewById(R.id.txtChangeTextId);

            indentViewHolder.updateView = (TextView) convertView.findViewById(R.id.txtIndent_Update);

            convertView.setTag(indentViewHolder);
        } else {
            indentViewHolder = (IndentViewHolder) convertView.getTag();
        }

        indentViewHolder.idView.setText(item.failureId);
        indentViewHolder.dtcCodeView.setText(item.dtcCode);
        indentViewHolder.dtrCodeView.setText(item.tcCode);
        indentViewHolder.workOrderView.setText(item.commWoNo);
        indentViewHolder.createdView.setText(item.status);
        indentViewHolder.indentNoView.setText(item.indentNo);

        // Task types "1" and "4" label the id as a failure id, and any other type labels it as an
        // enhancement id.
        if (item.taskType.equals("1") || item.taskType.equals("4"))
            indentViewHolder.changeTextView.setText("Failure Id");
        else
            indentViewHolder.changeTextView.setText("Enhancement Id");

        // Status "YES" shows View with the indent number; any other status offers Declare Indent
        // and blanks the number that was set just above.
        if (item.status.equals("YES")) {
            indentViewHolder.updateView.setText("View");
        } else {
            indentViewHolder.updateView.setText("Declare Indent");
            indentViewHolder.indentNoView.setText("");
        }

        indentViewHolder.updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Declare_Detail_IndentView.class);
                // Every item, declared or not, opens the same screen with key "Dummy" and the item
                // as "Data".
                intent.putExtra("key", "Dummy");
                intent.putExtra("Data", item);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    // Holds the views of one indent row
    private class IndentViewHolder {
        TextView idView, dtcCodeView, dtrCodeView, workOrderView, createdView, indentNoView, changeTextView, updateView;
    }
}
