/*
 * Shows stock per store in a recycler view, one row per store with a count for each of nineteen
 * sizes and a total. The caller's list replaces the empty list the field starts with and is held
 * by reference. Outside changes to that list show after the caller notifies the adapter. Each
 * holder looks up its text views once from the stock_adaptor layout, and onBindViewHolder copies
 * every value of the item into them.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.dtlms.R;

import model.StockItem;

import java.util.ArrayList;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {
    /**
     * Holds the view from the latest onCreateViewHolder call; it is shared across calls rather
     * than kept per row.
     */
    View inflatedView;
    /**
     * Public, so callers can change the rows directly; the recycler view redraws only when
     * notified.
     */
    public ArrayList<StockItem> items = new ArrayList<>();

    public class StockViewHolder extends RecyclerView.ViewHolder {
        public TextView size10Text;
        public TextView size15Text;
        public TextView size160Text;
        public TextView size200Text;
        public TextView size250Text;
        public TextView size25Text;
        public TextView size300Text;
        public TextView size315Text;
        public TextView size400Text;
        public TextView size500Text;
        public TextView size50Text;
        public TextView size630Text;
        public TextView size63Text;
        public TextView size750Text;
        public TextView size100Text;
        public TextView size1000Text;
        public TextView size1250Text;
        public TextView size125Text;
        public TextView size150Text;
        public TextView storeName;
        public TextView totalText;

        /**
         * Lookups happen once per holder, so binding only sets text; the lookup order differs from
         * the field order, but each field is matched by its own id.
         */
        public StockViewHolder(View view) {
            super(view);
            this.size10Text = (TextView) view.findViewById(R.id.S_10);
            this.size15Text = (TextView) view.findViewById(R.id.S_15);
            this.size25Text = (TextView) view.findViewById(R.id.S_25);
            this.size50Text = (TextView) view.findViewById(R.id.S_50);
            this.size63Text = (TextView) view.findViewById(R.id.S_63);
            this.size100Text = (TextView) view.findViewById(R.id.S_100);
            this.size125Text = (TextView) view.findViewById(R.id.S_125);
            this.size150Text = (TextView) view.findViewById(R.id.S_150);
            this.size500Text = (TextView) view.findViewById(R.id.S_500);
            this.size160Text = (TextView) view.findViewById(R.id.S_160);
            this.size200Text = (TextView) view.findViewById(R.id.S_200);
            this.size250Text = (TextView) view.findViewById(R.id.S_250);
            this.size300Text = (TextView) view.findViewById(R.id.S_300);
            this.size315Text = (TextView) view.findViewById(R.id.S_315);
            this.size400Text = (TextView) view.findViewById(R.id.S_400);
            this.size500Text = (TextView) view.findViewById(R.id.S_500);
            this.size630Text = (TextView) view.findViewById(R.id.S_630);
            this.size750Text = (TextView) view.findViewById(R.id.S_750);
            this.size1000Text = (TextView) view.findViewById(R.id.S_1000);
            this.size1250Text = (TextView) view.findViewById(R.id.S_1250);
            // The store name and total sit outside the size columns and are found by their own
            // ids.
            this.storeName = (TextView) view.findViewById(R.id.store_name);
            this.totalText = (TextView) view.findViewById(R.id.TOTAL);
        }
    }

    public StockAdapter(ArrayList<StockItem> arrayList) {
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        // One row per stock item; an empty list shows no rows.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(StockViewHolder stockViewHolder, int position) {
        StockItem stockItem = this.items.get(position);
        // Every field is set on each bind, so a reused holder keeps nothing from the store it
        // showed before.
        stockViewHolder.storeName.setText(stockItem.getStoreName());
        stockViewHolder.size10Text.setText(stockItem.getSize10());
        stockViewHolder.size15Text.setText(stockItem.getSize15());
        stockViewHolder.size25Text.setText(stockItem.getSize25());
        stockViewHolder.size50Text.setText(stockItem.getSize50());
        stockViewHolder.size63Text.setText(stockItem.getSize63());
        stockViewHolder.size100Text.setText(stockItem.getSize100());
        stockViewHolder.size125Text.setText(stockItem.getSize125());
        stockViewHolder.size150Text.setText(stockItem.getSize150());
        stockViewHolder.size160Text.setText(stockItem.getSize160());
        stockViewHolder.size200Text.setText(stockItem.getSize200());
        stockViewHolder.size250Text.setText(stockItem.getSize250());
        stockViewHolder.size300Text.setText(stockItem.getSize300());
        stockViewHolder.size315Text.setText(stockItem.getSize315());
        stockViewHolder.size400Text.setText(stockItem.getSize400());
        stockViewHolder.size500Text.setText(stockItem.getSize500());
        stockViewHolder.size630Text.setText(stockItem.getSize630());
        stockViewHolder.size750Text.setText(stockItem.getSize750());
        stockViewHolder.size1000Text.setText(stockItem.getSize1000());
        stockViewHolder.size1250Text.setText(stockItem.getSize1250());
        // The total is shown as the item gives it, not summed here from the sizes.
        stockViewHolder.totalText.setText(stockItem.getTotal());
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            // Inflated without attaching to the parent, which the recycler view attaches itself.
            this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stock_adaptor, viewGroup, false);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        return new StockViewHolder(this.inflatedView);
    }
}
