/*
 * Stand-in for Google Nearby Messages (com.google.android.gms:play-services-nearby, not served by
 * any registry). The devices in range are the other GoogleApiClients of this process: a message
 * published through one client is found, on the main thread, by the listeners subscribed through
 * the others, whether they subscribe before or after the publish.
 */
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Messages {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Entry<Message>> published = new ArrayList<>();
    private final List<Entry<MessageListener>> subscribed = new ArrayList<>();

    public synchronized PendingResult<Status> publish(GoogleApiClient client, Message message) {
        Entry<Message> publication = new Entry<>(client, message);
        published.add(publication);
        for (Entry<MessageListener> s : subscribed) found(publication, s);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener) {
        Entry<MessageListener> subscription = new Entry<>(client, listener);
        subscribed.add(subscription);
        for (Entry<Message> p : published) found(p, subscription);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private void found(Entry<Message> publication, Entry<MessageListener> subscription) {
        if (publication.client != subscription.client) main.post(() -> subscription.item.onFound(publication.item));
    }

    private static final class Entry<T> {
        final GoogleApiClient client;
        final T item;

        Entry(GoogleApiClient client, T item) {
            this.client = client;
            this.item = item;
        }
    }
}
