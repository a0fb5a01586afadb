/*
 * Lists work orders in a list view, filters them by dtc code or dtc name, and gives each row a
 * button that opens Declare_Detail_WorkOrder for that order. The list shows items, which is the
 * caller's list held by reference, while allItems keeps every order added. filterByText rebuilds
 * items from allItems. getView fills recycled rows through a cached holder and sets row labels
 * from the order's task type and status.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_WorkOrder;
import com.torsarel.dtlms.app.AppController;

import model.WorkOrder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WorkOrderAdapter extends ArrayAdapter<WorkOrder> {
    /**
     * Fetched from the app-wide AppController when the adapter is built; getView fetches it again
     * if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    List<WorkOrder> items;
    int layoutResId;
    private ArrayList<WorkOrder> allItems;

    private class WorkOrderViewHolder {
        TextView idText;
        TextView dtcCodeText;
        TextView dtcNameText;
        TextView tcCodeText;
        TextView orderNoText;
        TextView statusText;
        TextView updateButton;
        TextView changeIdText;
    }

    public WorkOrderAdapter(Context context, int layoutResourceId, List<WorkOrder> list) {
        // The list is not passed up, so getCount and getItem read items rather than the base
        // store.
        super(context, layoutResourceId);
        this.context = context;
        this.items = list;
        this.layoutResId = layoutResourceId;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(list);
    }

    @Override
    public void add(WorkOrder workOrder) {
        this.items.add(workOrder);
        this.allItems.add(workOrder);
        super.add(workOrder);
    }

    public void filterByText(String text) {
        text = text.toLowerCase(Locale.getDefault());
        this.items.clear();
        // An empty query puts every order back, in stored order.
        if (text.length() == 0) {
            this.items.addAll(this.allItems);
        } else {
            Iterator<WorkOrder> it = this.allItems.iterator();
            while (it.hasNext()) {
                WorkOrder workOrder = it.next();
                // Query and fields are lowercased with the device's locale, so AB1 matches a code
                // ab12; the else-if adds an order matching both fields only once.
                if (workOrder.dtcCode.toLowerCase(Locale.getDefault()).contains(text)) {
                    this.items.add(workOrder);
                } else if (workOrder.dtcName.toLowerCase(Locale.getDefault()).contains(text)) {
                    this.items.add(workOrder);
                }
            }
        }
        // Only items is rebuilt; allItems still holds every order for the next query.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        this.items.clear();
        // All stores are emptied, so a later filter has nothing to show until orders are added.
        this.allItems.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public WorkOrder getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WorkOrderViewHolder workOrderViewHolder;
        final WorkOrder workOrder = this.items.get(position);
        if (this.imageLoader == null) {
            this.imageLoader = AppController.getInstance().getImageLoader();
        }
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.layoutResId, viewGroup, false);
            workOrderViewHolder = new WorkOrderViewHolder();
            workOrderViewHolder.idText = (TextView) view.findViewById(R.id.txtWO_Id);
            workOrderViewHolder.dtcCodeText = (TextView) view.findViewById(R.id.txtWO_DtcCode);
            workOrderViewHolder.dtcNameText = (TextView) view.findViewById(R.id.txtWO_DtcName);
            workOrderViewHolder.tcCodeText = (TextView) view.findViewById(R.id.txtWO_TcCode);
            workOrderViewHolder.orderNoText = (TextView) view.findViewById(R.id.txtWO_OrderNo);
            workOrderViewHolder.updateButton = (TextView) view.findViewById(R.id.txtWO_Update);
            workOrderViewHolder.statusText = (TextView) view.findViewById(R.id.txtWO_Status);
            workOrderViewHolder.changeIdText = (TextView) view.findViewById(R.id.txtChangeIdValue);
            // The holder on the tag spares a recycled row its eight lookups.
            view.setTag(workOrderViewHolder);
        } else {
            workOrderViewHolder = (WorkOrderViewHolder) view.getTag();
        }
        workOrderViewHolder.idText.setText(workOrder.failureId);
        workOrderViewHolder.dtcCodeText.setText(workOrder.dtcCode);
        workOrderViewHolder.dtcNameText.setText(workOrder.dtcName);
        workOrderViewHolder.tcCodeText.setText(workOrder.tcCode);
        workOrderViewHolder.statusText.setText(workOrder.status);
        String orderNo = "";
        // A missing order number, stored as the text null or as empty, shows as a blank field.
        if (!workOrder.commWoNo.equals("null") && !workOrder.commWoNo.equals("")) {
            orderNo = workOrder.commWoNo;
        }
        workOrderViewHolder.orderNoText.setText(orderNo);
        // Task type 1 or 4 labels the id as a failure id; any other type labels it as an
        // enhancement id.
        if (workOrder.taskType.equals("1") || workOrder.taskType.equals("4")) {
            workOrderViewHolder.changeIdText.setText("Failure Id");
        } else {
            workOrderViewHolder.changeIdText.setText("Enhancement Id");
        }
        // Status YES turns the button into View; any other status makes it Issue W O.
        if (workOrder.status.equals("YES")) {
            workOrderViewHolder.updateButton.setText("View");
        } else {
            workOrderViewHolder.updateButton.setText("Issue W O");
        }
        // A new listener per bind captures this row's order, so a recycled row opens the order it
        // now shows.
        workOrderViewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkOrderAdapter.this.getContext(), Declare_Detail_WorkOrder.class);
                // The order itself goes as the Data extra, alongside a fixed key extra.
                intent.putExtra("key", "Dummy");
                intent.putExtra("Data", workOrder);
                // NEW_TASK is needed when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WorkOrderAdapter.this.context.startActivity(intent);
            }
        });
        return view;
    }
}
