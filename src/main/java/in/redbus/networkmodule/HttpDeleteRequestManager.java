/*
 * Runs DELETE requests. Each attempt refuses to start once cancellation is flagged, passes the
 * request through its interceptors and enqueues it through BaseRequestManager, which chooses the
 * DELETE form with or without a body. Replies are mapped by a new string mapper on each attempt,
 * and any exception raised while starting is posted to the listener instead of being thrown.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.customException.HttpRequestAleadyCancelledException;
import in.redbus.networkmodule.mapper.StringRequestToStringResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

/**
 * This class handles the delete requests
 *
 * @param <T> generic type for the expected pojo to get mapped.
 */
class HttpDeleteRequestManager<T> extends BaseRequestManager<T> {

    public HttpDeleteRequestManager(RequestPOJO<T> requestPojo, OnResponseListener<T> responseHandler) {
        super(requestPojo, responseHandler);
    }

    @Override
    void requestForCloudDataAsync() {
        try {
            // The cancellation exception is caught below, so a cancelled request reaches the
            // listener as an error.
            if (checkIsCallCancelled()) {
                throw new HttpRequestAleadyCancelledException();
            }
            modifyRequestPojo();

            enqueCall();
        } catch (Exception e) {
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), e);
        }
    }

    @Override
    SupportedRequest requestType() {
        return SupportedRequest.DELETE;
    }

    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager manager) {
        // The mapper is built from the request after the interceptors ran, and the handler gets
        // the manager's request, listener and retry handler.
        setResponseMapper(new StringRequestToStringResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(manager.getRequestPojo(), manager.getListener(), manager.getRetryhandlerInstance(), getResponseMapper()));
    }
}
