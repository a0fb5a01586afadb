/*
 * Update and error-screen checks run against the stubbed service and FTP folder. A release record
 * added to the stub makes the log-in screen offer an update. Its download either stops on a
 * missing file or ends in an installer intent for the downloaded copy. The update screen compares
 * installed and newest versions and links to the store. A failing or unreachable service becomes a
 * server or network error picture on the failure-abstract path, while the home page shows a
 * snackbar instead.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.torsarel.dtlms.activity.Activity_volley_error;
import com.torsarel.dtlms.activity.Apk_Update;
import com.torsarel.dtlms.activity.DashFailureAbstract;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8 update check and FTP download, J9 the update screen, J10 the network-error picture. */
public class UpdateTest extends AppTest {

    @Test
    public void newerApkIsDownloadedOverFtpAndHandedToTheInstallerOnceTheServerHoldsIt() throws Exception {
        // Cleared first so that the wait below sees the status set by this launch's update check,
        // not one left by an earlier test.
        AppHelper.responseStatus = "";
        launch(); // up to date: nothing shows
        waitFor(() -> AppHelper.responseStatus.equals("1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        release("1.1", "DTLMS.apk");
        File served = new File(stub.ftpFolder, "DTLMS_EXT_APK/ENHANCEMENTDOCS/DTLMS.apk");
        // Files.delete throws when the file is absent, so this step relies on the stub serving a
        // copy once the release is recorded; removing it makes the download fail.
        Files.delete(served.toPath()); // not on the FTP server yet
        Activity missing = launch();
        update();
        assertEquals("File not found in our Servers!!", alert());
        // peek leaves the queue untouched and finds no started activity, so no installer was
        // opened for the failed download.
        assertNull(shadowOf(missing).peekNextStartedActivity());

        Files.write(served.toPath(), "DTLMS 1.1".getBytes(StandardCharsets.UTF_8));
        Activity screen = launch();
        update();
        // The download finishes later than the tap, so the test polls until the screen has started
        // an activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent installer = shadowOf(screen).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "DTLMS/DTLMS.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        // The saved copy holds exactly the bytes written to the served file above.
        assertEquals("DTLMS 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateScreenShowsBothVersionsAndOpensTheStore() throws Exception {
        release("1.1", "DTLMS.apk");
        HomePage home = home("101", "1101", "1");
        shadowOf(home).clickMenuItem(R.id.menu_apk_update);
        Apk_Update screen = follow(home, Apk_Update.class);
        // 1.1 comes from the release record; 1.0 is what the screen reports as the running
        // version.
        waitFor(() -> text(screen, R.id.txtnewVersion).equals("1.1"));
        assertEquals("1.0", text(screen, R.id.txtCurrentVersion));
        screen.findViewById(R.id.btnDownload).performClick();
        assertEquals("market://details?id=com.torsarel.dtlms", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedRequestsShowTheirPictureAwayFromTheHomePageWhichShowsASnackbar() throws Exception {
        stub.on("LoadDTCFailureAbstract", request -> {
            throw new IllegalStateException("the database is down");
        });
        HomePage home = home("102", "110", "3");
        assertEquals(R.drawable.err_servererror, picture(home));
        // Nothing listens on a free port, so later requests fail to connect, which the abstract
        // shows as a network error rather than a server error.
        AppHelper.serviceUrl = "http://127.0.0.1:" + freePort() + "/SvcDTLMS.svc/"; // the service is gone
        assertEquals(R.drawable.err_networkerror, picture(home));

        HomePage again = home("102", "110", "3");
        // With the service gone, the home page reports the problem in place and opens no error
        // screen.
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("No Network Connection!"));
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    /** The picture of the error screen that the failure abstract, opened from the home page's menu, opens. */
    private static int picture(HomePage home) {
        shadowOf(home).clickMenuItem(R.id.menu_dtc_failure_abstract);
        DashFailureAbstract screen = follow(home, DashFailureAbstract.class);
        // The abstract starts the error screen once its request fails, so the test waits for that
        // start before following it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ImageView picture = follow(screen, Activity_volley_error.class).findViewById(R.id.err_image);
        // Drawables are compared by the resource id they were created from.
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    private void release(String version, String file) throws Exception {
        // Each call appends one apk record, with the mandatory flag left empty.
        stub.records.getJSONArray("apks").put(new JSONObject().put("version", version).put("file", file).put("mandatory", ""));
    }

    /** Waits for the log-in screen's "New Update Available" dialog and taps UPDATE. */
    private static void update() {
        waitFor(() -> "New Update Available".equals(alert()));
        // The positive button is the dialog's UPDATE choice, the one that starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
