/*
 * Drives what runs after login without any user action: the two repeating alarms, the screen-on
 * receiver, the task-removal service and the push-message service. Each test builds a home page
 * through the shared base class, finds what that page scheduled or started, triggers it by hand,
 * and then reads the stub server's records, the notification manager or the "mydata" preferences.
 * The alarm helper finds a scheduled alarm by the class its intent targets and checks that it
 * repeats every fifteen minutes. The answered helper fires that alarm and blocks until the request
 * queue reports the matching request finished, so no assertion runs before the reply is handled.
 */
package com.torsarel.dtlms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.torsarel.dtlms.activity.FlashScreen;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.Login_RegisterActivity;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.sqlite.AccessRight;
import com.torsarel.dtlms.sqlite.AlarmNotification;
import com.torsarel.dtlms.sqlite.AlarmReceiver;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;
import com.torsarel.dtlms.sqlite.MyFirebaseMessagingService;
import com.torsarel.dtlms.sqlite.OnClearFromRecentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37-J41: what runs in the background once the user is logged in. */
public class BackgroundTest extends AppTest {

    /**
     * Both fields come from the Robolectric application, so they see the same notifications and
     * preferences that the activities and services under test write to.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pendingWorkflowIsNotifiedOnlyWhenSomethingWaits() throws Exception {
        // The first check runs before any pending item is added, and the assertion requires that
        // it posts no notification at all.
        HomePage home = home("102", "110", "3");
        PendingIntent check = alarm(AlarmNotification.class);
        answered(check, "GetPendingWorkflow");
        assertEquals(0, shadowOf(notes).size());

        // One PENDING item of office 1101 with creator level 1 is added to the stub's records, so
        // the second check finds exactly one and puts that count into the notification text.
        stub.records.getJSONArray("workflow").put(new JSONObject()
                .put("status", "PENDING").put("officeCode", "1101").put("creatorLevel", "1"));
        answered(check, "GetPendingWorkflow");
        assertEquals("1 item(s) are pending for your approval",
                shadowOf(notes).getNotification(96).extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent stands for tapping the notification, after which the home
        // page is expected to have started FlashScreen.
        shadowOf(notes).getNotification(96).contentIntent.send();
        follow(home, FlashScreen.class);
    }

    @Test
    public void accessRightsAreRefreshedForTheSavedRole() throws Exception {
        // The rights table is filled when the home page starts, so the test waits for it before
        // adding its own mapping.
        home("103", "11", "2");
        DtlmsDatabaseHelper rights = new DtlmsDatabaseHelper(app);
        waitFor(rights::hasMappings);
        // Mapping 9 of RoleID 1 is not among what the refresh returns, so it must be gone
        // afterwards and the total must be exactly 15; that shows the refresh replaces the table
        // rather than adding to it.
        rights.saveUserMapping(new AccessRight("9", "1", "RoleID"));
        answered(alarm(AlarmReceiver.class), "CheckAccessRights_POST");
        assertFalse(rights.hasMapping("9", "1"));
        assertTrue(rights.hasMapping("29", "2") && rights.hasMapping("46", "3"));
        assertEquals(15, rights.loadUserMappings().size());
    }

    @Test
    public void screenComingOnLockedLogsOut() {
        HomePage home = home("101", "1101", "1");
        // This first screen-on arrives while the keyguard is not in restricted input mode, so the
        // session keys must survive it.
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is delivered on the main looper, which must be idled before the
        // preferences are read.
        ShadowLooper.idleMainLooper();
        assertTrue(user().contains("id"));

        // With the keyguard in restricted input mode the next screen-on must clear both id and
        // OfficeCode and send the user to the login screen.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setinRestrictedInputMode(true);
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(user().contains("id"));
        assertFalse(user().contains("OfficeCode"));
        follow(home, Login_RegisterActivity.class);
    }

    @Test
    public void removingTheTaskLogsOut() {
        HomePage home = home("101", "1101", "1");
        // Opening the home page starts OnClearFromRecentService, and the service is built from
        // that exact intent so it starts as the app started it.
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(user().contains("id"));
        // Calling onTaskRemoved directly plays the user swiping the app away from recents; the
        // same two session keys must then be gone.
        service.onTaskRemoved(new Intent(home, HomePage.class));
        assertFalse(user().contains("id"));
        assertFalse(user().contains("OfficeCode"));
    }

    @Test
    public void pushMessageIsShownAsNotification() throws Exception {
        // An intent that carries only sFailureId, with no title or body, must not raise a
        // notification.
        Intent data = new Intent(app, MyFirebaseMessagingService.class).putExtra("sFailureId", "1101001");
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notes).size());

        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", "DTLMS").putExtra("body", "Failure 1101001 approved");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The title and body extras become the notification's title and text, and the notification
        // is looked up under id 0.
        Notification shown = shadowOf(notes).getNotification(0);
        assertEquals("DTLMS", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Failure 1101001 approved", shown.extras.getString(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        // The started activity is read from the application's shadow, because the service has no
        // activity of its own to start it from.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlashScreen.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The preferences file that holds the session; the tests tell logged in from logged out by
     * whether its id and OfficeCode keys are present.
     */
    private SharedPreferences user() {
        return app.getSharedPreferences("mydata", Context.MODE_PRIVATE);
    }

    /** The repeating alarm scheduled for a receiver. */
    private PendingIntent alarm(Class<?> receiver) {
        // Looks at every alarm AlarmManager holds and matches on the class of the component its
        // PendingIntent targets. A match must repeat every fifteen minutes, and finding no match
        // fails the test with the receiver's name.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
                return alarm.operation;
            }
        }
        throw new AssertionError(receiver.getName() + " is not scheduled");
    }

    /** Fires the alarm and waits until the service has answered the request it sent. */
    static void answered(PendingIntent alarm, String endpoint) throws Exception {
        // Counts finished requests whose URL contains the endpoint. The listener is added before
        // the alarm is sent so a fast reply cannot finish unseen, and removed afterwards so later
        // calls are not counted against it.
        AtomicInteger done = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> finished = request -> {
            if (request.getUrl().contains(endpoint)) {
                done.incrementAndGet();
            }
        };
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(finished);
        alarm.send();
        waitFor(() -> done.get() > 0);
        AppController.getInstance().getRequestQueue().removeRequestFinishedListener(finished);
    }
}
