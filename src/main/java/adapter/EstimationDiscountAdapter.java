/*
 * Shows estimate items in a recycler view, each row with material name and unit, amount, a
 * quantity field and a tax info button. Quantity text typed in a row goes to the host activity
 * through updateSalvageCost, with the row's position. The host must be a
 * Declare_Detail_Estimation, or the cast fails. updateQuantityAndAmount writes an amount and
 * quantity back to an item and redraws that row. The edited flag and selectedPosition are shared
 * by all rows, and the item list is the caller's, held by reference.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Declare_Detail_Estimation;
import com.torsarel.dtlms.app.ProgressHelper;

import model.EstimationItem;

import java.util.List;

public class EstimationDiscountAdapter extends RecyclerView.Adapter<EstimationDiscountAdapter.EstimationDiscountViewHolder> {
    Activity activity;

    /**
     * False until the first updateQuantityAndAmount; it governs every row at once, not just the
     * updated one.
     */
    Boolean edited = false;
    List<EstimationItem> items;
    /**
     * The last row whose quantity was sent or whose tax info was opened; starts at the first row.
     */
    private int selectedPosition = 0;

    public EstimationDiscountAdapter(Activity activity, List<EstimationItem> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Converts both numbers to strings, e.g. 7.5 and 1.0 become "7.5" and "1.0", then redraws just
     * the row at position.
     */
    public void updateQuantityAndAmount(double amount, int position, Double quantity) {
        EstimationItem estimationItem = this.items.get(position);
        estimationItem.amount = String.valueOf(amount);
        estimationItem.quantity = String.valueOf(quantity);
        // A sticky flag: from now on every bind shows the stored quantity.
        this.edited = true;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final EstimationDiscountViewHolder estimationDiscountViewHolder, final int position) {
        EstimationItem estimationItem = this.items.get(position);
        // Joins name and unit with a slash, e.g. Cable and m give Cable/m.
        estimationDiscountViewHolder.materialName.setText(estimationItem.materialName + "/" + estimationItem.unit);
        // amount is already text; String.valueOf turns a null into the word null rather than
        // failing.
        estimationDiscountViewHolder.totalAmount.setText(String.valueOf(estimationItem.amount));
        if (this.edited) {
            estimationDiscountViewHolder.quantityField.setText(estimationItem.quantity);
        } else {
            estimationDiscountViewHolder.quantityField.setText("");
            estimationDiscountViewHolder.quantityField.setHint(estimationItem.quantityHint);
        }
        // Pass the entered value to the activity when the field has text
        estimationDiscountViewHolder.quantityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs on every focus change, gained as well as lost, and sends nothing while the
                // field is empty.
                if (estimationDiscountViewHolder.quantityField.length() != 0) {
                    // position is that of this bind: the listener is set on every bind, so a
                    // reused holder reports the row it now shows.
                    EstimationDiscountAdapter.this.selectedPosition = position;
                    ((Declare_Detail_Estimation) EstimationDiscountAdapter.this.activity).updateSalvageCost(EstimationDiscountAdapter.this.selectedPosition, estimationDiscountViewHolder.quantityField.getText().toString());
                }
            }
        });
    }

    @Override
    public EstimationDiscountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, as viewType is ignored.
        return new EstimationDiscountViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.test, viewGroup, false));
    }

    public class EstimationDiscountViewHolder extends RecyclerView.ViewHolder {
        TextView materialName;
        TextView totalAmount;
        ImageView taxInfoButton;
        EditText quantityField;

        public EstimationDiscountViewHolder(View view) {
            super(view);
            this.materialName = (TextView) view.findViewById(R.id.txt_material);
            this.totalAmount = (TextView) view.findViewById(R.id.Txt_totalamount);
            this.taxInfoButton = (ImageView) view.findViewById(R.id.IMG_Taxinfo);
            this.quantityField = (EditText) view.findViewById(R.id.ET_quantity);
            // Set once per holder, so the row is read at click time from getAdapterPosition rather
            // than captured.
            this.taxInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EstimationDiscountAdapter.this.selectedPosition = EstimationDiscountViewHolder.this.getAdapterPosition();
                    // Redraws every row, then shows the clicked item's base and tax rates in one
                    // message.
                    EstimationDiscountAdapter.this.notifyDataSetChanged();
                    ProgressHelper.showMessage(EstimationDiscountAdapter.this.activity, "Base Rate : " + EstimationDiscountAdapter.this.items.get(EstimationDiscountAdapter.this.selectedPosition).baseRate + "\n   Tax Rate : " + EstimationDiscountAdapter.this.items.get(EstimationDiscountAdapter.this.selectedPosition).taxRate);
                }
            });
        }
    }
}
