/*
 * Fetches the current Firebase instance-ID token each time Firebase reports that it has been
 * refreshed.
 */
package com.torsarel.dtlms.sqlite;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{


    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
    }
}
