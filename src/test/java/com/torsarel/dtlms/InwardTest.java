/*
 * Tests the store keeper's inward flow: picking a dispatch and an allotment, adding a received DTR
 * to one allotment line with two photos, and previewing a photo. inward walks the home menu to the
 * allotment's line list, with an optional master-data sync first. dtr registers MediaStoreStandIn
 * under the "media" authority and opens the form for the first line. fill, photo and save then
 * drive that form. Results are checked in toasts, alerts, the local tables read by table, and the
 * files under stub.ftpFolder.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.viewimage;
import com.torsarel.dtlms.activity.Inward_View.DTRDetailsActivity;
import com.torsarel.dtlms.activity.Inward_View.InwardViewActivity;
import com.torsarel.dtlms.sqlite.DbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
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

    /** The store keeper's inward screen from the home page's menu, on dispatch DI1101 and allotment
     *  ALT11001; synced: after the master data (the oil types the DTR form offers). */
    private InwardViewActivity inward(boolean synced) {
        // Role "2" is the store keeper that has the inward menu.
        HomePage home = home("103", "11", "2");
        if (synced) {
            shadowOf(home).clickMenuItem(R.id.menu_sync_master_data);
            // The sync toast is awaited before the inward menu is opened, so master data is stored
            // first.
            waitFor(() -> "Master Data Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        }
        shadowOf(home).clickMenuItem(R.id.menu_inward);
        InwardViewActivity inward = follow(home, InwardViewActivity.class);
        AutoCompleteTextView dispatchNo = inward.findViewById(R.id.etDispatch_No);
        waitFor(() -> dispatchNo.getAdapter().getCount() > 0);
        // Exactly one dispatch, DI1101, is offered.
        assertEquals("DI1101", dispatchNo.getAdapter().getItem(0));
        assertEquals(1, dispatchNo.getAdapter().getCount());
        dispatchNo.setText("DI1101");
        // Load fills the allotment suggestions for the dispatch: two of them.
        inward.findViewById(R.id.btnLoad).performClick();
        AutoCompleteTextView allotmentNo = inward.findViewById(R.id.etAllotment_No);
        waitFor(() -> allotmentNo.getAdapter() != null && allotmentNo.getAdapter().getCount() > 0);
        assertEquals(2, allotmentNo.getAdapter().getCount());
        allotmentNo.setText("ALT11001");
        inward.findViewById(R.id.btnSearch).performClick();
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        // Returns only once the allotment's lines are laid out.
        waitFor(() -> lines.getChildCount() > 0);
        return inward;
    }

    private static String table(String sql) {
        // Each call opens its own DbAdapter on the application, reads the first value of the query
        // and closes it.
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        String value = db.queryFirst(sql);
        db.close();
        return value;
    }

    /** The phone's media store, as far as a camera's file is handed to it: its content uri. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The answer is a content uri with authority "media" and the given path, under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(path).build());
            return out;
        }

        /**
         * The remaining operations return empty results; only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The form for the allotment's first line. */
    private DTRDetailsActivity dtr() {
        // Registered before the form opens, so the form's calls to the "media" authority reach
        // call above.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        InwardViewActivity inward = inward(true);
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        // The first line still has pending quantity; the second has none.
        lines.getChildAt(0).findViewById(R.id.AddButton).performClick();
        return follow(inward, DTRDetailsActivity.class);
    }

    private static void fill(DTRDetailsActivity dtr, String code, String oilCapacity, String weight) {
        ((TextView) dtr.findViewById(R.id.txtDtr_code)).setText(code);
        ((TextView) dtr.findViewById(R.id.txtDtr_Srl_No)).setText("KE24-" + code);
        ((TextView) dtr.findViewById(R.id.txtManufacturing_date)).setText("10/12/2023");
        ((TextView) dtr.findViewById(R.id.txtDtr_Life_Span)).setText("25");
        ((TextView) dtr.findViewById(R.id.txtWarranty)).setText("5");
        ((TextView) dtr.findViewById(R.id.txtOil_Capacity)).setText(oilCapacity);
        ((TextView) dtr.findViewById(R.id.txtDtr_Weight)).setText(weight);
    }

    /** Answers the camera that the button opens with a picture at the place it asks for. */
    private static void photo(DTRDetailsActivity dtr, int button) throws Exception {
        dtr.findViewById(button).performClick();
        Intent camera = shadowOf(dtr).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the path the form put in EXTRA_OUTPUT.
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The folder is created first, since FileOutputStream fails if it is missing.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 bitmap saved as JPEG at quality 90.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data, so the form can find the picture only at the output path it
        // chose.
        shadowOf(dtr).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static String save(DTRDetailsActivity dtr) {
        // The newest toast is read straight after the click, so only checks that answer before any
        // request are seen.
        dtr.findViewById(R.id.btnSave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void storeKeeperListsAnAllotmentsLinesAndAddsToOne() {
        InwardViewActivity inward = inward(false);
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        String shown = texts(inward.findViewById(android.R.id.content));
        // The header row: 3, the date and the supplier.
        assertTrue(shown, shown.contains("3|02/01/2024|KIRLOSKAR ELECTRIC CO|"));
        assertTrue(shown, shown.contains("Item Sl No.1|ALT11001|DI1101|100|KIRLOSKAR|HEBBAL DIVISION|2|2|3 STAR|Add|"));
        assertTrue(shown, shown.contains("Item Sl No.2|ALT11001|DI1101|250|ABB|YELAHANKA DIVISION|1|0|4 STAR|Add|"));
        // Both lines are also stored in the local allotment table.
        assertEquals("2", table("SELECT COUNT(*) FROM TBLALLOTEMENTDETAILS WHERE ALLOTMENT_NUM='ALT11001'"));
        // an allotment with no lines empties the list
        ((TextView) inward.findViewById(R.id.etAllotment_No)).setText("ALT99999");
        inward.findViewById(R.id.btnSearch).performClick();
        // An unknown allotment gives a toast and clears the list.
        waitFor(() -> "No data available".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> lines.getChildCount() == 0);
        ((TextView) inward.findViewById(R.id.etAllotment_No)).setText("ALT11001");
        inward.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> lines.getChildCount() == 2);

        lines.getChildAt(1).findViewById(R.id.AddButton).performClick();
        assertEquals("No Pending quantity for this Allotment number", ShadowToast.getTextOfLatestToast());
        lines.getChildAt(0).findViewById(R.id.AddButton).performClick();
        DTRDetailsActivity dtr = follow(inward, DTRDetailsActivity.class);
        assertEquals("ALT11001", ((TextView) dtr.findViewById(R.id.Altmnt_Number)).getText().toString());
        assertEquals("KIRLOSKAR", ((TextView) dtr.findViewById(R.id.txtDtr_Make)).getText().toString());
        // The capacity field is filled from the line and cannot be edited.
        assertTrue(!dtr.findViewById(R.id.txtCapacity).isEnabled());
    }

    @Test
    public void dtrFormChecksItsFieldsAndPhotosAndShowsTheServicesRefusal() throws Exception {
        DTRDetailsActivity dtr = dtr();
        assertEquals("Enter DTr Code", save(dtr));
        // ".5" fails the oil capacity check even though the code is filled.
        fill(dtr, "TC2301", ".5", "450");
        assertEquals("Enter Valid Oil Capacity", save(dtr));
        // "4..5" fails the weight check.
        fill(dtr, "TC2301", "120", "4..5");
        assertEquals("Enter Valid Weight of DTr", save(dtr));
        fill(dtr, "TC2301", "120", "450");
        assertEquals("Upload Name Plate Photo", save(dtr));
        photo(dtr, R.id.btnNameplateUpload);
        assertEquals("Upload SS Plate Photo", save(dtr));
        photo(dtr, R.id.ssPlateClick);
        // All fields and both photos pass; only the oil type is missing.
        assertEquals("Select Type of Oil", save(dtr));

        ((TextView) dtr.findViewById(R.id.autoTypeofOil)).setText("Mineral Oil");
        dtr.findViewById(R.id.btnSave).performClick();
        // The service refuses TC2301 as existing, shown in an alert.
        assertEquals("DTr Code TC2301 already exists", alert());
        // After the refusal no inward row is stored locally.
        assertEquals("0", table("SELECT COUNT(*) FROM TBLNEWDTRINWARD"));

        // a refusal retries the photos of the latest saved DTR, under its own code
        ContentValues row = new ContentValues();
        row.put("DTR_CODE", "TC2288");
        row.put("NAMEPLATE_PHOTO_PATH", file("nameplate", "n").getPath());
        File ssPlate = file("ssplate", "s");
        row.put("SS_PLATE_PHOTO_PATH", ssPlate.getPath());
        // Data synced (1) but photos not (0) is the state that makes the next Save upload this
        // row's photos.
        row.put("DATA_SYNED_FLAG", 1);
        row.put("PHOTO_SYNED_FLAG", 0);
        DbAdapter db = new DbAdapter(dtr).open();
        db.insert(row, "TBLNEWDTRINWARD");
        db.close();
        dtr.findViewById(R.id.btnSave).performClick();
        // The photo upload's result comes before the refusal in the same alert.
        assertEquals("Photo Synced Successful/DTr Code TC2301 already exists", alert());
        // The photo is stored under the stored row's code TC2288, not under the code on the form.
        assertTrue(new File(stub.ftpFolder, "DTLMS_LIVE/TcAllotment/TC2288/SSPlate/" + ssPlate.getName()).exists());
    }

    @Test
    public void tappingATakenPhotoPreviewsItFullScreen() throws Exception {
        DTRDetailsActivity dtr = dtr();
        dtr.findViewById(R.id.imgNamePlate).performClick();
        // With no photo taken, tapping the image only shows a toast.
        assertEquals("No image uploaded to preview!!", ShadowToast.getTextOfLatestToast());
        photo(dtr, R.id.btnNameplateUpload);
        dtr.findViewById(R.id.imgNamePlate).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The preview is built by hand from the started intent, since starting it does not create
        // it.
        viewimage preview = Robolectric.buildActivity(viewimage.class, next).setup().get();
        assertEquals("Testing", preview.getTitle().toString());
        ImageView image = preview.findViewById(R.id.imFinal);
        // the photo, rounded (the stub and error images are plain drawables)
        waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void receivedDtrIsSavedItsPhotosUploadedAndItsAllotmentReopened() throws Exception {
        DTRDetailsActivity dtr = dtr();
        fill(dtr, "TC4101", "120", "450");
        photo(dtr, R.id.btnNameplateUpload);
        photo(dtr, R.id.btnSSPlateUpload);
        ((TextView) dtr.findViewById(R.id.autoTypeofOil)).setText("Mineral Oil");
        dtr.findViewById(R.id.btnSave).performClick();
        // The alert joins the photo upload's result and the save's result.
        assertEquals("Photo Synced Successful/DTr Details Saved Successfully", alert());
        // Both flags are 1: data and photos synced for TC4101 on ALT11001.
        assertEquals("1|1", table("SELECT DATA_SYNED_FLAG || '|' || PHOTO_SYNED_FLAG FROM TBLNEWDTRINWARD"
                + " WHERE DTR_CODE='TC4101' AND ALLOTMENT_NUMBER='ALT11001'"));
        File uploaded = new File(stub.ftpFolder, "DTLMS_LIVE/TcAllotment/TC4101");
        // Each photo is uploaded into its own folder under the DTR code, named with its kind and
        // digits.
        assertTrue(new File(uploaded, "NamePlate").list()[0].matches("NamePlate\\d+\\.jpg"));
        assertTrue(new File(uploaded, "SSPlate").list()[0].matches("SSPlate\\d+\\.jpg"));

        // The alert's positive button closes the form and opens the inward screen again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(dtr::isFinishing);
        InwardViewActivity inward = follow(dtr, InwardViewActivity.class);
        RecyclerView lines = inward.findViewById(R.id.Allotment_recyclerview);
        waitFor(() -> lines.getChildCount() > 0);
        String shown = texts(inward.findViewById(android.R.id.content));
        // The reopened screen keeps the dispatch and allotment and lists the lines again.
        assertTrue(shown, shown.startsWith("Allotment Details|DI1101|Load|ALT11001|Search|3|"));
        assertTrue(shown, shown.contains("Item Sl No.1|ALT11001|DI1101|100|KIRLOSKAR|HEBBAL DIVISION|2|1|3 STAR|"));
    }
}
