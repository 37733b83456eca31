/*
 * Runs one HTTP request from start to finish. It keeps the request data and the listener, runs the
 * request's interceptors, builds a Retrofit call for the subclass's verb and enqueues it with a
 * callback that the subclass supplies. A subclass's requestForCloudDataAsync calls
 * modifyRequestPojo and then enqueCall. enqueCall rewrites the URL, picks the Retrofit method in
 * getrawCallInstance and stores the call. When retries are configured, the constructor keeps a
 * clone of the request. handleRetry, which the response handler calls back later, rebuilds the
 * request from that clone and runs requestForCloudDataAsync again.
 */
package in.redbus.networkmodule;

import android.util.Log;

import in.redbus.networkmodule.mapper.ResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.NetworkInterceptorChain;
import in.redbus.networkmodule.utils.NetworkUtility;

import java.util.HashMap;

import retrofit2.Call;

/**
 * This class is basic request handler class which needs to be extended by all the request type like GET , PUT, POST, DELETE , FILE UPLOAD and FILE DOWNLOAD
 *
 * @param <T> is a expectedResult class which is to be used for the response deserialization.
 */
public abstract class BaseRequestManager<T> implements GenericResponseHandler.RetryHandler<T> {
    /**
     * Receives the result or the error; it is fixed for the life of the manager, so every retry
     * reports to the same listener.
     */
    private final OnResponseListener<T> listener;
    /**
     * Checked by subclasses before each attempt, and by handleRetry before a retry is sent.
     */
    private boolean cancelCallRequest = false;
    /**
     * The request currently in use; modifyRequestPojo replaces it with the interceptors' output,
     * and handleRetry replaces it with a fresh clone.
     */
    private RequestPOJO<T> requestPojo;
    /**
     * Copy taken in the constructor, before any interceptor or URL rewrite, and used as the
     * starting point of each retry; it stays null when retryCount is 0 or less.
     */
    private RequestPOJO<T> clonePOJO;
    /**
     * The last enqueued call, kept so handleRetry can check whether it was cancelled.
     */
    private Call<String> call;
    /**
     * Set by the subclass's responseHandler each time a call is enqueued, then handed to the
     * response handler.
     */
    private ResponseMapper responseMapper;

    protected BaseRequestManager(RequestPOJO<T> requestPojo, OnResponseListener<T> responseHandler) {
        this.requestPojo = requestPojo;
        this.listener = responseHandler;
        // Cloning here, before requestForCloudDataAsync runs the interceptors, takes the retry
        // copy from the request as the caller built it.
        makeCloneObjectForRetry(requestPojo);
    }

    protected boolean checkIsCallCancelled() {
        return cancelCallRequest;
    }

    protected RequestPOJO<T> getRequestPojo() {
        return requestPojo;
    }

    protected void setCall(Call<String> call) {
        this.call = call;
    }

    protected OnResponseListener<T> getListener() {
        return listener;
    }

    /**
     * An interceptor may return a different object, so the field is reassigned instead of the
     * request being edited in place.
     */
    protected void modifyRequestPojo() throws Exception {
        requestPojo = requestInterceptorProcessor(requestPojo);
    }

