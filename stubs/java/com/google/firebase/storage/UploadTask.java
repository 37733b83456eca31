/*
 * Stand-in for Cloud Storage for Firebase's upload task (com.google.firebase:firebase-storage,
 * not served by any registry): sends the file's bytes to the stand-in server and reports
 * progress, success or failure on the main thread.
 */
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandInBackend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    UploadTask(StorageReference ref, Uri file) {
        ContentResolver resolver = StandInBackend.context().getContentResolver();
        String type = resolver.getType(file);
        StandInBackend.send("POST", StorageReference.HOST + ref.bucket + "/o?name=" + Uri.encode(ref.path),
                type == null ? "application/octet-stream" : type,
                () -> StandInBackend.readAll(resolver.openInputStream(file)),
                body -> new TaskSnapshot())
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        result.setException(task.getException());
                        return;
                    }
                    for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(task.getResult());
                    result.setResult(task.getResult());
                });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    /** Called once the whole file has been sent. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    /** The state of an upload, handed to the listeners. */
    public class TaskSnapshot {
    }
}
