/*
 * Queues outgoing packets in a local database and sends them to server services one at a time,
 * deleting each row after the server answers with a true Status and trying again 30 seconds later
 * otherwise. onPacketIncome and insertPollingData store rows with priority "1" or "2". read
 * fetches a row, send posts it through RequestManager, and delete removes it and calls read again,
 * so the chain keeps draining the queue while the device is online. The shared isOnline and
 * isWaiting flags restart the chain when connectivity returns, or when a write lands after the
 * queue was found empty. A partial wake lock, with a two-minute timeout, is held around each
 * asynchronous step, and some constructors take view pairs that a successful upload swaps, their
 * tag also choosing the image upload service.
 */
package com.ralvimex.drive.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.interfaces.NetworkManager;
import com.ralvimex.drive.model.ServerPacket;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingController implements NetworkManager.NetworkHandler {

    private DatabaseHelper databaseHelper;
    private Handler handler;
    private NetworkManager networkManager;
    private SharedPreference preferences;
    private PowerManager.WakeLock wakeLock;

    /**
     * Last known connectivity, set by the constructors and afterwards changed only by
     * onNetworkUpdate; retry and write consult it before reading.
     */
    private boolean isOnline;
    /**
     * Set true when read finds no row; the next successful write then restarts the read chain and
     * clears it again.
     */
    private boolean isWaiting;
    private Context context;
    /**
     * Registered in start for the BROADCAST_LOCATION action and unregistered in stop.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    Button btn_click;
    ImageView img_view;
    /**
     * Tag from the second constructor; it decides which views send swaps and whether extras and
     * GoSafe images use the V2 upload service. The default empty string matches no tag.
     */
    String values = "";

    Button btn_mask;
    ImageView img_mask;

    Button btn_infographiccard;
    ImageView img_infographiccard;
    /**
     * Tag from the third constructor; only "InfographicCard" makes a successful send swap the
     * infographic views and stop this controller.
     */
    String value1 = "";

    /**
     * Holds the last packet passed to onPacketIncome.
     */
    String packet_main;

    Button btn_safetyVideo;
    ImageView img_safetyVideo;
    boolean check_safetyvideo;
    boolean safetyvideo_status;

    /**
     * Builds a controller with no views: values and value1 stay empty, so the view branches in
     * send never match. Any exception is printed, and the fields set after the failing step stay
     * null.
     */
    public TrackingController(Context context) {
        try {
            this.context = context;
            new Helper(context);
            handler = new Handler();
            preferences = new SharedPreference(context);
            networkManager = new NetworkManager(context, this);
            isOnline = networkManager.isOnline();
            databaseHelper = new DatabaseHelper(context);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off, so queued work
            // can finish.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TrackingController.class.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag chooses where the views go: "SanitisationKit" fills btn_click and img_view, the four
     * mask tags fill btn_mask and img_mask, and any other tag stores no views. A null tag throws
     * at the first equalsIgnoreCase, which the catch absorbs, leaving handler, preferences,
     * networkManager, databaseHelper and wakeLock null.
     */
    public TrackingController(Context context, Button btn_mask, ImageView img_mask,
                              String values) {

        try {
            this.values = values;
            this.context = context;

            if(values.equalsIgnoreCase("SanitisationKit")) {

                this.context = context;
                this.img_view = img_mask;
                this.btn_click = btn_mask;
            }

            if(values.equalsIgnoreCase("Pickupfacemask")) {

                this.context = context;
                this.btn_mask = btn_mask;
                this.img_mask = img_mask;

            }

            if(values.equalsIgnoreCase("Pickupfacemask_Extras")) {

                this.context = context;
                this.btn_mask = btn_mask;
                this.img_mask = img_mask;

            }

            if(values.equalsIgnoreCase("facemask_Extras")) {

                this.context = context;
                this.btn_mask = btn_mask;
                this.img_mask = img_mask;

            }

            if(values.equalsIgnoreCase("FaceMask"))  {

                this.context = context;
                this.btn_mask = btn_mask;
                this.img_mask = img_mask;

            }

            Log.e("values--->" + this.values, "values---->" + values);

            handler = new Handler();
            new Helper(context);

            preferences = new SharedPreference(context);
            networkManager = new NetworkManager(context, this);
            isOnline = networkManager.isOnline();
            databaseHelper = new DatabaseHelper(context);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TrackingController.class.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the views in the infographic fields whatever the tag, and puts the tag into value1
     * while values stays empty.
     */
    public TrackingController(Context context, Button btn_infographiccard,
                              ImageView img_infographiccard, String values, int number) {

        try {
            this.context = context;
            this.value1 = values;

            this.btn_infographiccard = btn_infographiccard;
            this.img_infographiccard = img_infographiccard;

            Log.e("values--->" + this.value1, "values---->" + values);

            handler = new Handler();
            new Helper(context);

            preferences = new SharedPreference(context);
            networkManager = new NetworkManager(context, this);
            isOnline = networkManager.isOnline();
            databaseHelper = new DatabaseHelper(context);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TrackingController.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void lock() {
        try {
            // Wake locks count references by default, so every lock here is paired with an unlock
            // in the matching callback; the 120000 ms timeout frees the lock even if a callback
            // never arrives.
            wakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unlock() {
        // Checking isHeld keeps release from throwing once the timeout has already freed the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Drains the queue at once if the device was online at construction, then starts network
     * monitoring, which reports later changes through onNetworkUpdate.
     */
    public void start() {
        try {
            if (isOnline) {
                read();
            }

            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("BROADCAST_LOCATION");
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            networkManager.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            networkManager.stop();
            if (receiver != null) {
                // unregisterReceiver throws if the receiver was never registered; the catch
                // absorbs this. send also calls stop after an InfographicCard upload succeeds.
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkUpdate(boolean isOnline) {
        try {
            // Only transitions act. Going from offline to online clears isWaiting, restarts the
            // read chain and queues a network alert with 1. Going from online to offline queues
            // the alert with 0, which is sent once the chain runs again. An unchanged state is
            // only stored.
            if (!this.isOnline && isOnline) {
                isWaiting = false;
                read();
                onPacketIncome(new Helper(context).frameNetworkAlert("SUNDRIVENETCHG", 1));
            } else if (this.isOnline && !isOnline) {
                onPacketIncome(new Helper(context).frameNetworkAlert("SUNDRIVENETCHG", 0));
            }

            // Assigned after the branches so that they compare the old state with the new one.
            this.isOnline = isOnline;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a polling packet at priority "2" and skips empty strings. A null argument throws
     * before unlock, and the catch absorbs it, so that lock is freed only by its timeout.
     */
    public void insertPollingData(String data) {
        try {
            lock();

            if (data.length() > 0) {
                write(data, "2");
            }

            unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a packet at priority "1"; unlike insertPollingData, this path does not check for
     * empty data.
     */
    public void onPacketIncome(String data) {
        try {
            packet_main = data;
            write(data, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row asynchronously. On success, if the chain had stopped at an empty queue while
     * online, read restarts it. A failed insert only frees the lock, and the packet is not stored.
     */
    private void write(String data, String priority) {
        try {
            lock();

            databaseHelper.insertPacketAsync(data, priority, new DatabaseHelper.DatabaseHandler<Void>() {
                @Override
                public void onComplete(boolean status, Void data) {
                    if (status) {
                        if (isOnline && isWaiting) {
                            read();
                            isWaiting = false;
                        }
                    }
                    unlock();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next row in the order DatabaseHelper chooses. A row with status "0" is sent, a
     * row with any other status is deleted without sending, no row sets isWaiting, and a failed
     * query schedules retry. Each branch hands off to the next step, so the chain continues.
     */
    private void read() {
        try {
            lock();
            databaseHelper.selectPacketAsync(new DatabaseHelper.DatabaseHandler<ServerPacket>() {
                @Override
                public void onComplete(boolean status, ServerPacket data) {
                    if (status) {
                        if (data != null) {
                            if (data.getStatus().equals("0")) {
                                try {
                                    send(data.getCmdstr(), data.getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                delete(data.getId());
                            }
                        } else {
                            isWaiting = true;
                        }
                    } else {
                        retry();
                    }
                    unlock();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a row. On success it reads the next row, which closes the read, send, delete loop;
     * on failure it retries in 30 seconds.
     */
    private void delete(String id) {
        try {
            log("delete", id);
            lock();
            databaseHelper.deletePositionAsync(id, new DatabaseHelper.DatabaseHandler<Void>() {
                @Override
                public void onComplete(boolean status, Void data) {
                    if (status) {
                        read();
                    } else {
                        retry();
                    }
                    unlock();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(final String packet, final String id) {
        try {
            String _packet = packet.trim();
            // The packet type is the text before the first pipe; for example "$SUNPOLL|..." gives
            // "$SUNPOLL", which getURLCmd maps to "PollingProcess|PollingCMD".
            String _packetType = _packet.split("\\|")[0];

            final String _urlCmd = getURLCmd(_packetType);

            JSONObject jObj = new JSONObject();

            try {
                // These two services have no parameter part, so the body carries Packet and
                // ShiftID, with ShiftID defaulting to "0". For the others the key is the text
                // after the pipe, for example {"PollingCMD": packet}. The packet is sent
                // untrimmed.
                if (_urlCmd.equals("GeneralService") || _urlCmd.equals("DriverappSendAlerts")) {

                    jObj.put("Packet", packet);
                    jObj.put("ShiftID", preferences.getString("SHIFTID", "0"));

                } else {
                    String url = _urlCmd.split("\\|")[1];
                    jObj.put(url, packet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            lock();
            RequestManager manager = new RequestManager(context, new ApiResponseInterface() {
                @Override
                public void onResponse(JSONObject JO) {
                    try {

                        // The view updates below run only on a successful Status; the matching tag
                        // decides which views change.
                        if (JO.optString("Status").equalsIgnoreCase("true")) {
                            if (value1.equalsIgnoreCase("InfographicCard")) {
                                btn_infographiccard.setVisibility(View.GONE);
                                img_infographiccard.setVisibility(View.VISIBLE);
                                stop();
                            }
                        }

                        if (JO.optString("Status").equalsIgnoreCase("true")) {
                            if (values.equalsIgnoreCase("SanitisationKit")) {
                                btn_click.setVisibility(View.GONE);
                                img_view.setVisibility(View.VISIBLE);
                                SharedPreference spf = new SharedPreference(context);

                                Calendar calTime = Calendar.getInstance();

                                float time_in_millis = calTime.getTimeInMillis();

                                spf.putFloat("camera_click_time", time_in_millis);

                            }
                        }

                        // No constructor stores views under this tag, so the null checks guard
                        // views that may be unset.
                        if (JO.optString("Status").equalsIgnoreCase("true") && values.equalsIgnoreCase("SanitisationKit_true")) {

                            check_safetyvideo = true;
                            safetyvideo_status = true;

                            if (btn_click != null && img_view != null) {
                                btn_click.setVisibility(View.GONE);
                                img_view.setVisibility(View.VISIBLE);
                            }

                            if (btn_safetyVideo != null && img_safetyVideo != null) {
                                btn_safetyVideo.setVisibility(View.GONE);
                                img_safetyVideo.setVisibility(View.VISIBLE);
                            }

                        }

                        // Relies on the second constructor having stored btn_mask and img_mask for
                        // these tags; if it did not, the exception goes to the catch, which still
                        // deletes or retries.
                        if (JO.optString("Status").equalsIgnoreCase("true") && (values.equalsIgnoreCase("FaceMask") || values.equalsIgnoreCase("facemask_Extras"))) {
                            btn_mask.setVisibility(View.GONE);
                            img_mask.setVisibility(View.VISIBLE);
                        }


                        // The row is deleted only on a true Status. A missing or non-boolean
                        // Status counts as false and is retried.
                        if (JO.optBoolean("Status")) {
                            // The server's Response text goes to GPRSService before the row is
                            // deleted.
                            GPRSService.onServerMessage(JO.optString("Response"));
                            delete(id);
                        } else {
                            retry();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A view update that throws must not stall the queue, so the same delete
                        // or retry choice is made here.
                        if (JO.optBoolean("Status")) {
                            delete(id);
                        } else {
                            retry();
                        }
                    }

                    unlock();
                }

                @Override
                public void onFailure(String error) {
                    // The row stays in the database and is picked up by the next read.
                    retry();
                    unlock();
                }
            });

            // The service name is the text before the pipe, for example "PollingProcess"; for a
            // value with no pipe, such as "GeneralService", it is the whole value. The lock taken
            // above is freed in onResponse or onFailure.
            manager.makeRequest(_urlCmd.split("\\|")[0], jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retry() {
        try {
            // Reads again after 30 000 ms, but only if still online; when offline, onNetworkUpdate
            // restarts the chain instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOnline) {
                        read();
                    }
                }
            }, 30 * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a packet type to "ServiceName|ParameterName" (or just the service name).
    private String getURLCmd(String cmd) {
        String cmdUrl = "";
        // Types not listed here fall through to the default "GeneralService", whose body is built
        // with Packet and ShiftID.
        switch (cmd) {

            case "$SUNPOLL": {
                cmdUrl = "PollingProcess|PollingCMD";
                break;
            }

            case "$SUNBIDRES": {
                cmdUrl = "UpdateBidResponse|BiddingCMD";
                break;
            }

            case "$SUNGEOFENCEALERT": {
                cmdUrl = "DriverappSendAlerts";
                break;
            }

            case "$SUNFCMREG": {
                cmdUrl = "FireBaseAppRegistration|RegCMD";
                break;
            }

            case "$SUNDRIVERIMGULOAD":
            case "$SUNGOUTODMTRIMGULOAD":
            case "$SUNPICKODMTRIMGULOAD":
            case "$SUNFUELIMGULOAD":
            case "$SUNTAXIDSIMGUPLOAD":
            case "$SUNDSIMGUPLOAD":
                cmdUrl = "DriverAppUploadImages|PODImageUploadCMD";

                break;
            // When values equals one of the two extras tags, the inequality checks always hold, so
            // V2 is chosen only for "Pickupfacemask_Extras" and "facemask_Extras"; "FaceMask"
            // keeps the first service.
            case "$SUNEXTRASIMGULOAD": {
                cmdUrl = "DriverAppUploadImages|PODImageUploadCMD";

                try {
                    if ((values.equals("Pickupfacemask_Extras") && !values.equals("Pickupfacemask")) ||
                            values.equals("facemask_Extras") && !values.equals("FaceMask")) {
                        cmdUrl = "DriverAppUploadImagesV2|PODImageUploadCMD";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            }

            // The body key is "Packet", taken from the part after the pipe.
            case "$SUNDISCOUNTLOGS": {
                cmdUrl = "DiscountingLogs|Packet";
                break;
            }
            case "$SUNGOSAFEIMGUPLOAD": {
                cmdUrl = "DriverAppUploadImages|PODImageUploadCMD";

                try {
                    if ((values.equals("Pickupfacemask_Extras") && !values.equals("Pickupfacemask")) ||
                            values.equals("facemask_Extras") && !values.equals("FaceMask")) {
                        cmdUrl = "DriverAppUploadImagesV2|PODImageUploadCMD";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            }

            case "$SUNSERVERRES": {
                cmdUrl = "UpdateMobileJobDispatcherStatus|UpdateJobRecStatusCMD";
                break;
            }


            // Login, logout and status packets all share one service and parameter.
            case "$SUNEMPLOGIN":
            case "$SUNEMPLOGOUT":
            case "$SUNEMPSTATUS": {
                cmdUrl = "UpdateEmployeeStatus|EmpStatusCMD";
                break;
            }

            default: {
                cmdUrl = "GeneralService";
                break;
            }
        }

        return cmdUrl;
    }

    private void log(String tag, String message) {
    }
}
