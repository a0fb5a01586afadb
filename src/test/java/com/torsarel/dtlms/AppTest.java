package com.torsarel.dtlms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.dtlms.activity.FlashScreen;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.stub.DtlmsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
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
        AppHelper.serviceUrl = stub.serviceUrl();
        AppHelper.ftpHost = "127.0.0.1";
        AppHelper.ftpPort = stub.ftpPort();
        AppHelper.ftpUser = DtlmsStub.FTP_USER;
        AppHelper.ftpPassword = DtlmsStub.FTP_PASSWORD;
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
        long end = System.currentTimeMillis() + 10000;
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
