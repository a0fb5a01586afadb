/*
 * Turns each incoming Firebase message that carries a notification payload into a local
 * notification with the same title and body, which opens FlashScreen when tapped.
 */
package com.torsarel.dtlms.sqlite;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.FlashScreen;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    /**
     * Builds and posts the notification under id 0, so a newer message replaces an older one still
     * showing; the big-text style sets only the expanded title.
     */
    private void showNotification(String title,String body)
    {
        Intent intent = new Intent(this,FlashScreen.class);
        // CLEAR_TOP brings an existing FlashScreen to the top, closing activities above it,
        // instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent works for one launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.dtlms_app_logo);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        builder.setStyle(bigTextStyle);

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

            // Only notification payloads are shown; a data-only message has a null
            // getNotification() and shows nothing.
            if (remoteMessage.getNotification() != null)
                showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());

    }
}
