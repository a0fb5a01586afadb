/*
 * Lists sections in a list view, showing name, code, capacity and current year, quarter and month,
 * and filters them by free text. The list shows items, which is the caller's list held by
 * reference, while allItems holds every section added. filterByText rebuilds items from allItems
 * and redraws. The add and clear overrides keep the caller's list, the full copy and the base
 * store in step.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsarel.dtlms.R;

import model.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SectionAdapter extends ArrayAdapter<Section> {
    Context context;
    List<Section> items;
    int layoutResId;
    private ArrayList<Section> allItems;


    public SectionAdapter(Context context, int resourceId, List<Section> items) {
        // The list is not passed up, so the base store starts empty; getCount and getItem read
        // items.
        super(context, resourceId);

        this.context = context;
        this.items = items;
        this.layoutResId = resourceId;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
    }

    @Override
    public void add(Section object) {
        // The caller's list, the full copy and the base store all grow, so a later filter includes
        // the new section; the base store comes last, as it tells the list view, which then reads
        // the grown count.
        items.add(object);
        allItems.add(object);
        super.add(object);
    }

    public void filterByText(String charText) {
        // The query and each field are lowercased with the device's locale, so the query Kv
        // matches a capacity of 11 KV.
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        // An empty query restores every section in its stored order.
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (Section item : allItems) {
                // A section is kept if its name or its capacity contains the query; the else-if
                // adds one that matches both only once.
                if (item.sectionName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                } else if (item.capacity.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        // Only items changes here, so allItems still holds every section for the next query.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        items.clear();
        // Emptying allItems too means a later filter finds nothing until sections are added again.
        allItems.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Section getItem(int position) {

        return items.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SectionViewHolder sectionHolder = null;

        Section item = items.get(position);

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, parent, false);


            sectionHolder = new SectionViewHolder();

            sectionHolder.sectionNameText = (TextView) convertView.findViewById(R.id.txtSectionName);
            sectionHolder.sectionCodeText = (TextView) convertView.findViewById(R.id.txtDSectionCode);
            sectionHolder.capacityText = (TextView) convertView.findViewById(R.id.txtCapacity);
            sectionHolder.currentMonthText = (TextView) convertView.findViewById(R.id.txtCurrentMonth);
            sectionHolder.currentYearText = (TextView) convertView.findViewById(R.id.txtCurrentYear);
            sectionHolder.currentQuarterText = (TextView) convertView.findViewById(R.id.txtCurrentQuater);
            // The holder is stored on the row, so recycled rows skip the six lookups; all six
            // fields are set on every bind.
            convertView.setTag(sectionHolder);
        } else {

            sectionHolder = (SectionViewHolder) convertView.getTag();
        }

        sectionHolder.sectionNameText.setText(item.sectionName);
        sectionHolder.sectionCodeText.setText(item.sectionCode);
        sectionHolder.capacityText.setText(item.capacity);
        sectionHolder.currentYearText.setText(item.currentYear);
        sectionHolder.currentQuarterText.setText(item.currentQuarter);
        sectionHolder.currentMonthText.setText(item.currentMonth);

        return convertView;
    }

    private class SectionViewHolder {
        TextView sectionNameText;
        TextView sectionCodeText;
        TextView capacityText;
        TextView currentMonthText;
        TextView currentYearText;
        TextView currentQuarterText;
    }
}
