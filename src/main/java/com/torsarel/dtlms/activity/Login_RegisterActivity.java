/*
 * Hosts the Log In and Register tabs in a ViewPager with a sliding tab strip, and on each resume
 * asks the server whether a newer APK exists. fetchLatestApkDetails posts the current version and
 * device id through the shared Volley queue. A status of "0" stores the folder name and shows a
 * non-cancellable update dialog. Its UPDATE button runs DownloadApkTask, which shows a progress
 * dialog, downloads through AppHelper.downloadExtApk off the main thread, and then either opens
 * the package installer on the saved file or reports the error text. The folderName and
 * downloadResult fields carry data from the response callback into the task and from its
 * background step to its result step.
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
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.Toast;

import adapter.TabPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.app.SlidingTabLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login_RegisterActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    /**
     * Titles are in pager order; tabCount passes the same count of 2 to the adapter.
     */
    CharSequence Titles[]={"Log In","Register"};
    int tabCount = 2;
    int selectedTab = 0;
    SlidingTabLayout slidingTabs;
    String apkVersion;
    String folderName = "";
    String downloadResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_view_central_detail__in__fragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), Titles, tabCount);
        viewPager = (ViewPager)findViewById(R.id.login_pager);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout)findViewById(R.id.tabs);
        slidingTabs.setDistributeEvenly(true);
        // Each tab gets the same dark blue indicator, whatever its position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.dark_blue);
            }
        });
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back closes the app through finishAffinity only while selectedTab is 0, its starting
        // value; otherwise the press is consumed and nothing happens.
        if(selectedTab==0) {
            finishAffinity();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Because the check runs in onResume, it repeats whenever the screen comes back to the
        // front, for example after leaving the installer.
        fetchLatestApkDetails();
    }
    public void fetchLatestApkDetails() {
        String sTempUrl = AppHelper.serviceUrl + "RetrieveLatestApkDetails/";
        // Spaces in the URL are percent-encoded as %20 before the request is built.
        String newURL = sTempUrl.replaceAll(" ", "%20");

        Map<String, String> params = new HashMap<>();
        params.put("CurrentVersion", AppHelper.getAppVersion(this));
        params.put("DeviceId", AppHelper.getDeviceId(this));
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjReq=new JsonObjectRequest (Request.Method.POST, newURL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Message and Status go into AppHelper's static fields, so other code
                            // that reads them sees this response's values.
                            AppHelper.responseMessage = response.getString("Message");
                            AppHelper.responseStatus = response.getString("Status");
                            apkVersion = response.getString("ApkVersion");
                            // Only status "0" offers the update, and any other status leaves the
                            // screen unchanged. A missing key throws into the catch, so no dialog
                            // is shown.
                            if(AppHelper.responseStatus.equals("0"))
                            {
                                folderName = response.getString("FolderName");
                                final AlertDialog alertDialog = new AlertDialog.Builder(Login_RegisterActivity.this).create();
                                alertDialog.setTitle("DTLMS");
                                alertDialog.setMessage("New Update Available");
                                alertDialog.setIcon(R.drawable.dtlms_app_logo);
                                alertDialog.setButton("UPDATE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getApplicationContext(), "UPDATE", Toast.LENGTH_SHORT).show();
                                        // The task downloads from the folderName stored from this
                                        // same response.
                                        new DownloadApkTask().execute();
                                    }
                                });
                                // Back and outside taps cannot dismiss the dialog, so UPDATE is
                                // the only way out.
                                alertDialog.setCancelable(false);
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        } catch (Exception ex) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Volley sends the request asynchronously and delivers both listeners on the main thread,
        // so the dialog can be built directly inside them.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    private class DownloadApkTask extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            ProgressHelper.show(Login_RegisterActivity.this);
        }

        protected void onPostExecute(Void result) {
            try {
                ProgressHelper.dismiss();
                // An empty result means downloadExtApk returned an empty string without throwing,
                // which is taken as success. The installer is then pointed at external storage /
                // appFolderName / apkFileName.
                if (downloadResult.length()==0) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    String fileAPK = sdCard.getAbsoluteFile() + File.separator + AppHelper.appFolderName + File.separator + AppHelper.apkFileName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.fromFile(new File(fileAPK)),
                            "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                    // One known error text gets a friendlier not-found message, and any other text
                    // is shown as it is in a toast.
                    if (downloadResult.contains("The system cannot find the file specified")) {
                        ProgressHelper.dismiss();
                        ProgressHelper.showMessage(Login_RegisterActivity.this, "File not found in our Servers!!", "");
                    }
                    else {
                        ProgressHelper.dismiss();
                        Toast.makeText(Login_RegisterActivity.this, downloadResult, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ProgressHelper.dismiss();
                String smsg = (ex.getMessage() == null) ? "Exception raised is null" : ex.getMessage();
            }
        }

        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(String... aurl) {
            try {
                // Cleared at the start of each run so the result reflects only this download.
                downloadResult = "";
                downloadResult = AppHelper.downloadExtApk(folderName);
            } catch (Exception ex) {
                // An exception becomes the result text, with a fixed fallback when it has no
                // message, so onPostExecute sees a non-empty value and reports failure.
                downloadResult = (ex.getMessage() == null) ? "Exception raised is null" : ex.getMessage();
            }
            return null;
        }
    }

}
