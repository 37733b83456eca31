/*
 * Runnable that retries a request later through its retry handler while holding both only weakly,
 * so a pending retry does not keep them alive.
 */
package in.redbus.networkmodule;

import java.lang.ref.WeakReference;

public class WeakRunnable implements Runnable {
    /*
     * a helper class for retrying a request without holding strong references to it
     */
    private final WeakReference<RequestPOJO> requestPojoWeakRef;
    private final WeakReference<GenericResponseHandler.RetryHandler> retryhandlerWeakRef;

    public WeakRunnable(RequestPOJO requestPojo, GenericResponseHandler.RetryHandler handler) {
        requestPojoWeakRef = new WeakReference<RequestPOJO>(requestPojo);
        retryhandlerWeakRef = new WeakReference<GenericResponseHandler.RetryHandler>(handler);

    }

    @Override
    public void run() {
        // If the handler was collected, the run does nothing; the request may still arrive as null
        // if only it was collected.
        GenericResponseHandler.RetryHandler handler = retryhandlerWeakRef != null ? retryhandlerWeakRef.get() : null;
        if (handler != null) {
            handler.handleRetry(requestPojoWeakRef.get());
        }
    }

}
