package com.torsarel.dtlms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Splash screen that closes on devices that look rooted, otherwise opens the home page or the
 * login screen after a delay.
 */
public class FlashScreen extends Activity {

    /**
     * 3300 ms lets the logo animation play before the next screen opens.
     */
    private static int splashDelayMs = 3300;
    private ProgressDialog progressDialog;
    // SEt the Intent
    Intent nextIntent;
    TextView logoView;
    String userId;


    /**
     * This method checks for build tags to indicate a rooted device.
     *
     * @return true if the build tags indicate a test build, false otherwise
     */
    private static boolean isTestBuild() {
        String buildTags = Build.TAGS;

        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * This method checks for various commonly found SuperUser files to indicate a rooted device.
     *
     * @return true if any files are present that would indicate a rooted (or prepared for root)
     *         device, false otherwise
     */
    private static boolean hasSuperUserFile() {
        final String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
        };

        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method runs "which su" and checks whether it prints a location of the "su" binary.
     *
     * @return true if "which su" prints a line, false otherwise or if the command fails
     */
    private static boolean hasSuBinary() {
        Process process = null;

        try {
            // Runs the "which" binary by absolute path, so a device without that file throws here
            // and is treated as not rooted.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});

            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            if (in.readLine() != null) {
                return true;
            }

            return false;
        }
        catch (Throwable t) {
            return false;
        }
        finally {
            // The child process is destroyed on every path so it does not outlive the check.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Indicates a rooted (or prepared for root) device.
     *
     * @return true if this appears to be a rooted device, false otherwise
     */
    public static boolean isRooted() {
        // Checks run cheapest first, and the short-circuit stops at the first hit, so the process
        // spawn happens only if the build tags and files show nothing.
        return isTestBuild() || hasSuperUserFile() || hasSuBinary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This default message is shown only when an OutOfMemoryError is caught, since that
        // handler leaves errorText unchanged.
        String errorText = "U r an out of memory";
        try {
            super.onCreate(savedInstanceState);
            // A rooted device closes the splash here, before the delayed task that opens the next
            // screen is posted.
            if (isRooted()) {
                finish();
                return;
            }
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            setContentView(R.layout.activity_flash_screen);
            logoView = (TextView) findViewById(R.id.im_logo);
            Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appear);
            logoView.startAnimation(startAnimation);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);

            SharedPreferences sp = getSharedPreferences("mydata", MODE_PRIVATE);
            AppHelper.officeCode = sp.getString("OfficeCode", AppHelper.officeCode);
            userId = sp.getString("id", userId);
            AppHelper.officeCode = AppHelper.decrypt(AppHelper.officeCode);
            userId = AppHelper.decrypt(userId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty string or the literal text "null" counts as no saved user, so
                        // the login screen opens.
                        if (!userId.equals("") && !userId.equals(null) && !userId.equals("null")) {
                            nextIntent = new Intent(getApplicationContext(), HomePage.class);
                            startActivity(nextIntent);
                        } else {

                            nextIntent = new Intent(getApplicationContext(), Login_RegisterActivity.class);
                            startActivity(nextIntent);

                        }
                        finish();
                    } catch (NullPointerException e) {
                        nextIntent = new Intent(getApplicationContext(), Login_RegisterActivity.class);
                        startActivity(nextIntent);
                        finish();
                    }

                }
            }, splashDelayMs);
            // Returning here skips the toast, which is reached only after one of the caught
            // errors.
            return;
        } catch (OutOfMemoryError e) {
        }catch (Exception e){
            errorText="ineffcient memory"+e.getMessage()+e.getCause()+e.getClass();
        }
        Toast.makeText(this,errorText,Toast.LENGTH_SHORT).show();
    }

}
