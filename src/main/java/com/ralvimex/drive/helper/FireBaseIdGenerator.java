/*
 * Reads the device's Firebase push token through Utility and, if there is one, sends it to the
 * backend as a "FireBaseAppRegistration" request. A successful reply records in shared preferences
 * that registration happened and which token was sent. getFireBaseId is the entry point, and
 * sentFirebaseId builds the parameters and handles the reply. A failure is shown to the user as a
 * short toast.
 */
package com.ralvimex.drive.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Utility;

import org.json.JSONObject;

public class FireBaseIdGenerator {

    Context context;
    SharedPreference preferences;

    public FireBaseIdGenerator(Context context) {
        this.context = context;
        preferences = new SharedPreference(context);
    }

    public void getFireBaseId(){
        try{
           String token = Utility.getFirebaseToken(context);
            Log.e("FireBaseIdGenerator123", "token123--->" + token);
           // A null token skips the request, so both preference keys keep whatever values they
           // held before.
           if(token!=null){
               sentFirebaseId(token);
           }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sentFirebaseId(final String token) {
        try {
            JSONObject params = new JSONObject();
            try {
                // If framing the packet throws, the exception is swallowed and the request below
                // still goes out, with empty params.
                params.put("RegCMD", new Helper(context).frameFCMTokenPacket(token));
                Log.e("FireBaseIdGenerator123", "params123--->" + params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            new RequestManager(context, new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject object) {
                    Log.e("FireBaseIdGenerator123", "response123--->" + object);
                    // Both keys are written only on success, using the token captured from the
                    // enclosing call, which is why that parameter is final.
                    preferences.putBoolean("ISFCMREGISTERED",true);
                    preferences.putString("FCMTOKENID",token);
                }

                @Override
                public void onFailure(String error) {
                   Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                }
            }).makeRequest("FireBaseAppRegistration", params);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
