package com.torsarel.dtlms;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.Inward_View.DTRDetailsActivity;
import com.torsarel.dtlms.activity.Inward_View.InwardViewActivity;
import com.torsarel.dtlms.sqlite.DbAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 store inward, J34 record a received DTR, J35 photo preview (on a tall phone, that shows
 *  an allotment's lines together). */
@Config(qualifiers = "w411dp-h1280dp")
public class InwardTest extends AppTest {

    /** The store keeper's inward screen from the home page's menu, on a dispatch and allotment. */
    private InwardViewActivity inward(String dispatch, String allotment) {
        HomePage home = home("103", "11", "2");
        shadowOf(home).clickMenuItem(R.id.menu_inward);
        InwardViewActivity inward = follow(home, InwardViewActivity.class);
        AutoCompleteTextView dispatchNo = inward.findViewById(R.id.etDispatch_No);
        waitFor(() -> dispatchNo.getAdapter().getCount() > 0);
        assertEquals("DI1101", dispatchNo.getAdapter().getItem(0));
        assertEquals(1, dispatchNo.getAdapter().getCount());
        dispatchNo.setText(dispatch);
        inward.findViewById(R.id.btnLoad).performClick();
        AutoCompleteTextView allotmentNo = inward.findViewById(R.id.etAllotment_No);
        waitFor(() -> allotmentNo.getAdapter() != null && allotmentNo.getAdapter().getCount() > 0);
        assertEquals(2, allotmentNo.getAdapter().getCount());
        allotmentNo.setText(allotment);
        inward.findViewById(R.id.btnSearch).performClick();
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        waitFor(() -> lines.getChildCount() > 0);
        return inward;
    }

    private static String table(String sql) {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        String value = db.queryFirst(sql);
        db.close();
        return value;
    }

    @Test
    public void storeKeeperListsAnAllotmentsLinesAndAddsToOne() {
        InwardViewActivity inward = inward("DI1101", "ALT11001");
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        String shown = texts(inward.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("3|02/01/2024|KIRLOSKAR ELECTRIC CO|"));
        assertTrue(shown, shown.contains("Item Sl No.1|ALT11001|DI1101|100|KIRLOSKAR|HEBBAL DIVISION|2|2|3 STAR|Add|"));
        assertTrue(shown, shown.contains("Item Sl No.2|ALT11001|DI1101|250|ABB|YELAHANKA DIVISION|1|0|4 STAR|Add|"));
        assertEquals("2", table("SELECT COUNT(*) FROM TBLALLOTEMENTDETAILS WHERE ALLOTMENT_NUM='ALT11001'"));

        lines.getChildAt(1).findViewById(R.id.AddButton).performClick();
        assertEquals("No Pending quantity for this Allotment number", ShadowToast.getTextOfLatestToast());
        lines.getChildAt(0).findViewById(R.id.AddButton).performClick();
        DTRDetailsActivity dtr = follow(inward, DTRDetailsActivity.class);
        assertEquals("ALT11001", ((TextView) dtr.findViewById(R.id.Altmnt_Number)).getText().toString());
        assertEquals("KIRLOSKAR", ((TextView) dtr.findViewById(R.id.txtDtr_Make)).getText().toString());
        assertTrue(!dtr.findViewById(R.id.txtCapacity).isEnabled());
    }
}
