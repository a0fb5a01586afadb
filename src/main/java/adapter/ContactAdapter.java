/*
 * Lists level-one contact records in a list view, one row per record showing circle, division,
 * name, phone and email. Rows and the count come from the caller's list, held by reference, while
 * a private copy collects every record added. The add and clear overrides keep the caller's list,
 * the copy and the base store in step. getView reuses recycled rows through a cached holder of
 * five text views.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.sqlite.LevelOneRecord;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<LevelOneRecord> {
    Context context;
    List<LevelOneRecord> contacts;
    int layoutResId;
    private List<LevelOneRecord> allContacts;

    private class ContactViewHolder {
        TextView circleText;
        TextView divisionText;
        TextView nameText;
        TextView phoneText;
        TextView emailText;
    }

    public ContactAdapter(Context context, int layoutResourceId, List<LevelOneRecord> list) {
        // The list is not handed to the base class, so its store starts empty and getCount and
        // getItem are overridden to read contacts.
        super(context, layoutResourceId);
        this.context = context;
        this.contacts = list;
        this.layoutResId = layoutResourceId;
        this.allContacts = new ArrayList<>();
        // A separate copy, so changes the caller makes directly to the list do not reach it.
        this.allContacts.addAll(list);
    }

    @Override
    public void add(LevelOneRecord levelOneRecord) {
        // Adds to the caller's list, the private copy and, last, the base store, which tells the
        // list view, so it reads the grown count; a duplicate record appears twice in each.
        this.contacts.add(levelOneRecord);
        this.allContacts.add(levelOneRecord);
        super.add(levelOneRecord);
    }

    @Override
    public void clear() {
        // Every store is emptied, the caller's list included, since contacts is that same list.
        super.clear();
        this.contacts.clear();
        this.allContacts.clear();
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public LevelOneRecord getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ContactViewHolder contactViewHolder;
        LevelOneRecord levelOneRecord = this.contacts.get(position);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.layoutResId, viewGroup, false);
            contactViewHolder = new ContactViewHolder();
            contactViewHolder.circleText = (TextView) view.findViewById(R.id.txtCircle);
            contactViewHolder.divisionText = (TextView) view.findViewById(R.id.txtDivision);
            contactViewHolder.nameText = (TextView) view.findViewById(R.id.txtName);
            contactViewHolder.phoneText = (TextView) view.findViewById(R.id.txtPhoneNo);
            contactViewHolder.emailText = (TextView) view.findViewById(R.id.txtEmailId);
            // Tagging the row with its holder lets a recycled row skip the five findViewById
            // lookups; each bind still sets all five fields, so no text from an earlier record
            // remains.
            view.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ContactViewHolder) view.getTag();
        }
        contactViewHolder.circleText.setText(levelOneRecord.getCircle());
        contactViewHolder.divisionText.setText(levelOneRecord.getDivision());
        contactViewHolder.nameText.setText(levelOneRecord.getName());
        contactViewHolder.phoneText.setText(levelOneRecord.getPhone());
        contactViewHolder.emailText.setText(levelOneRecord.getEmail());
        return view;
    }
}
