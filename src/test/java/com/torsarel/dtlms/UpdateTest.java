package com.torsarel.dtlms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torsarel.dtlms.activity.Activity_volley_error;
import com.torsarel.dtlms.activity.Apk_Update;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.torsarel.dtlms.AccountsTest.alert;
import static com.torsarel.dtlms.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8 update check and FTP download, J9 the update screen, J10 the network-error picture. */
public class UpdateTest extends AppTest {

    @Test
    public void newerApkIsDownloadedOverFtpAndHandedToTheInstaller() throws Exception {
        release("1.1", "DTLMS.apk");
        Files.write(new File(stub.ftpFolder, "DTLMS_EXT_APK/ENHANCEMENTDOCS/DTLMS.apk").toPath(),
                "DTLMS 1.1".getBytes(StandardCharsets.UTF_8));
        Activity screen = launch();
        update();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent installer = shadowOf(screen).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "DTLMS/DTLMS.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertEquals("DTLMS 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upToDateShowsNothingAndAMissingApkIsReported() throws Exception {
        AppHelper.pendingPath = "";
        launch();
        waitFor(() -> AppHelper.pendingPath.equals("1"));
        assertNull(alert());
        release("1.2", "DTLMS_1.2.apk");
        Activity screen = launch();
        update();
        waitFor(() -> "File not found in our Servers!!".equals(alert()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void updateScreenShowsBothVersionsAndOpensTheStore() throws Exception {
        release("1.1", "DTLMS.apk");
        HomePage home = home("101", "1101", "1");
        shadowOf(home).clickMenuItem(R.id.menu_apk_update);
        Apk_Update screen = follow(home, Apk_Update.class);
        waitFor(() -> text(screen, R.id.txtnewVersion).equals("1.1"));
        assertEquals("1.0", text(screen, R.id.txtCurrentVersion));
        screen.findViewById(R.id.btnDownload).performClick();
        assertEquals("market://details?id=com.torsarel.dtlms", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void volleyErrorsShowTheirPictureAwayFromTheHomePage() {
        HomePage home = home("101", "1101", "1");
        AppHelper.showVolleyError(new TimeoutError(), home);
        assertNull(shadowOf(home).peekNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.menu_apk_update);
        Activity screen = follow(home, Apk_Update.class);
        VolleyError[] errors = {new NoConnectionError(), new TimeoutError(), new ServerError()};
        int[] pictures = {R.drawable.err_networkerror, R.drawable.err_timedout, R.drawable.err_servererror};
        for (int i = 0; i < errors.length; i++) {
            AppHelper.showVolleyError(errors[i], screen);
            Activity shown = follow(screen, Activity_volley_error.class);
            ImageView picture = shown.findViewById(R.id.err_image);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    private void release(String version, String file) throws Exception {
        stub.records.getJSONArray("apks").put(new JSONObject().put("version", version).put("file", file).put("mandatory", ""));
    }

    /** Waits for the log-in screen's "New Update Available" dialog and taps UPDATE. */
    private static void update() {
        waitFor(() -> "New Update Available".equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
