/*
 * Runs GET requests and checks the disk cache before going to the network. Each attempt stops if
 * cancellation is flagged, runs the interceptors, and then asks the cache handler to answer from
 * stored data. Only when nothing is dispatched from the cache is the call enqueued through
 * BaseRequestManager, and any exception raised along the way is posted to the listener.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.cache.Cache;
import in.redbus.networkmodule.cache.CacheResponseManager;
import in.redbus.networkmodule.customException.HttpRequestAleadyCancelledException;
import in.redbus.networkmodule.mapper.StringRequestToStringResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

/**
 * This class will handle the requests of type GET.
 *
 * @param <T> the expected pojo response for the request.
 */
class HttpGetRequestManager<T> extends BaseRequestManager<T> {

    /**
     * Disk cache taken from the shared provider when the manager is built.
     */
    private final Cache cache;

    /**
     * Wraps the cache and decides whether a stored response can be sent to the listener.
     */
    private final CacheResponseManager cacheHandler;

    public HttpGetRequestManager(RequestPOJO<T> requestPojo, OnResponseListener<T> responseHandler) {
        super(requestPojo, responseHandler);
        this.cache = CacheInstanceProvider.getDiskBasedCache();
        this.cacheHandler = new CacheResponseManager(cache);
    }

    @Override
    void requestForCloudDataAsync() {
        try {

            // Caught below, so a cancelled request is reported to the listener as an error.
            if (checkIsCallCancelled()) {
                throw new HttpRequestAleadyCancelledException();
            }
            modifyRequestPojo();

            // The cache is checked after the interceptors run, so it sees the request in its final
            // form. When it dispatches a stored response, no network call is made.
            if (!cacheHandler.isCacheDispatched(getRequestPojo(), getListener(), null)) {
                enqueCall();
            }
        } catch (Exception e) {
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), e);
        }
    }

    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager manager) {
        // A new string mapper is made for every enqueued call and handed to the response handler
        // with the manager's retry handler.
        setResponseMapper(new StringRequestToStringResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(manager.getRequestPojo(), manager.getListener(), manager.getRetryhandlerInstance(), getResponseMapper()));
    }

    @Override
    SupportedRequest requestType() {
        return SupportedRequest.GET;
    }
}
