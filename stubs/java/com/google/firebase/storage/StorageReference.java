/*
 * Stand-in for a Cloud Storage for Firebase reference (com.google.firebase:firebase-storage, not
 * served by any registry): an object path in the stand-in server's bucket; uploads a file and
 * looks up the object's download URL.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInBackend;

import org.json.JSONObject;

public class StorageReference {
    static final String HOST = "https://firebasestorage.googleapis.com/v0/b/";
    final String bucket;
    final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** The URL that serves the object, carrying the download token the server gave it. */
    public Task<Uri> getDownloadUrl() {
        String object = HOST + bucket + "/o/" + Uri.encode(path);
        return StandInBackend.send("GET", object, null, null, body -> {
            String token = new JSONObject(body).getString("downloadTokens").split(",")[0];
            return Uri.parse(object + "?alt=media&token=" + token);
        });
    }
}
