/*
 * Hosts the dashboard detail screen with a search box. It styles the window and action bar, warns
 * when offline, and loads the office code into the shared AppHelper.officeCode. Typed text is
 * lowercased and passed to the adapter's filter, and back navigation closes the screen with a
 * slide-down animation.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import adapter.DetailsAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

import java.util.Locale;

public class DashBoardDetailsdisplay extends AppCompatActivity {
    EditText searchField;
    private DetailsAdapter searchAdapter;
    Intent intent;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_dash_board_detailsdisplay);
        searchField=(EditText)findViewById(R.id.txtSearchdashAbstract);

        // From Lollipop on, the status bar colour takes effect only when the window draws system
        // bar backgrounds and is not translucent, so both flags are adjusted first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.gray));
        }

        intent=getIntent();
        intent.getStringExtra("key");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#efefef")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#454444'>Dash Board</font>"));
        getSupportActionBar().setElevation(0.0F);

        // Being offline only shows a snackbar; the screen still loads.
        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showSnackbar(this, AppHelper.noInternetMessage);
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("mydata", Context.MODE_PRIVATE);
        // The "OfficeCode" value from the "mydata" preferences goes through AppHelper.decrypt, and
        // the result overwrites a static field shared across the app.
        AppHelper.officeCode = prefs.getString("OfficeCode", AppHelper.officeCode);
        AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);


        // Capture Text in EditText
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercasing with the default locale gives the filter a case-insensitive query;
                // while searchAdapter is null, typing has no effect.
                String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                if (searchAdapter != null) {
                    searchAdapter.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                                                                                          onBackPressed();

        return true;
    }


}
