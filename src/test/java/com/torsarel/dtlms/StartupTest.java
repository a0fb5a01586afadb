/*
 * Startup checks drive the app through the shared AppTest helpers. A fresh install opens the
 * log-in and registration tabs. A phone whose build tags read test-keys gets its splash closed
 * with nothing started, and a saved user reaches the home page with its frame and master-data sync
 * menu item.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;

import com.torsarel.dtlms.activity.FlashScreen;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.Login_RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 splash routing, J2 the home page. */
public class StartupTest extends AppTest {

    @Test
    public void newUserLandsOnLogInAndRegisterTabs() {
        Activity screen = launch();
        assertTrue(screen instanceof Login_RegisterActivity);
        String shown = texts(screen.findViewById(R.id.tabs));
        assertTrue(shown, shown.contains("Log In|Register|"));
        assertNotNull(screen.findViewById(R.id.btnLogin));
    }

    @Test
    public void rootedPhoneClosesTheSplashAndOpensNothing() {
        // A user is saved first, so stopping on the splash comes from the build tags and not from
        // a missing log-in.
        saveUser("101", "1101", "3");
        ShadowBuild.setTags("test-keys");
        FlashScreen splash = Robolectric.buildActivity(FlashScreen.class).setup().get();
        // Runs the splash's main-looper work posted up to 3.3 seconds of fake time ahead; without
        // it no delayed step would run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void savedUserLandsOnHomePageWithItsFrameAndMenu() {
        HomePage home = home("101", "1101", "3");
        assertNotNull(home.findViewById(R.id.frame));
        // A fake menu lets onCreateOptionsMenu inflate its items without an action bar.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_sync_master_data));
    }
}
