/*
 * Reads the OneSignal device state and, when it holds a user id longer than five characters, posts
 * that id and the push token to the backend as "OneSignalAppRegistration". A successful reply
 * stores a registered flag and the user id in shared preferences. If the state is missing or the
 * device is unsubscribed, push is first turned off with disablePush(true). Failures are only
 * logged.
 */
package com.ralvimex.drive.helper;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.SharedPreference;

import org.json.JSONObject;

public class OneSignalIdGenerator {

    Context context;
    SharedPreference preferences;

    public OneSignalIdGenerator(Context context) {
        this.context = context;
        preferences = new SharedPreference(context);
    }

    public void getOnesignalId(){
        try{

            OSDeviceState device = OneSignal.getDeviceState();
            // Push is disabled for a null state or an unsubscribed device, but only a null state
            // stops here, so an unsubscribed device that has a user id still goes on to register.
            if (device == null || !device.isSubscribed()) {
                OneSignal.disablePush(true);
            }
            if (device == null) return;
            String userID = device.getUserId();
            String registrationId = device.getPushToken();

            // Turning null into an empty string lets the length test below reject it without a
            // separate null check.
            if (userID ==null){
                userID = "";
            }

            // For example, an empty or five-character id is skipped, while a six-character id is
            // sent; registrationId is passed on even when it is null.
            if(userID.length() > 5){

                    sentOneSignalId(userID,registrationId);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sentOneSignalId(final String userID, String registrationId) {
        try {

            JSONObject params = new JSONObject();
            try {
                params.put("RegCMD", new Helper(context).frameOneSignalRegCmd(userID,registrationId));

            } catch (Exception e) {
                e.printStackTrace();
            }


            new RequestManager(context, new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject object) {
                    // The flag and the id are saved only on a successful reply; a failure leaves
                    // earlier values untouched.
                    preferences.putBoolean("ISONESIGNALREGISTERED",true);
                    preferences.putString("ONESIGNALID",userID);
                }

                @Override
                public void onFailure(String error) {
                  Log.e("AppConsONESIGNALURL","Failure--->"+error);
                }
            }).makeRequest("OneSignalAppRegistration", params);

        }catch (Exception e){
            Log.e("AppConsONESIGNALURL","exception--->"+e.getMessage());
            e.printStackTrace();
        }
    }
}
