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

/**
 * RecyclerView adapter for per-item quantity rows; the list is held by reference, so changes made
 * here are visible to whoever passed it in.
 */
public class EstimationQuantityAdapter extends RecyclerView.Adapter<EstimationQuantityAdapter.EstimationQuantityViewHolder> {
    Activity activity;
    Boolean edited = false;
    List<EstimationItem> items;
    /**
     * Row most recently acted on; written by the focus listener and the tax-info click, read right
     * after to pick the item.
     */
    private int selectedPosition = 0;

    public EstimationQuantityAdapter(Activity activity, List<EstimationItem> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Overwrites the item's amount and quantity as strings, e.g. 12.5 and 3.0 become "12.5" and
     * "3.0", then redraws only the row at position.
     */
    public void updateQuantityAndAmount(double amount, int position, Double quantity) {
        EstimationItem estimationItem = this.items.get(position);
        estimationItem.amount = String.valueOf(amount);
        estimationItem.quantity = String.valueOf(quantity);
        // Once set, rows rebound after this show the stored quantity instead of the hint.
        this.edited = true;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final EstimationQuantityViewHolder estimationQuantityViewHolder, final int position) {
        EstimationItem estimationItem = this.items.get(position);
        estimationQuantityViewHolder.materialName.setText(estimationItem.materialName + "/" + estimationItem.unit);
        estimationQuantityViewHolder.totalAmount.setText(String.valueOf(estimationItem.amount));
        // In edited mode the field gets text, not a hint; otherwise it is emptied for the hint,
        // so a reused holder shows no text typed for another row.
        if (this.edited) {
            estimationQuantityViewHolder.quantityField.setText(estimationItem.quantity);
        } else {
            estimationQuantityViewHolder.quantityField.setText("");
            estimationQuantityViewHolder.quantityField.setHint(estimationItem.quantityHint);
        }
        // Pass the entered value to the activity when the field has text
        estimationQuantityViewHolder.quantityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Fires on both gaining and losing focus; an empty field sends nothing, so
                // clearing it never resets the labour cost.
                if (estimationQuantityViewHolder.quantityField.length() != 0) {
                    // position is that of this bind: the listener is set on every bind, so a
                    // reused holder reports the row it now shows.
                    EstimationQuantityAdapter.this.selectedPosition = position;
                    ((Declare_Detail_Estimation) EstimationQuantityAdapter.this.activity).updateLabourCost(EstimationQuantityAdapter.this.selectedPosition, estimationQuantityViewHolder.quantityField.getText().toString());
                }
            }
        });
    }

    @Override
    public EstimationQuantityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EstimationQuantityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.test, viewGroup, false));
    }


    /**
     * The tax-info icon shows the base and tax rate of the row it belongs to.
     */
    public class EstimationQuantityViewHolder extends RecyclerView.ViewHolder {
        TextView materialName;
        TextView totalAmount;
        ImageView taxInfoButton;
        EditText quantityField;

        public EstimationQuantityViewHolder(View view) {
            super(view);
            this.materialName = (TextView) view.findViewById(R.id.txt_material);
            this.totalAmount = (TextView) view.findViewById(R.id.Txt_totalamount);
            this.taxInfoButton = (ImageView) view.findViewById(R.id.IMG_Taxinfo);
            this.quantityField = (EditText) view.findViewById(R.id.ET_quantity);
            this.taxInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's position at click time rather than a bound index, so the
                    // message matches the row tapped.
                    EstimationQuantityAdapter.this.selectedPosition = EstimationQuantityViewHolder.this.getAdapterPosition();
                    EstimationQuantityAdapter.this.notifyDataSetChanged();
                    ProgressHelper.showMessage(EstimationQuantityAdapter.this.activity, "Base Rate : " + EstimationQuantityAdapter.this.items.get(EstimationQuantityAdapter.this.selectedPosition).baseRate + "\n   Tax Rate : " + EstimationQuantityAdapter.this.items.get(EstimationQuantityAdapter.this.selectedPosition).taxRate);
                }
            });
        }
    }
}
