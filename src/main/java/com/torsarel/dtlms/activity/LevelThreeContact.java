/*
 * Shows the level-three contact records from the local SQLite helper as a list under a flat grey
 * action bar whose up arrow goes back. The helper is created in the constructor, and onCreate
 * loads the records once, gives them to a ContactAdapter, and falls back to the emptyElement view
 * when there are no rows.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import adapter.ContactAdapter;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;
import com.torsarel.dtlms.sqlite.LevelOneRecord;

import java.util.List;

public class LevelThreeContact extends AppCompatActivity
{
    ContactAdapter listAdapter;
    private ListView listView;
    DtlmsDatabaseHelper contactDao;


    /**
     * The helper gets the activity itself as its context here, before onCreate, and is only
     * queried later in onCreate.
     */
    public LevelThreeContact()
    {
        contactDao = new DtlmsDatabaseHelper(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_level_three_contact);
        listView = (ListView)findViewById(R.id.mListViewthirdLevel);

        /* *METHOD TO ENABLE BACK BUTTON ON ACTION BAR  */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#efefef")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#454444'>Third Level</font>"));
        getSupportActionBar().setElevation(0.0f);
        // Records are read once per creation, so later table changes appear only when the activity
        // is created again.
        List<LevelOneRecord> third = contactDao.loadLevel3Records();
        listAdapter = new ContactAdapter(this, R.layout.single_level, third);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // With no rows the list view hides itself and shows the emptyElement view instead.
        listView.setEmptyView(findViewById(R.id.emptyElement));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is never inspected, so any menu item, including the home arrow, acts as a back
        // press and is reported as handled.
        onBackPressed();
        return true;
    }
}
