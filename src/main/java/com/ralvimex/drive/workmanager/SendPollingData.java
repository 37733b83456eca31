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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Posts the packet and shift id from its input data to the GeneralService endpoint, blocking the
 * worker thread until a callback reports back. The callbacks record the outcome in requestSent and
 * release requestDone. doWork waits on that latch before choosing success or retry.
 */
public class SendPollingData extends Worker {

    /**
     * Released by either callback. A release that happens before await is called still lets await
     * return at once.
     */
    private final CountDownLatch requestDone = new CountDownLatch(1);
    /**
     * Marked volatile because the callback that writes it may run on a different thread from
     * doWork.
     */
    private volatile boolean requestSent;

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
        try {
            // A five-minute timeout, an interrupt, or a failed or unparsable response each yields
            // retry, so WorkManager schedules the packet again.
            if (!requestDone.await(5, TimeUnit.MINUTES)) {
                return Result.retry();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared when it threw.
            Thread.currentThread().interrupt();
            return Result.retry();
        }
        if (!requestSent) {
            return Result.retry();
        }
        Data output = new Data.Builder().putString("work_result", "Jobs Finished").build();
        // The result is success only once the request has been accepted.
        return Result.success(output);
    }

    private void processpollingdata(String Packet, String Shiftid) {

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
                    // The parsed status decides whether the packet counts as sent.
                    requestSent = response.getBoolean("Status");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    requestDone.countDown();
                }
            }

            @Override
            public void onFailure(String error) {
                requestDone.countDown();
            }
        }).makeRequest("GeneralService", js);
    }
}
