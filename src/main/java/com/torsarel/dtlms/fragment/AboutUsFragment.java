package com.torsarel.dtlms.fragment;

import a.a.c.b.n;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.n.a_2;
import b.a.a.n.b_2;
import b.a.a.s;
import b.a.a.u.i;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.LevelOneContactUs;
import com.torsarel.dtlms.activity.LevelThreeContact;
import com.torsarel.dtlms.activity.LevelTwoContact;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;
import com.torsarel.dtlms.sqlite.LevelOneRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the three contact levels and the app version; the contact rows are fetched from the server
 * and cached in the local level-one table.
 */
public class AboutUsFragment extends n {
    RelativeLayout firstLevelLayout, secondLevelLayout, thirdLevelLayout;
    TextView versionText;
    View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        //region Variables
        firstLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadFirstLevel);
        secondLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadSecodLevel);
        thirdLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadThirdLevel);
        versionText = (TextView) rootView.findViewById(R.id.txtCurrentVersion);
        //endregion
        if (!AppHelper.isNetworkAvailable(a()))
            AppHelper.showSnackbar(a(), AppHelper.noInternetMessage);

        // Runs even when the network check above fails; the request is only queued, so the screen
        // still opens.
        loadCcLevels();

        TextView tvDate = (TextView) rootView.findViewById(R.id.tvDate);

        TextView tvAppSize = (TextView) rootView.findViewById(R.id.tvAppSize);

        firstLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(a(), LevelOneContactUs.class);
                a(i);
            }
        });

        secondLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(a(), LevelTwoContact.class);
                a(i);
            }
        });

        thirdLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(a(), LevelThreeContact.class);
                a(i);
            }
        });

        // Set after the listeners are wired; it reads only local app data and needs no network.
        versionText.setText(AppHelper.getAppVersion(a()));
        return rootView;
    }

    public void loadCcLevels() {
        final DtlmsDatabaseHelper dtlmsDatabaseHelper = new DtlmsDatabaseHelper(a());
        // The table is emptied before the request is sent. If the request fails, the table stays
        // empty.
        dtlmsDatabaseHelper.clearLevelOne();
        String m = AppHelper.baseUrl + "getCCLevels/";
        // The response is a bare JSON array, one object per contact person, each with all six
        // string keys.
        i FailureRequest = new i(m, new b_2<JSONArray>() {
            @Override
            public void a(JSONArray array) {

                try {
                    // A missing key throws and stops the loop, so rows before the bad object stay
                    // saved and rows after it are lost.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String ccMobile = object.getString("sCCMobileNo");
                        String ccName = object.getString("sCCName");
                        String ccEmail = object.getString("sCCEmail");
                        String ccDiv = object.getString("sDiv");
                        String ccCircle = object.getString("sCircle");
                        String ccLevel = object.getString("sCCLevel");
                        // Every row goes through saveLevelOne, whatever its sCCLevel value; the
                        // level travels inside the record.
                        dtlmsDatabaseHelper.saveLevelOne(new LevelOneRecord(ccName, ccMobile, ccCircle, ccDiv, ccEmail, ccLevel));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new a_2() {
            // Failures are dropped without a message, leaving the cleared table empty.
            @Override
            public void a(s error) {

            }
        });
        AppController.getInstance().addToRequestQueue(FailureRequest);
    }
}
