package com.ralvimex.drive.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.network.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background WorkManager job that reads a packet and a shift id from its input data and posts them
 * as JSON to the GeneralService endpoint through RequestManager. doWork reports success as soon as
 * the request is started, without waiting for the response, so the response never affects the work
 * result.
 */
public class SendLogData extends Worker {

    public SendLogData(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data sentData = getInputData();
        String data = sentData.getString("Packet");
        String shiftid = sentData.getString("ShiftId");
        processpollingdata(data,shiftid);
        Data output = new Data.Builder().putString("work_result", "Jobs Finished").build();
        return Result.success(output);
    }

    private void processpollingdata(String Packet, String Shiftid) {

        JSONObject js = new JSONObject();
        try {
            // The JSON key casing differs from the input key ("ShiftId" in, "ShiftID" out), so
            // renaming either one changes what is read or sent.
            js.put("Packet",Packet);
            js.put("ShiftID",Shiftid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new RequestManager(getApplicationContext(), new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean requestStatus = response.getBoolean("Status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }).makeRequest("GeneralService", js);
    }
}
