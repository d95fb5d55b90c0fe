/*
 * Receives Firebase instance-ID token refresh callbacks, reads the current token from
 * FirebaseInstanceId, logs it under the "MyFirebaseIIDService" tag, and passes it to saveToken.
 */
package com.solteto.visiongroup.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.i("MyFirebaseIIDService","Refreshed token: "+token);

        saveToken(token);
    }

    private void saveToken(String token)
    {
    }

}
