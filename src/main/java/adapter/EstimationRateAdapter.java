/*
 * Shows estimate items in a recycler view, each row with material name and unit, amount, a
 * quantity field and a tax info button. Quantity text typed in a row goes to the host activity
 * through updateMaterialCost, together with the row's position. The host must be a
 * Declare_Detail_Estimation, or the cast fails. updateQuantityAndAmount stores new values on an
 * item and redraws its row. All rows share the edited flag and selectedPosition, and the item list
 * is the caller's, held by reference.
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

public class EstimationRateAdapter extends RecyclerView.Adapter<EstimationRateAdapter.EstimationRateViewHolder> {
    Activity activity;
    /**
     * Starts false; after any update every row, not only the updated one, shows its stored
     * quantity as text.
     */
    Boolean edited = false;
    List<EstimationItem> items;
    /**
     * Shared across rows: the last row that sent a quantity or opened tax info.
     */
    private int selectedPosition = 0;

    public EstimationRateAdapter(Activity activity, List<EstimationItem> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Stores amount and quantity as strings, e.g. 40.0 and 2.0 become "40.0" and "2.0", and
     * redraws the row at position.
     */
    public void updateQuantityAndAmount(double amount, int position, Double quantity) {
        EstimationItem estimationItem = this.items.get(position);
        estimationItem.amount = String.valueOf(amount);
        estimationItem.quantity = String.valueOf(quantity);
        // After the first update, rebinding sets the stored quantity as text.
        this.edited = true;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final EstimationRateViewHolder estimationRateViewHolder, final int position) {
        EstimationItem estimationItem = this.items.get(position);
        // The row title is name and unit joined by a slash, e.g. Bolt and kg give Bolt/kg.
        estimationRateViewHolder.materialName.setText(estimationItem.materialName + "/" + estimationItem.unit);
        estimationRateViewHolder.totalAmount.setText(String.valueOf(estimationItem.amount));
        if (this.edited) {
            estimationRateViewHolder.quantityField.setText(estimationItem.quantity);
        } else {
            // Emptying the text before setting the hint keeps a reused holder from showing a value
            // typed in another row.
            estimationRateViewHolder.quantityField.setText("");
            estimationRateViewHolder.quantityField.setHint(estimationItem.quantityHint);
        }
        // Pass the entered value to the activity when the field has text
        estimationRateViewHolder.quantityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The check runs on any focus change, gained or lost; an empty field sends nothing
                // to the activity.
                if (estimationRateViewHolder.quantityField.length() != 0) {
                    // position is that of this bind: the listener is set on every bind, so a
                    // reused holder reports the row it now shows.
                    EstimationRateAdapter.this.selectedPosition = position;
                    ((Declare_Detail_Estimation) EstimationRateAdapter.this.activity).updateMaterialCost(EstimationRateAdapter.this.selectedPosition, estimationRateViewHolder.quantityField.getText().toString());
                }
            }
        });
    }

    @Override
    public EstimationRateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // One layout for all rows; viewType is not read.
        return new EstimationRateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.test, viewGroup, false));
    }

    public class EstimationRateViewHolder extends RecyclerView.ViewHolder {
        TextView materialName;
        TextView totalAmount;
        ImageView taxInfoButton;
        EditText quantityField;

        public EstimationRateViewHolder(View view) {
            super(view);
            this.materialName = (TextView) view.findViewById(R.id.txt_material);
            this.totalAmount = (TextView) view.findViewById(R.id.Txt_totalamount);
            this.taxInfoButton = (ImageView) view.findViewById(R.id.IMG_Taxinfo);
            this.quantityField = (EditText) view.findViewById(R.id.ET_quantity);
            // Reads the holder's current position at click time, since this listener is set only
            // once per holder.
            this.taxInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EstimationRateAdapter.this.selectedPosition = EstimationRateViewHolder.this.getAdapterPosition();
                    EstimationRateAdapter.this.notifyDataSetChanged();
                    // Looks up the rates of the row just selected and shows them as one message
                    // through ProgressHelper.
                    ProgressHelper.showMessage(EstimationRateAdapter.this.activity, "Base Rate : " + EstimationRateAdapter.this.items.get(EstimationRateAdapter.this.selectedPosition).baseRate + "\n   Tax Rate : " + EstimationRateAdapter.this.items.get(EstimationRateAdapter.this.selectedPosition).taxRate);
                }
            });
        }
    }
}
