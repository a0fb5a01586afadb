package com.torsarel.dtlms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.dtlms.activity.FlashScreen;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.Approval_Inbox;
import com.torsarel.dtlms.fragment.Detail_App_Inbox_RecyclerView;
import com.torsarel.dtlms.stub.DtlmsStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a phone's build values against a fresh stand-in of the DTLMS service and
 * its FTP server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected DtlmsStub stub;

    @Before
    public void startPhoneAndService() throws Exception {
        phone();
        // the permissions the log-in screen asks for, granted, and the phone's device id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "8af2c1d93e5b7f60");
        stub = DtlmsStub.start();
    }

    @After
    public void stopService() {
        stub.stop();
    }

    /** A phone's build values, so that the root and emulator checks let the app run. */
    public static void phone() {
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setProduct("oriole");
    }

    /** Runs the main looper until the condition holds, as replies arrive from the service. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user the log-in screen saves, encrypted, in prefs "mydata". */
    public static void saveUser(String id, String officeCode, String roleId) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mydata", Context.MODE_PRIVATE).edit();
        prefs.putString("id", AppHelper.encrypt(id));
        prefs.putString("OfficeCode", AppHelper.encrypt(officeCode));
        prefs.putString("RoleId", AppHelper.encrypt(roleId));
        prefs.putString("Role", AppHelper.encrypt("Section Officer"));
        prefs.putString("FullName", AppHelper.encrypt("Test User"));
        prefs.putString("OfficeName", AppHelper.encrypt("Test Office"));
        prefs.commit();
    }

    /** Launches the app as the phone does and follows the splash to the screen it opens. */
    public static Activity launch() {
        FlashScreen splash = Robolectric.buildActivity(FlashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        return follow(splash, null);
    }

    /** The home page that a saved user of this office and role reaches from the app's start. */
    public static HomePage home(String id, String officeCode, String roleId) {
        saveUser(id, officeCode, roleId);
        return (HomePage) launch();
    }

    /** Builds the screen that the given one started last; expected is checked when given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        try {
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The inbox list of a form, reached as a user does: the home page's menu Approval Inbox, then the
     *  form's row in its summary; once it shows its pending items. */
    public static Detail_App_Inbox_RecyclerView inbox(HomePage home, int form) {
        shadowOf(home).clickMenuItem(R.id.menu_approval_inbox);
        Approval_Inbox summary = follow(home, Approval_Inbox.class);
        summary.findViewById(form).performClick();
        Detail_App_Inbox_RecyclerView inbox = follow(summary, Detail_App_Inbox_RecyclerView.class);
        RecyclerView rows = inbox.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        return inbox;
    }

    /** The detail screen that the button of an inbox row opens, reached as a user does: in the form's
     *  inbox list (its approved items for the button View), the row that shows the text, and its
     *  button, which shows. */
    public static <T extends Activity> T inbox(HomePage home, int form, String row, int button, Class<T> screen) {
        Detail_App_Inbox_RecyclerView inbox = inbox(home, form);
        RecyclerView rows = inbox.findViewById(R.id.recyclerView);
        if (button == R.id.llView) {
            RecyclerView.Adapter<?> pending = rows.getAdapter();
            inbox.findViewById(R.id.approved).performClick();
            waitFor(() -> rows.getAdapter() != pending);
        }
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View shown = row(rows, i);
            if (texts(shown).contains(row)) {
                assertEquals(View.VISIBLE, shown.findViewById(button).getVisibility());
                shown.findViewById(button).performClick();
                return follow(inbox, screen);
            }
        }
        throw new AssertionError("no inbox row shows " + row);
    }

    /** The row of a RecyclerView, bound as the list binds it. */
    public static View row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Adds the list's first item again, as a record arriving while the user drags the list. */
    @SuppressWarnings("unchecked")
    public static void addWhileDragging(ListView list) {
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) list.getAdapter();
        adapter.add(adapter.getItem(0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
    }

    /** The fragment that the home page shows in its frame. */
    public static Fragment frame(HomePage home) {
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Types texts into the screen's fields (id, text, id, text...), a drop-down's without filtering its list. */
    public static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            TextView field = screen.findViewById((Integer) idsAndTexts[i]);
            if (field instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) field).setText((String) idsAndTexts[i + 1], false);
            } else {
                field.setText((String) idsAndTexts[i + 1]);
            }
        }
    }

    /** The trimmed text of a TextView. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** The message of the alert that shows (a progress dialog or date picker being none), once it
     *  shows, which the user then closes. */
    public static String alert() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && !(dialog instanceof DatePickerDialog);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A file of the phone (under target/) that holds the text. */
    public static File file(String name, String text) throws IOException {
        File file = File.createTempFile(name, ".pdf", Files.createDirectories(Paths.get("target")).toFile());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the screen's button and answers the picker it opens with the file; the picker's intent. */
    public static Intent pick(Activity screen, int button, File file) {
        screen.findViewById(button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    /** A loopback port that nothing listens on: one just freed. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Sends a request to the service stand-in, as another user would from another phone; its reply. */
    public static JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHelper.serviceUrl + name + "/").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
        try (Scanner reply = new Scanner(http.getInputStream(), "UTF-8")) {
            return new JSONObject(reply.useDelimiter("\\A").next());
        }
    }

    /** The texts of the visible TextViews under a view, in layout order, joined by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
