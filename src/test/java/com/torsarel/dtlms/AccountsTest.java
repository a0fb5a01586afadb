/*
 * Drives the app's account screens through Robolectric against the stub service that AppTest
 * starts fresh for each test. Each test reaches a screen as a user does, fills fields with submit
 * or type, and clicks. It then uses waitFor to run the main looper until the reply shows as an
 * alert, a toast or a started screen. The checks then read what changed: the encrypted prefs, the
 * stub's user records through Workflow.user, or the tables that sync fills. Because alert
 * dismisses the dialog it reads, each later alert call waits for a new dialog.
 */
package com.torsarel.dtlms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torsarel.dtlms.activity.ChangePassword;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.Login_RegisterActivity;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.ForgotPassword;
import com.torsarel.dtlms.sqlite.DbAdapter;
import com.torsarel.dtlms.stub.Workflow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 log in, J4 register, J5 forgot password, J6 change password, J7 master-data sync. */
public class AccountsTest extends AppTest {

    /**
     * The strength-rule message, matched exactly. The cases below expect it bare for a short
     * password or one without a special character, and with a trailing "r" for the all-lowercase
     * ones.
     */
    static final String WEAK = "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character";

    @Test
    public void logInSavesTheUserAndOpensTheHomePage() {
        // No user is saved yet, so the splash leads to the log-in screen.
        Activity screen = launch();
        submit(screen, R.id.btnLogin, "SO1101", "Dtlms@123");
        // The log-in reply arrives from the stub asynchronously, so the test waits for the started
        // screen instead of sleeping a fixed time.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Please wait..." is down for the way back
        follow(screen, HomePage.class);
        SharedPreferences saved = screen.getSharedPreferences("mydata", Context.MODE_PRIVATE);
        // Prefs hold encrypted values, so each is decrypted before it is compared with the stub's
        // data for SO1101.
        assertEquals("101", AppHelper.decrypt(saved.getString("id", "")));
        assertEquals("1101", AppHelper.decrypt(saved.getString("OfficeCode", "")));
        assertEquals("1", AppHelper.decrypt(saved.getString("RoleId", "")));
        assertEquals("Ravi Kumar", AppHelper.decrypt(saved.getString("FullName", "")));
    }

