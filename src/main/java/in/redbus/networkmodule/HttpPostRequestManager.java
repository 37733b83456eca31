/*
 * Runs POST requests. Each attempt stops if cancellation is flagged, otherwise it passes the
 * request through its interceptors and enqueues a POST with headers and a JSON body through
 * BaseRequestManager. A new string mapper handles each reply, and retries come back through the
 * manager as retry handler. Exceptions raised while starting the attempt are posted to the
 * listener.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.customException.HttpRequestAleadyCancelledException;
import in.redbus.networkmodule.mapper.StringRequestToStringResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

/**
 * This class handles the Http Post requests.
 *
 * @param <T>  This class will handle the requests of type POST.
 */
class HttpPostRequestManager<T> extends BaseRequestManager<T> {

    public HttpPostRequestManager(RequestPOJO<T> requestPojo, OnResponseListener<T> responseHandler) {
        super(requestPojo, responseHandler);
    }

    @Override
    void requestForCloudDataAsync() {
        try {
            // Cancellation is turned into an exception and then into a listener error by the catch
            // below.
            if (checkIsCallCancelled()) {
                throw new HttpRequestAleadyCancelledException();
            }
            modifyRequestPojo();

            // Skipped when an interceptor throws, and the interceptor's exception is reported
            // instead.
            enqueCall();
        } catch (Exception e) {
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), e);
        }
    }

    @Override
    SupportedRequest requestType() {
        return SupportedRequest.POST;
    }

    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager manager) {
        // Built fresh on every enqueue, including retries, from the request as the interceptors
        // left it.
        setResponseMapper(new StringRequestToStringResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(manager.getRequestPojo(), manager.getListener(), manager.getRetryhandlerInstance(), getResponseMapper()));
    }
}
