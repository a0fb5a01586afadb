/*
 * Opens About us from the home page menu and waits until the contacts are cached in the local
 * database. It then opens the screen of each of the three levels in turn and checks the one
 * contact that screen lists, and that the list still counts correctly when a contact is added
 * while it is dragged.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.widget.ListView;

import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.LevelOneContactUs;
import com.torsarel.dtlms.activity.LevelThreeContact;
import com.torsarel.dtlms.activity.LevelTwoContact;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 About us: the contacts of each level, fetched, cached and listed by level. */
public class ContactsTest extends AppTest {

    @Test
    public void aboutUsListsEachLevelsContacts() {
        HomePage home = home("101", "1101", "1");
        shadowOf(home).clickMenuItem(R.id.menu_about_us);
        ShadowLooper.idleMainLooper();
        // The frame shows the three level titles followed by 1.0, joined by texts with a '|' after
        // each text.
        assertTrue(texts(home.findViewById(R.id.frame)).contains("First Level|Second Level|Third Level|1.0|"));
        DtlmsDatabaseHelper cache = new DtlmsDatabaseHelper(home);
        // The cache is filled after the fragment shows, so the test waits until the third level
        // holds its one record.
        waitFor(() -> cache.loadLevel3Records().size() == 1);

        assertEquals("Suresh Gowda|North Circle|Hebbal Division|9845001001|ee.north@example.com|",
                level(home, R.id.rlLoadFirstLevel, LevelOneContactUs.class, R.id.mListViewFirstLevel));
        assertEquals("Lakshmi Prasad|North Circle|9845001002|se.north@example.com|",
                level(home, R.id.rlLoadSecodLevel, LevelTwoContact.class, R.id.mListViewSecondLevel));
        assertEquals("Anil Hegde|Corporate Office|9845001003|helpdesk@example.com|",
                level(home, R.id.rlLoadThirdLevel, LevelThreeContact.class, R.id.mListViewthirdLevel));
    }

    /**
     * Clicks the level's row, takes the screen it started, and returns the list's texts read
     * before a contact is added; the count of 2 afterwards is the fetched contact plus the one
     * added during the drag.
     */
    private static String level(HomePage home, int row, Class<? extends Activity> screen, int list) {
        home.findViewById(row).performClick();
        ListView contacts = follow(home, screen).findViewById(list);
        // The list is filled on the main looper, so the looper is idled before its texts are read.
        ShadowLooper.idleMainLooper();
        String shown = texts(contacts);
        addWhileDragging(contacts); // a contact added as the user drags the list
        assertEquals(2, contacts.getCount());
        return shown;
    }
}