    @Test
    public void logInAndRegisterCheckTheirFieldsAndShowTheServicesRefusal() {
        Activity screen = launch();
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int button : new int[] {R.id.btnLogin, R.id.btnRegister}) {
            // Log In and Register each sit in their own parent with their own txtusername and
            // txtpwd, so fields are looked up under the button's parent.
            View tab = (View) screen.findViewById(button).getParent();
            for (int field : new int[] {R.id.txtusername, R.id.txtpwd}) {
                // Hiding the keyboard first makes the next check prove that this tap brought it
                // up, not the previous one.
                keyboard.hideSoftInputFromWindow(tab.getWindowToken(), 0);
                tap(tab.findViewById(field));
                assertTrue(shadowOf(keyboard).isSoftInputVisible());
            }
            // A user name of a single space is treated as missing, as the expected alert shows.
            submit(screen, button, " ", "Dtlms@123");
            assertEquals("Enter Valid User Name", alert());
            submit(screen, button, "SO1101", "");
            assertEquals("Enter Valid Password", alert());
        }
        // Only the service can tell this password is wrong. After its refusal the user name field
        // is cleared and no screen is started.
        submit(screen, R.id.btnLogin, "SO1101", "Wrong@123");
        waitFor(() -> "Invalid User Name or Password".equals(alert()));
        assertEquals("", text(screen, R.id.txtusername));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void registerRecordsThePhoneForTheUser() throws Exception {
        Activity screen = launch();
        // The record checked below is user 103 in the stub, which is the user that SK11 registers
        // as.
        submit(screen, R.id.btnRegister, "SK11", "Dtlms@123");
        waitFor(() -> "Device Registered Successfully".equals(alert()));
        assertEquals(AppHelper.getDeviceId(screen), Workflow.user(stub, "103").getJSONArray("devices").getString(0));
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordWithTheIssuedOtp() throws Exception {
        Activity screen = launch();
        screen.findViewById(R.id.forgotPass).performClick();
        ForgotPassword forgot = follow(screen, ForgotPassword.class);
        type(forgot, R.id.txtEmail, "9845000103");
        forgot.findViewById(R.id.submit).performClick();
        waitFor(() -> "OTP has been sent to your Mobile Number".equals(alert()));
        assertEquals(View.GONE, forgot.findViewById(R.id.layoutgetOTP).getVisibility());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.layoutResetpwd).getVisibility());
        // The stub keeps the OTP it issued on the user record, which lets the test read it.
        String issued = Workflow.user(stub, "103").getString("otp");
        // Types any code other than the issued one: "000001" if the stub issued "000000",
        // otherwise "000000". This way the first reset always fails with Invalid OTP.
        type(forgot, R.id.txtOtp, issued.equals("000000") ? "000001" : "000000");
        type(forgot, R.id.txtNewPassword, "Fresh@2024");
        type(forgot, R.id.txtConfirmPassword, "Fresh@2024");
        forgot.findViewById(R.id.resetpass).performClick();
        waitFor(() -> "Invalid OTP".equals(alert()));
        type(forgot, R.id.txtOtp, issued);
        forgot.findViewById(R.id.resetpass).performClick();
        waitFor(() -> "Password has been reset successfully".equals(alert()));
        // The stub stores the password as set, so a direct compare shows the reset reached it.
        assertEquals("Fresh@2024", Workflow.user(stub, "103").getString("password"));
    }

    @Test
    public void forgotPasswordChecksTheEmailOtpAndNewPassword() {
        Activity screen = launch();
        screen.findViewById(R.id.forgotPass).performClick();
        ForgotPassword forgot = follow(screen, ForgotPassword.class);
        forgot.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Valid Mobile No/Email", alert());
        // Each row is OTP, new password, confirm and the expected alert. "123456" only fills the
        // OTP, so the one rule each row breaks is the one reported. The first row checks that a
        // missing OTP is reported before the passwords.
        String[][] cases = {
                {"", "Fresh@2024", "Fresh@2024", "Please Enter Valid OTP"},
                {"123456", "", "Fresh@2024", "Please Enter The New Password"},
                {"123456", "Fresh@2024", "", "Please  Confirm  The Password"},
                {"123456", "Fresh@2024", "Fresh@2025", "New And Confirm Password does not match."},
                {"123456", "Fr@2024", "Fr@2024", WEAK},
                {"123456", "fresh@2024", "fresh@2024", WEAK + "r"},
                {"123456", "Fresh2024", "Fresh2024", WEAK}};
        for (String[] c : cases) {
            type(forgot, R.id.txtOtp, c[0]);
            type(forgot, R.id.txtNewPassword, c[1]);
            type(forgot, R.id.txtConfirmPassword, c[2]);
            forgot.findViewById(R.id.resetpass).performClick();
            // The assertion message names the failing row by its two passwords.
            assertEquals(c[1] + "/" + c[2], c[3], alert());
        }
    }

    @Test
    public void firstLogInChangesThePasswordAndGoesBackToLogIn() {
        ChangePassword change = changePassword();
        // On this screen txtOtp takes the old password, here the one used to log in.
        type(change, R.id.txtOtp, "Welcome@1");
        type(change, R.id.txtNewPassword, "Better@2024");
        type(change, R.id.txtConfirmPassword, "Better@2024");
        change.findViewById(R.id.resetpass).performClick();
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        // The change ends by returning to log-in. Logging in with the new password and reaching
        // the home page shows the stub took it.
        Activity logIn = follow(change, Login_RegisterActivity.class);
        submit(logIn, R.id.btnLogin, "SO1102", "Better@2024");
        waitFor(() -> shadowOf(logIn).peekNextStartedActivity() != null);
        follow(logIn, HomePage.class);
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() {
        ChangePassword change = changePassword();
        type(change, R.id.txtNewPassword, "Better@2024");
        type(change, R.id.txtConfirmPassword, "Better@2024");
        change.findViewById(R.id.resetpass).performClick();
        assertEquals("Please Enter Valid OTP", alert());
        // With the old password filled, the next failure reported is the mismatch.
        type(change, R.id.txtOtp, "Welcome@1");
        type(change, R.id.txtConfirmPassword, "Better@2025");
        change.findViewById(R.id.resetpass).performClick();
        assertEquals("New And Confirm Password does not match.", alert());
        type(change, R.id.txtNewPassword, "better2024");
        type(change, R.id.txtConfirmPassword, "better2024");
        change.findViewById(R.id.resetpass).performClick();
        assertEquals(WEAK + "r", alert());
        // Welcome@2 passes every field check, so the refusal can only come from the service, and
        // no screen may start after it.
        type(change, R.id.txtOtp, "Welcome@2");
        type(change, R.id.txtNewPassword, "Better@2024");
        type(change, R.id.txtConfirmPassword, "Better@2024");
        change.findViewById(R.id.resetpass).performClick();
        waitFor(() -> "Old Password is incorrect".equals(alert()));
        assertNull(shadowOf(change).peekNextStartedActivity());
    }

    @Test
    public void syncMasterDataFillsTheTablesForTheOfficeAndRole() {
        // With this user saved, launch goes straight to the home page.
        HomePage home = home("101", "1101", "1");
        shadowOf(home).clickMenuItem(R.id.menu_sync_master_data);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Master Data Synced"));
        assertEquals("Master Data Synced Successfully", ShadowToast.getTextOfLatestToast());
        DbAdapter db = new DbAdapter(home).open();
        // These counts are what the stub serves for office 1101 and role 1.
        assertEquals("23", db.queryFirst("SELECT COUNT(*) FROM TBLMASTERDATA"));
        assertEquals("7", db.queryFirst("SELECT COUNT(DISTINCT MD_TYPE) FROM TBLMASTERDATA"));
        assertEquals("4", db.queryFirst("SELECT COUNT(*) FROM TBLDTCSCHEME WHERE SCHM_ID=17"));
        assertEquals("2", db.queryFirst("SELECT COUNT(*) FROM TBLTRANSREPAIRER"));
        assertEquals("9", db.queryFirst("SELECT COUNT(*) FROM TBLBUSINESSOBJECT"));
        // The sync marks itself done in TBLMASTERSYNC.
        assertEquals("YES", db.queryFirst("SELECT SYNCED FROM TBLMASTERSYNC"));
        db.close();
        // Sync also leaves the office code in AppHelper's static field.
        assertEquals("1101", AppHelper.officeCode);
    }

    /** The first log-in of the user who never changed the password, which opens Change Password. */
    private ChangePassword changePassword() {
        // SO1102 has never changed the password, so its log-in opens Change Password rather than
        // the home page.
        Activity screen = launch();
        submit(screen, R.id.btnLogin, "SO1102", "Welcome@1");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return follow(screen, ChangePassword.class);
    }

    /** A tap on the view: its finger down, then up. */
    private static void tap(View view) {
        // Both events use time 0 and point (0,0), so the view sees a press and release in place,
        // which counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Types the user and password on the tab of the given button (Log In or Register) and taps it. */
    static void submit(Activity screen, int button, String userName, String password) {
        // The button's parent is its tab, which holds that tab's two fields.
        View tab = (View) screen.findViewById(button).getParent();
        ((TextView) tab.findViewById(R.id.txtusername)).setText(userName);
        ((TextView) tab.findViewById(R.id.txtpwd)).setText(password);
        // The click goes to the button on the same tab whose fields were just filled.
        tab.findViewById(button).performClick();
    }
}
