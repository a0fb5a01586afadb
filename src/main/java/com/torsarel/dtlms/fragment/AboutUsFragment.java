/*
 * Builds the About screen, shows the app version, and refreshes a local table of contact-centre
 * levels from a web service. onCreateView inflates the layout, wires three rows to open the level
 * one, two and three contact screens, and calls loadCcLevels. loadCcLevels queues a request whose
 * reply replaces the table's rows. It runs whether or not the network check passes; the check only
 * shows a warning.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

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

public class AboutUsFragment extends Fragment {
    RelativeLayout firstLevelLayout, secondLevelLayout, thirdLevelLayout;
    TextView versionText;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot is needed because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        //region Variables
        firstLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadFirstLevel);
        secondLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadSecodLevel);
        thirdLevelLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadThirdLevel);
        versionText = (TextView) rootView.findViewById(R.id.txtCurrentVersion);
        //endregion
        if (!AppHelper.isNetworkAvailable(getActivity()))
            AppHelper.showSnackbar(getActivity(), AppHelper.noInternetMessage);

        // The request is asynchronous. The screen is built and returned without waiting, and the
        // reply only changes the database, not any view here.
        loadCcLevels();

        TextView tvDate = (TextView) rootView.findViewById(R.id.tvDate);

        TextView tvAppSize = (TextView) rootView.findViewById(R.id.tvAppSize);

        firstLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LevelOneContactUs.class));
            }
        });

        secondLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LevelTwoContact.class));
            }
        });

        thirdLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LevelThreeContact.class));
            }
        });

        versionText.setText(AppHelper.getAppVersion(getActivity()));
        return rootView;
    }

    /**
     * Sends a GET for the level list. On success it rewrites the level-one table from the array;
     * each element must carry the six string keys read below.
     */
    public void loadCcLevels() {
        final DtlmsDatabaseHelper dtlmsDatabaseHelper = new DtlmsDatabaseHelper(getActivity());
        // The table is emptied only when the reply arrives. If the request fails, the cached rows
        // stay.
        String url = AppHelper.serviceUrl + "getCCLevels/";
        JsonArrayRequest levelsRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {

                try {
                    // The clear runs before any element is parsed. If, say, the second of three
                    // elements lacks "sCCEmail", getString throws and the table keeps only the
                    // first row.
                    dtlmsDatabaseHelper.clearLevelOne();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String ccMobile = object.getString("sCCMobileNo");
                        String ccName = object.getString("sCCName");
                        String ccEmail = object.getString("sCCEmail");
                        String ccDiv = object.getString("sDiv");
                        String ccCircle = object.getString("sCircle");
                        String ccLevel = object.getString("sCCLevel");
                        // The constructor takes name, mobile, circle, division, email and level in
                        // that order, which differs from the order the fields are read above.
                        dtlmsDatabaseHelper.saveLevelOne(new LevelOneRecord(ccName, ccMobile, ccCircle, ccDiv, ccEmail, ccLevel));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are shown as the other screens show them; the cached rows stay.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // returns null; the guard skips the message then.
                if (getActivity() != null)
                    AppHelper.showVolleyError(error, getActivity());
            }
        });
        // The app-wide queue sends the request and delivers both callbacks on the main thread.
        AppController.getInstance().addToRequestQueue(levelsRequest);
    }
}
