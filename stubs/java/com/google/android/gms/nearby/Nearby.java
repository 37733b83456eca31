/*
 * Stand-in for Google Nearby (com.google.android.gms:play-services-nearby, not served by any
 * registry): the Messages API handle for GoogleApiClient.Builder.addApi and the Messages entry
 * point. Its client connects locally (no Play services needed).
 */
package com.google.android.gms.nearby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.nearby.messages.Messages;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;

public final class Nearby {
    public static final Api<Api.ApiOptions.NoOptions> MESSAGES_API = new Api<>("Nearby.MESSAGES_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                        OnConnectionFailedListener failedListener) {
                    // The client built here never binds to Google Play services, unlike the real
                    // Nearby API, whose client connects through the Play services app.
                    return localClient(looper, callbacks);
                }
            }, new Api.ClientKey<>());

    public static final Messages Messages = new Messages();

    private Nearby() {}

    /**
     * A client that needs no service: connect() succeeds at once, reported on the client's looper
     * (the GoogleApiClient's handler thread); other queries give empty answers.
     */
    private static Api.Client localClient(Looper looper, ConnectionCallbacks callbacks) {
        boolean[] connected = {false};
        return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[] {Api.Client.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "connect":
                            connected[0] = true;
                            new Handler(looper).post(() -> {
                                ((BaseGmsClient.ConnectionProgressReportCallbacks) args[0])
                                        .onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                                callbacks.onConnected(null);
                            });
                            return null;
                        case "disconnect":
                            connected[0] = false;
                            return null;
                        case "isConnected":
                            return connected[0];
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "Nearby local client";
                        case "getScopesForConnectionlessNonSignIn":
                            return Collections.emptySet();
                        default:
                            // Every method not named above answers false, 0, an empty array or
                            // null, where a real client would query the service.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
                    }
                });
    }
}
