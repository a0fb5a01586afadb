/*
 * Binds a list of allotment lines to cards in a RecyclerView, numbering each card from its
 * position. Each card's add button opens DTRDetailsActivity with that line's numbers, ids and
 * labels as intent extras. The button is refused with a toast when the line's pending quantity
 * text is "0" or contains a minus sign. The adapter keeps the caller's list itself, so the owning
 * activity clears or fills that list in place and then calls notifyDataSetChanged to redraw.
 */
package com.torsarel.dtlms.activity.Inward_View;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;

import model.AllotmentItem;

import java.util.List;

public class InwardAllotmentAdapter extends RecyclerView.Adapter<InwardAllotmentAdapter.AllotmentViewHolder> {
    /**
     * The caller's list, not a copy; size and contents are read live on every count and bind.
     */
    private List<AllotmentItem> items;
    private Activity activity;


    public class AllotmentViewHolder extends RecyclerView.ViewHolder {
        public TextView
                allotmentNoView,
                dispatchNoView,
                capacityView,
                makeNameView,
                divisionNameView,
                requestedQtyView,
                pendingQtyView,
                ratingView,
                itemSlNoView;
        public Button addButton;

        /**
         * Looks up every text view and the add button once per inflated card, so binding only sets
         * text and a listener.
         */
        public AllotmentViewHolder(View view) {
            super(view);

            allotmentNoView = (TextView) view.findViewById(R.id.Altmnt_No);
            dispatchNoView = (TextView) view.findViewById(R.id.Dispatch_No);
            capacityView = (TextView) view.findViewById(R.id.capacity);
            makeNameView = (TextView) view.findViewById(R.id.Make_Name);
            divisionNameView = (TextView) view.findViewById(R.id.Division_Name);
            requestedQtyView = (TextView) view.findViewById(R.id.Req_Qty);
            pendingQtyView = (TextView) view.findViewById(R.id.Pnd_Qty);
            ratingView = (TextView) view.findViewById(R.id.Rating);
            itemSlNoView = (TextView) view.findViewById(R.id.Inwarditemslno);

            CardView cardView = (CardView) view.findViewById(R.id.cardAllotmentView);

            addButton = (Button) view.findViewById(R.id.AddButton);


        }
    }

    /**
     * Holds the activity to show toasts and start the details screen from click handlers.
     */
    public InwardAllotmentAdapter(List<AllotmentItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        // Read from the shared list at call time, so clearing it and notifying empties the list
        // view.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final AllotmentViewHolder holder, int position) {
        // Final so the click handler below keeps the item for this bind, not whatever the holder
        // shows later.
        final AllotmentItem item = items.get(position);

        // The label is one-based: position 0 shows "Item Sl No.1", position 4 shows "Item Sl
        // No.5".
        holder.itemSlNoView.setText("Item Sl No." + (position + 1));
        holder.allotmentNoView.setText(item.getAllotmentNumber());
        holder.dispatchNoView.setText(item.getDispatchNumber());
        holder.capacityView.setText(item.getCapacity());
        holder.makeNameView.setText(item.getMakeName());

        holder.requestedQtyView.setText(item.getRequestedQty());

        holder.pendingQtyView.setText(item.getPendingQty());

        holder.ratingView.setText(item.getRating());
        holder.divisionNameView.setText(item.getDivisionName());

        // Set again on each bind, which replaces the handler from the holder's previous item when
        // the view is recycled.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero or negative pending quantity cannot be taken in
                if (item.getPendingQty().equals("0") || item.getPendingQty().contains("-")) {
                    Toast.makeText(activity, "No Pending quantity for this Allotment number", Toast.LENGTH_SHORT).show();
                } else {
                    // Each extra is copied from the tapped line, so the details screen gets ids
                    // and display names for just that allotment line.
                    Intent intent = new Intent(activity, DTRDetailsActivity.class);
                    intent.putExtra("Allotment_Number", item.getAllotmentNumber());
                    intent.putExtra("Dispatch_Number", item.getDispatchNumber());
                    intent.putExtra("Make_Id", item.getMakeId());
                    intent.putExtra("Division_Id", item.getDivisionId());
                    intent.putExtra("Starrate_Id", item.getStarRateId());
                    intent.putExtra("Store_Id", item.getStoreId());
                    intent.putExtra("CreatedBy", item.getCreatedBy());
                    intent.putExtra("Location_Id", item.getLocationId());
                    intent.putExtra("Division_Name",item.getDivisionName());
                    intent.putExtra("Make_Name",item.getMakeName());
                    intent.putExtra("Capacity",item.getCapacity());
                    intent.putExtra("Rating",item.getRating());
                    activity.startActivity(intent);
                }


            }
        });
    }

    @Override
    public AllotmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; passing the parent
        // still lets the layout's parameters be applied.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.allotment_view_details, parent, false);


        return new AllotmentViewHolder(itemView);
    }
}
