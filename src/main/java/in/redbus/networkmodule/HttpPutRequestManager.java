/*
 * Runs PUT requests. Each attempt refuses to start once cancellation is flagged, then runs the
 * request's interceptors and enqueues a PUT with headers and a JSON body through
 * BaseRequestManager. Each reply goes to a new string mapper, and the response handler can call
 * back into this manager for retries. Any exception raised while starting is sent to the listener.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.customException.HttpRequestAleadyCancelledException;
import in.redbus.networkmodule.mapper.StringRequestToStringResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

/**
 * This class handles the Http Put requests.
 * @param <T> generic type for the expected pojo mapping for the request.
 */
class HttpPutRequestManager<T> extends BaseRequestManager<T> {

    public HttpPutRequestManager(RequestPOJO requestPojo, OnResponseListener responseHandler) {
        super(requestPojo, responseHandler);
    }

    @Override
    void requestForCloudDataAsync() {
        try {
            // The thrown exception is caught below, so the listener sees cancellation as an error.
            if (checkIsCallCancelled()) {
                throw new HttpRequestAleadyCancelledException();
            }
            modifyRequestPojo();
            // Reached only after every interceptor has succeeded.
            enqueCall();
        } catch (Exception e) {
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), e);
        }
    }

    @Override
    SupportedRequest requestType() {
        return SupportedRequest.PUT;
    }

    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager manager) {
        // A new mapper is created per enqueue from the current request, then wrapped with the
        // manager's listener and retry handler.
        setResponseMapper(new StringRequestToStringResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(manager.getRequestPojo(), manager.getListener(), manager.getRetryhandlerInstance(), getResponseMapper()));
    }
}
