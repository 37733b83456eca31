/*
 * getGenericResponseHandler builds a handler from the request, listener, retry handler and mapper,
 * and that handler is passed to the constructor. getResponseCallback returns the same object as a
 * raw Retrofit Callback, so the handler itself receives the call's result.
 */
package in.redbus.networkmodule.responsehandler;

import in.redbus.networkmodule.GenericResponseHandler;
import in.redbus.networkmodule.OnResponseListener;
import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.mapper.ResponseMapper;

import retrofit2.Callback;

/**
 * Hands a request manager's response handler to Retrofit as the call's callback.
 */
public class GenericResponseHandlerWrapper {

    private final GenericResponseHandler handler;

    public GenericResponseHandlerWrapper(GenericResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * Static, so a handler can be built before any wrapper exists.
     */
    public static GenericResponseHandler getGenericResponseHandler(RequestPOJO requestPOJO, OnResponseListener listener,
                                                                   GenericResponseHandler.RetryHandler retryHandler, ResponseMapper mapper) {
        return new GenericResponseHandler(requestPOJO, listener, retryHandler, mapper);
    }

    public Callback getResponseCallback() {
        return handler;
    }
}
