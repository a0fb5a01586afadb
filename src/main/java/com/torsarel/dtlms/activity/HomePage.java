package com.torsarel.dtlms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.DashboardFragment;
import com.torsarel.dtlms.fragment.DecommissionFragment;
import com.torsarel.dtlms.fragment.IndentViewFragment;
import com.torsarel.dtlms.fragment.AboutUsFragment;

/**
 * The screen after log-in: its fragments take turns in R.id.frame, and its menu opens the parts
 * that no other screen opens.
 */
public class HomePage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        if (savedInstanceState == null) {
            showFragment(new DashboardFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sync_master_data:
                AppHelper.loadMasterData(this, 1);
                return true;
            case R.id.menu_dtc_failure_abstract:
                open(DashFailureAbstract.class);
                return true;
            case R.id.menu_stock_status:
                open(Stock_Status.class);
                return true;
            case R.id.menu_indents:
                showFragment(new IndentViewFragment());
                return true;
            case R.id.menu_decommissioning:
                showFragment(new DecommissionFragment());
                return true;
            case R.id.menu_about_us:
                showFragment(new AboutUsFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
