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
 * Sends "Packet" and "ShiftId" from the input data to "GeneralService" under keys "Packet" and
 * "ShiftID".
 */
public class SendPollingData extends Worker {

    public SendPollingData(@NonNull Context context, @NonNull WorkerParameters workerParams) {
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
        // The result is success whatever the request does, so WorkManager never retries a lost
        // packet.
        return Result.success(output);
    }

    private void processpollingdata(String Packet, String Shiftid) {

        // org.json omits a key whose value is null, so missing input drops that field.
        JSONObject js = new JSONObject();
        try {
            js.put("Packet",Packet);
            js.put("ShiftID",Shiftid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new RequestManager(getApplicationContext(), new ApiResponseInterface() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The parsed status has no effect.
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
