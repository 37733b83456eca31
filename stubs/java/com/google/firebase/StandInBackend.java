/*
 * Stand-in helper shared by the Firebase stand-ins in stubs/java (no registry serves Firebase).
 * They talk to the stand-in server at the Firebase REST hosts with plain HttpURLConnection on a
 * background thread and complete their Tasks on the main looper.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInBackend {
    /** The project and bucket the stand-ins address (the app ships no google-services.json). */
    public static final String PROJECT = "rydecaptain";
    public static final String BUCKET = PROJECT + ".appspot.com";
    public static final String JSON = "application/json; charset=utf-8";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "firebase-standin");
        t.setDaemon(true);
        return t;
    });

    public interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private StandInBackend() {}

    /** The application, as the real SDK gets it without being handed a Context. */
    public static Context context() {
        return ActivityThread.currentApplication();
    }

    /** A per-install id, kept in the app's preferences. */
    public static synchronized String installationId() {
        SharedPreferences prefs = context().getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", id).apply();
        }
        return id;
    }

    public static void onMain(Runnable r) {
        MAIN.post(r);
    }

    /** Sends on a background thread; the Task completes on the main looper with the parsed reply. */
    public static <T> Task<T> send(String method, String url, String contentType, Callable<byte[]> body,
                                   Parser<T> parser) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        IO.execute(() -> {
            try {
                T result = parser.parse(request(method, url, contentType, body == null ? null : body.call()));
                MAIN.post(() -> source.setResult(result));
            } catch (Exception e) {
                MAIN.post(() -> source.setException(e));
            }
        });
        return source.getTask();
    }

    /** One blocking request; a status of 300 or more is an IOException carrying the reply. */
    public static String request(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        if (code >= 300) throw new IOException("HTTP " + code + " from " + url + ": " + text);
        return text;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
