/*
 * Builds an ArrayAdapter with no context and no layout, whose filter always throws a
 * NullPointerException.
 */
package adapter;

import android.widget.ArrayAdapter;

public class PlaceholderAdapter extends ArrayAdapter<Object> {

    protected PlaceholderAdapter() {
        super(null, 0);
    }

    public void filter(String s) {
        throw null;
    }
}