    private void makeCloneObjectForRetry(RequestPOJO<T> pojo) {
        // For example, a retryCount of 0 leaves clonePOJO null, and handleRetry then returns
        // without sending anything.
        if (pojo.retryCount > 0) {
            try {
                this.clonePOJO = (RequestPOJO<T>) pojo.clone();
            } catch (CloneNotSupportedException e) {
                // A failed clone is only printed; the manager then acts as if no retries were set.
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void handleRetry(RequestPOJO cloneRequestpojo) {
        try {
            if (clonePOJO == null || cloneRequestpojo == null)
                return;
            requestPojo = (RequestPOJO<T>) clonePOJO.clone();
            // Takes the count from the failed request, which GenericResponseHandler has already
            // decremented. For example, a request built with 2 arrives here with 1 after one
            // failure, so the fresh clone is set to 1 and the countdown does not restart.
            requestPojo.retryCount = cloneRequestpojo.retryCount;

            // A retry is dropped only when cancellation was requested and the stored call is
            // missing or already cancelled.
            if (cancelCallRequest) {
                if (call == null || call.isCanceled()) {
                    Log.e(this.getClass().getName(), "This call is already cancelled");
                    return;
                }
            }
            // Goes back into the subclass flow, so the interceptors run again on the fresh clone
            // and the URL is rebuilt.
            requestForCloudDataAsync();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    abstract void requestForCloudDataAsync();

    abstract SupportedRequest requestType();

    /**
     * Subclasses create a new response mapper inside this method before they wrap the handler.
     */
    abstract GenericResponseHandlerWrapper responseHandler(BaseRequestManager manager);

    /**
     * createCall must run first because it rewrites completeUrl, which getrawCallInstance reads.
     * The call is stored before enqueue so a later retry can check its state.
     */
    protected Call<String> enqueCall() {
        GenericNetworkInterface clientInterface = createCall(requestPojo);
        Call<String> rawCallObject = getrawCallInstance(requestType(), clientInterface);
        setCall(rawCallObject);
        rawCallObject.enqueue(responseHandler(this).getResponseCallback());
        return rawCallObject;
    }

    private GenericNetworkInterface createCall(RequestPOJO request) {
        // The client comes from the shared provider, built with the current request's network
        // client settings.
        GenericNetworkInterface clientInterface = NetworkServiceInstanceProvider.getInstance().createNewGenericInterfaceInstance(request, requestPojo.networkClientProperty);
        // Path variables are filled in before query parameters are appended, and each result is
        // written back into completeUrl.
        String updatedUrl = NetworkUtility.replacePathVariable(request.completeUrl, request.pathkeyValue);
        request.completeUrl = updatedUrl;
        updatedUrl = NetworkUtility.updateUrlwithQueryParams(request.completeUrl, request.getQueryParams());
        request.completeUrl = updatedUrl;
        return clientInterface;
    }

    protected <T> RequestPOJO<T> requestInterceptorProcessor(RequestPOJO<T> requestPojo) throws Exception {
        // Interceptors run in list order and each gets the previous one's output. An empty list
        // returns the input unchanged, and an exception from any interceptor stops the chain and
        // reaches the caller.
        for (NetworkInterceptorChain iChain : requestPojo.getInterceptors()) {
            requestPojo = (RequestPOJO<T>) iChain.interceptRequest(requestPojo);
        }
        return requestPojo;
    }

    protected ResponseMapper getResponseMapper() {
        return responseMapper;
    }

    protected void setResponseMapper(ResponseMapper responseMapper) {
        this.responseMapper = responseMapper;
    }

    /**
     * Null headers and null bodies are replaced by empty maps before they are handed to Retrofit.
     * FILE_DOWNLOAD does the same for its headers.
     */
    private Call getrawCallInstance(SupportedRequest requestType, GenericNetworkInterface clientInterface) {
        switch (requestType) {
            case GET: {
                return clientInterface.getRequest(getRequestPojo().completeUrl, getRequestPojo().getHeaders() == null ? new HashMap<String, Object>() : getRequestPojo().getHeaders());
            }
            case POST: {
                return clientInterface.postRequest(requestPojo.completeUrl, requestPojo.getHeaders() == null ? new HashMap<String, Object>() : requestPojo.getHeaders(),
                        requestPojo.requestJsonBody == null ? new HashMap<String, Object>() : requestPojo.requestJsonBody);
            }
            case PUT: {
                return clientInterface.putRequest(requestPojo.completeUrl, requestPojo.getHeaders() == null ? new HashMap<String, Object>() : requestPojo.getHeaders(),
                        requestPojo.requestJsonBody == null ? new HashMap<String, Object>() : requestPojo.requestJsonBody);
            }
            case DELETE: {
                // Retrofit's plain DELETE cannot carry a body, so the body form is used only when
                // a JSON body is present.
                if (requestPojo.requestJsonBody != null) {
                    return clientInterface.deleteRequest(getRequestPojo().completeUrl, getRequestPojo().getHeaders() == null ? new HashMap<String, Object>() : getRequestPojo().getHeaders(), requestPojo.requestJsonBody);
                } else {
                    return clientInterface.deleteRequest(getRequestPojo().completeUrl, getRequestPojo().getHeaders() == null ? new HashMap<String, Object>() : getRequestPojo().getHeaders());
                }
            }
            case PATCH: {
                return clientInterface.patchRequest(requestPojo.completeUrl, requestPojo.getHeaders() == null ? new HashMap<String, Object>() : requestPojo.getHeaders(),
                        requestPojo.requestJsonBody == null ? new HashMap<String, Object>() : requestPojo.requestJsonBody);
            }
            case FILE_DOWNLOAD: {
                return clientInterface.downloadFile(requestPojo.completeUrl, requestPojo.getHeaders() == null ? new HashMap<String, Object>() : requestPojo.getHeaders());
            }
            case FILE_UPLOAD: {
                NetworkUploadedFilePOJO uploadfileInfoPOJO = requestPojo.uploadfileInfoPOJO;
                throw null;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns this manager, which the response handler calls back through handleRetry.
     */
    protected GenericResponseHandler.RetryHandler getRetryhandlerInstance() {
        return this;
    }

    /**
     * Internal list of request kinds used to choose the Retrofit method; it adds file download and
     * upload to the HTTP verbs.
     */
    public enum SupportedRequest {
        FILE_DOWNLOAD, GET, POST, PUT, DELETE, FILE_UPLOAD, PATCH
    }
}
