/*
 * Stand-in for FCM (com.google.firebase:firebase-messaging, not served by any registry): the
 * stand-in server (fcm.googleapis.com) issues this install's registration token; once the token is
 * known, messages the server holds for it are collected every few seconds and handed to the app's
 * MESSAGING_EVENT service.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String REGISTRATIONS = "https://fcm.googleapis.com/v1/projects/"
            + StandInBackend.PROJECT + "/registrations";
    private volatile String token;
    /** The installation the token was issued to (each install registers anew). */
    private volatile String installation;
    private boolean receiving;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String id = StandInBackend.installationId();
        // The token is cached only in memory, so each new process registers again. The real SDK
        // keeps the token on disk between runs.
        if (token != null && id.equals(installation)) return Tasks.forResult(token);
        return StandInBackend.send("POST", REGISTRATIONS, StandInBackend.JSON,
                () -> new JSONObject().put("installation_id", id).toString().getBytes(StandardCharsets.UTF_8),
                body -> {
                    token = new JSONObject(body).getString("token");
                    installation = id;
                    startReceiving();
                    return token;
                });
    }

    private synchronized void startReceiving() {
        if (receiving) return;
        receiving = true;
        Thread poll = new Thread(() -> {
            while (true) {
                try {
                    JSONArray messages = new JSONObject(StandInBackend.request("GET",
                            REGISTRATIONS + "/" + token + "/messages", null, null)).getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) deliver(messages.getJSONObject(i));
                } catch (Exception e) {
                    Log.w("FirebaseMessaging", "no messages collected: " + e);
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "fcm-standin");
        poll.setDaemon(true);
        poll.start();
    }

    private static void deliver(JSONObject message) throws Exception {
        Bundle extras = new Bundle();
        JSONObject data = message.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putString(key, data.getString(key));
            }
        }
        JSONObject notification = message.optJSONObject("notification");
        if (notification != null) {
            extras.putString(RemoteMessage.TITLE, notification.optString("title", null));
            extras.putString(RemoteMessage.BODY, notification.optString("body", null));
        }
        // Every message, whether notification or data, is handed to the app's service. The real
        // FCM shows notification messages in the system tray itself while the app is in the
        // background.
        StandInBackend.onMain(() -> {
            Context context = StandInBackend.context();
            context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                    .setPackage(context.getPackageName()).putExtras(extras));
        });
    }
}
