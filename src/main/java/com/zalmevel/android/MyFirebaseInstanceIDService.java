/*
 * Fetches the device's new messaging token whenever it is refreshed and stores it in
 * refreshedToken. It is also written to usersRef/<uid>/InstallInfo/fcmToken.
 */
package com.zalmevel.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
    static String refreshedToken;
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // With nobody signed in, the token is kept only in the static refreshedToken field.
        if(MainActivity.mAuth.getCurrentUser() != null){
            MainActivity.usersRef.child(MainActivity.mAuth.getCurrentUser().getUid()).child("InstallInfo").child("fcmToken").setValue(refreshedToken);
        }
    }
}
