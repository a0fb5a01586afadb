/*
 * Serves as the home shell after log-in: it fills R.id.frame with the dashboard, then swaps
 * fragments into that frame or starts other screens from the options menu. On creation it also
 * schedules two repeating quarter-hour broadcasts, registers the screen on/off receiver it holds
 * for its whole life, and starts a service. onDestroy unregisters that receiver, so each
 * registration in onCreate is paired with one removal.
 */
package com.torsarel.dtlms.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Inward_View.InwardViewActivity;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.Approval_Inbox;
import com.torsarel.dtlms.fragment.DashboardFragment;
import com.torsarel.dtlms.fragment.DecommissionFragment;
import com.torsarel.dtlms.fragment.IndentViewFragment;
import com.torsarel.dtlms.fragment.AboutUsFragment;
import com.torsarel.dtlms.fragment.EnhanceSearchFragment;
import com.torsarel.dtlms.sqlite.AlarmNotification;
import com.torsarel.dtlms.sqlite.AlarmReceiver;
import com.torsarel.dtlms.sqlite.OnClearFromRecentService;
import com.torsarel.dtlms.sqlite.ScreenStateReceiver;
import com.torsarel.dtlms.fragment.LoginSearchFragment;
import com.torsarel.dtlms.fragment.WorkOrderViewFragment;

/**
 * The screen after log-in: its fragments take turns in R.id.frame, and its menu opens the parts
 * that no other screen opens.
 */
public class HomePage extends AppCompatActivity {

    private final ScreenStateReceiver screenState = new ScreenStateReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in R.id.frame, and showing the dashboard again would replace whatever the user
        // had open.
        if (savedInstanceState == null) {
            showFragment(new DashboardFragment());
        }
        // The user is logged in: check the pending workflow and refresh the access rights every
        // quarter hour, and log out when the screen comes on locked or the task is removed.
        SharedPreferences user = getSharedPreferences("mydata", MODE_PRIVATE);
        // The saved office code and role id pass through AppHelper.decrypt before going into the
        // broadcast's extras, unlike the values the sync menu item copies below.
        Intent pending = new Intent(this, AlarmNotification.class)
                .putExtra("officeCode", AppHelper.decrypt(user.getString("OfficeCode", "")))
                .putExtra("roleId", AppHelper.decrypt(user.getString("RoleId", "")));
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first run is one interval from now, not immediately; inexact repeating lets the
        // system batch both alarms, so runs can drift from exact 15-minute marks.
        long every = AlarmManager.INTERVAL_FIFTEEN_MINUTES, first = System.currentTimeMillis() + every;
        // Both PendingIntents use request code 0 but target different receivers, so they stay
        // distinct. FLAG_UPDATE_CURRENT makes a repeat of onCreate refresh the extras of the
        // existing notification intent rather than keep stale ones. Setting an alarm with an equal
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, first, every,
                PendingIntent.getBroadcast(this, 0, pending, PendingIntent.FLAG_UPDATE_CURRENT));
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, first, every,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
        // Screen on/off broadcasts are delivered only to receivers registered at run time, so this
        // receiver has to be registered in code.
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenState, screen);
        startService(new Intent(this, OnClearFromRecentService.class));
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate; leaving the receiver registered would leak this
        // activity through it.
        unregisterReceiver(screenState);
        super.onDestroy();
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
                // as the log-in leaves them for it: the saved office and role, still encrypted
                SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);
                AppHelper.officeCode = prefs.getString("OfficeCode", "");
                AppHelper.roleId = prefs.getString("RoleId", "");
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
            case R.id.menu_apk_update:
                open(Apk_Update.class);
                return true;
            case R.id.menu_failure_search:
                showFragment(new LoginSearchFragment());
                return true;
            case R.id.menu_enhancement_search:
                showFragment(new EnhanceSearchFragment());
                return true;
            case R.id.menu_work_orders:
                showFragment(new WorkOrderViewFragment());
                return true;
            case R.id.menu_inward:
                open(InwardViewActivity.class);
                return true;
            case R.id.menu_approval_inbox:
                open(Approval_Inbox.class);
                return true;
            case R.id.menu_search_inbox:
                open(SearchByInbox.class);
                return true;
            // Items not listed fall through to the default handling, which returns false unless it
            // handles them.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the frame's fragment without adding it to the back stack, so Back leaves HomePage
     * instead of returning to the previous fragment.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    /**
     * Starts the given screen on top of this one, and HomePage stays in the task beneath it.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
