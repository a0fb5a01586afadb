/*
 * When its broadcast arrives, checks for a network and whether this app's package owns the top
 * activity; if online and not in front, it posts the office code and role id from the intent
 * extras to the GetPendingWorkflow service. A reply with a totalPendingCount other than "0"
 * becomes a notification showing the server's Message, which opens FlashScreen when tapped.
 * Parsing and network failures end quietly with no notification.
 */
package com.torsarel.dtlms.sqlite;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.FlashScreen;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmNotification extends BroadcastReceiver{

    /**
     * A fixed id, so each new pending-work notification replaces the one before rather than
     * stacking.
     */
    int notificationId=96;
    NotificationManager notificationManager;
    Notification notification;
    String packageName;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if(!AppHelper.isNetworkAvailable(context)){
            return;
        }

        // The intent must carry extras: getExtras() returns null without them, and this line would
        // then throw out of onReceive.
        String officeCode=intent.getExtras().getString("officeCode");
        String roleId=intent.getExtras().getString("roleId");

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Takes the top activity of the most recent task; if this lookup throws, the catch
            // ignores it and the request is still sent.
            ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
            packageName=topActivity.getPackageName();

            // Compared against the literal package name, so the poll is skipped while the app
            // itself is on screen.
            if(packageName.trim().equals("com.torsarel.dtlms"))
                return;
        }catch (Exception e){

        }

        String url = (AppHelper.serviceUrl+"GetPendingWorkflow/").replaceAll(" ","%20");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sOfficeCode", officeCode);
        params.put("sRoleId", roleId);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String message=response.getString("Message");

                    String totalCount=response.getString("totalPendingCount");

                    // A string comparison after trimming: "0" means nothing is pending and shows
                    // nothing, while any other value, e.g. "3", goes on to notify.
                    if(totalCount.trim().equals("0"))
                        return;

                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Intent notificationIntent = new Intent(context,FlashScreen.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used once.
                    PendingIntent contentIntent=PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_ONE_SHOT);

                    notification = new Notification.Builder(context)
                            .setContentTitle("DTLMS")
                            .setContentText(message)
                            .setSmallIcon(R.drawable.dash_app_logo)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setSound(sound)
                            .build();
                    // Hide the notification after its selected
                    notification.flags = Notification.FLAG_AUTO_CANCEL;

                    notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, notification);

                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped, with no notification.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);


    }
}
