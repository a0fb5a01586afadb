package com.torsarel.dtlms.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torsarel.dtlms.activity.Inward_View.InwardViewActivity;

/**
 * The one "Please wait..." dialog that the screens share while a request runs, and the alerts
 * that show a message with an OK button. Taking the dialog down when none shows does nothing.
 */
public class ProgressHelper {

    private static ProgressDialog progressDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public static void showProgress(Activity activity) {
        show(activity);
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void hide() {
        dismiss();
    }

    public static void hideProgress() {
        dismiss();
    }

    public static void dismissProgress() {
        dismiss();
    }

    /** The alert with its OK button, which closes it and then does what onOk says (if anything). */
    private static void alert(Activity activity, String message, String title, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                });
        builder.show();
    }

    public static void showAlert(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showAlertDialog(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showErrorDialog(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showErrorAlert(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showInfoAlert(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showWarning(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showMessage(Activity activity, String message, String title) {
        alert(activity, message, title, null);
    }

    public static void showMessage(Activity activity, String message) {
        alert(activity, message, "", null);
    }

    /** The alert's OK closes the screen. */
    public static void showFinishAlert(Activity activity, String message, String title) {
        alert(activity, message, title, activity::finish);
    }

    /**
     * The alert's OK reopens the inward screen (target) on the given dispatch and allotment
     * numbers, in place of this screen and the one it was opened from.
     */
    public static void showAlertAndOpen(final Activity activity, String message, String title,
                                        final Class<?> target, final String dispatchNo,
                                        final String allotmentNo) {
        alert(activity, message, title, () -> {
            InwardViewActivity.launchedFromDinoIntent = true;
            activity.startActivity(new Intent(activity, target)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("DINO", dispatchNo)
                    .putExtra("ATNO", allotmentNo));
            activity.finish();
        });
    }
}
