package com.ralvimex.drive.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.appcontroller.MyApplication;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.MessageReceived;
import com.ralvimex.drive.network.TrackingController;
import com.ralvimex.drive.utilities.SharedPreference;

/**
 * The packet channel. Packets written here wait in the RAWDATA table until TrackingController has
 * sent them, one by one, to their DriverAppService.svc service. A server message ("$..." packet,
 * or a "SUNEMPTOUCH,..." touch card) that comes back in a reply's Response goes to the listener,
 * the screen in front, on the main thread. While the service runs it writes a polling packet every
 * POLLINGINTERVAL seconds, which is how queued server messages reach the app. The queue is shared,
 * so write() works on any instance, started or not.
 */
public class GPRSService extends Service {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TrackingController controller;
    /** The application the controller was built for (a new one under each test host run). */
    private static MyApplication controllerApp;
    private static MessageReceived listener;

    private final Runnable polling = new Runnable() {
        @Override
        public void run() {
            controller().insertPollingData(new Helper(GPRSService.this).framePollingCmd());
            MAIN.postDelayed(this, pollingIntervalMillis());
        }
    };

    public static void setListener(MessageReceived messageReceived) {
        listener = messageReceived;
    }

    public void write(String packet) {
        if (packet == null) return;
        MAIN.post(() -> controller().onPacketIncome(packet));
    }

    public static void onServerMessage(String message) {
        if (message == null || !message.startsWith("$") && !message.startsWith("SUNEMPTOUCH,")) return;
        MAIN.post(() -> {
            if (listener != null) listener.OnMessageReceived(message);
        });
    }

    private static TrackingController controller() {
        if (controller == null || controllerApp != MyApplication.getInstance()) {
            controllerApp = MyApplication.getInstance();
            controller = new TrackingController(controllerApp);
            controller.start();
        }
        return controller;
    }

    private long pollingIntervalMillis() {
        try {
            long seconds = Long.parseLong(new SharedPreference(this).getDeviceDetails("POLLINGINTERVAL", "30").trim());
            if (seconds > 0) return seconds * 1000L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 30 * 1000L;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MAIN.post(polling);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TrackingService starts this with startForegroundService when it is restarted; it shares
        // TrackingService's notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new NotificationCompat.Builder(this, "10001").setContentTitle("DRIVE")
                    .setContentText("Tracking Started").setSmallIcon(R.mipmap.ic_launcher).build());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MAIN.removeCallbacks(polling);
        super.onDestroy();
    }
}
