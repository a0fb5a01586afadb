package com.torsarel.dtlms.sqlite;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Clears the stored login id and office code when the task is swiped away or the service is
 * destroyed.
 */
public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // the app's task was removed: clear the stored login data
        SharedPreferences.Editor editor = getSharedPreferences("mydata",MODE_PRIVATE).edit();
        editor.remove("id");
        editor.remove("OfficeCode");
        // Uses commit, so the removal is written synchronously before the service stops.
        editor.commit();
        this.stopSelf();
        super.onTaskRemoved(rootIntent);


    }

    @Override
    public void onDestroy() {
        SharedPreferences.Editor editor = getSharedPreferences("mydata",MODE_PRIVATE).edit();
        editor.remove("id");
        editor.remove("OfficeCode");
        editor.commit();
        this.stopSelf();
        super.onDestroy();

    }
}
