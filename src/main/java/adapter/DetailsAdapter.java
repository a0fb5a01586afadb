package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the dashboard details list (DashBoardDetailsdisplay), filtered by the search text.
 */
public class DetailsAdapter extends ArrayAdapter<String> {

    public DetailsAdapter(Context context, int resourceId, List<String> items) {
        super(context, resourceId, items);
    }

    public void filter(String charText) {
        getFilter().filter(charText);
    }
}
