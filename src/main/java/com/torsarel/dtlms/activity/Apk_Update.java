/*
 * Shows the installed and latest app versions and lets the user fetch an update.
 * checkLatestVersion posts the current version and device id to the service; its response fills
 * both version labels and, when the status is "0", stores the download folder in folderName.
 * DownloadApkTask later passes folderName to AppHelper.downloadExtApk, shows a shared progress
 * indicator while downloading in the background, then either hands the saved APK to the system
 * installer or reports the error. The download button instead opens the app's store page.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Apk_Update extends AppCompatActivity {

    TextView newVersionView, currentVersionView;

    /**
     * downloadError is written on the background thread and read in onPostExecute, where an empty
     * string means success; an empty isMandatory marks the update as optional.
     */
    String downloadError, latestVersion, isMandatory;

    Button btnDownload;

    /**
     * Stays empty until a response with status "0" arrives; DownloadApkTask uses whatever value it
     * holds when it starts.
     */
    String folderName = "";
    /**
     * createDialog 1 makes a status "0" response also prompt the user; any other value only
     * refreshes the labels and folderName. Spaces in the URL are replaced by %20 before the
     * request is built.
     */
    public void checkLatestVersion(final int createDialog) {
        String url = (AppHelper.serviceUrl + "RetrieveLatestApkDetails/").replaceAll(" ", "%20");
        Map<String, String> params = new HashMap<String, String>();
        params.put("CurrentVersion", AppHelper.getAppVersion(Apk_Update.this));
        params.put("DeviceId", AppHelper.getDeviceId(Apk_Update.this));

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Message and Status go into static AppHelper fields, so they hold the
                            // result of the last such call app-wide. getString throws on a missing
                            // key, which skips every later step and lands in the catch.
                            AppHelper.responseMessage = response.getString("Message");
                            AppHelper.responseStatus = response.getString("Status");
                            latestVersion = response.getString("CurrentVersion");
                            isMandatory = response.getString("IsMandatory");

                            currentVersionView.setText(AppHelper.getAppVersion(Apk_Update.this) + "");
                            newVersionView.setText(latestVersion);

                            // Only status "0" carries a FolderName and leads to the update
                            // prompts.
                            if (AppHelper.responseStatus.equals("0")) {
                                folderName = response.getString("FolderName");
                                if (createDialog == 1) {
                                    // An empty IsMandatory gives a dismissable dialog with Update
                                    // and CANCEL; any other value gives a dialog that cannot be
                                    // cancelled or closed by touching outside, whose only button
                                    // starts the download.
                                    if (isMandatory.length()==0) {
                                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Apk_Update.this);
                                        alertDialogBuilder.setTitle("Fee Structure");
                                        alertDialogBuilder.setMessage("Update Available");
                                        alertDialogBuilder.setIcon(R.drawable.dtlms_app_logo);
                                        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                new DownloadApkTask().execute();
                                            }
                                        });
                                        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                            }
                                        });

                                        android.support.v7.app.AlertDialog alert = alertDialogBuilder.create();
                                        alert.show();
                                    }
                                    else {
                                        AlertDialog alert = new AlertDialog.Builder(Apk_Update.this)
                                                .create();
                                        alert.setTitle("DTLMS");
                                        alert.setMessage("New Update Available");
                                        alert.setIcon(R.drawable.dtlms_app_logo);

                                        alert.setButton("UPDATE", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(getApplicationContext(), "UPDATE", Toast.LENGTH_SHORT).show();

                                                new DownloadApkTask().execute();
                                            }
                                        });
                                        alert.setCancelable(false);
                                        alert.setCanceledOnTouchOutside(false);
                                        alert.show();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The request runs on the app-wide Volley queue, and its listeners run back on the main
        // thread, which is why they can touch the views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * Runs the download off the main thread; the progress indicator opened in onPreExecute is
     * dismissed in onPostExecute or in either catch block.
     */
    public class DownloadApkTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Reset before each run so a message from an earlier attempt is not reported
                // again.
                downloadError = "";
                downloadError = AppHelper.downloadExtApk(folderName);
            } catch (Exception e) {
                ProgressHelper.dismissProgress();
                if (e.getMessage() != null)
                    e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                ProgressHelper.dismissProgress();
                if (downloadError.length() == 0) {
                    // This path must match where AppHelper.downloadExtApk saves the file; the
                    // package-archive MIME type makes the ACTION_VIEW intent open the system
                    // package installer, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + AppHelper.appFolderName + File.separator + AppHelper.apkFileName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (downloadError.contains("The system cannot find the file specified")) {
                    ProgressHelper.dismissProgress();
                    ProgressHelper.showAlert(Apk_Update.this, "File not found in our Servers!!", "");
                } else {
                    ProgressHelper.dismissProgress();
                    Toast.makeText(Apk_Update.this, downloadError, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                ProgressHelper.dismissProgress();
                if (e.getMessage() != null)
                    e.getMessage();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            ProgressHelper.showProgress(Apk_Update.this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_apk__update);
        newVersionView= (TextView) findViewById(R.id.txtnewVersion);
        currentVersionView=(TextView)findViewById(R.id. txtCurrentVersion);
        btnDownload=(Button)findViewById(R.id.btnDownload);
        // Passing 0 fills the labels without prompting; the dialogs in checkLatestVersion are
        // reached only with 1.
        checkLatestVersion(0);


        btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // An empty or "null" package name falls back to the fixed id. The market: scheme
                // opens the store app; when no app handles it, ActivityNotFoundException makes the
                // button open the https store page instead.
                String packageName = getPackageName();
                try {
                    if(packageName.equals("") || packageName.equals("null"))
                        packageName ="com.torsarel.dtlms";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

    }
}
