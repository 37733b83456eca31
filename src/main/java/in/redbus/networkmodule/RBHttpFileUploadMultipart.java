/*
 * Request manager for multipart file uploads, with no cache step. It rewrites the request and
 * enqueues the network call, and its response handler maps the upload response to a String.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.mapper.FileUploadRequestTOStringResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

/**
 * request manager for file uploads
 *
 * @param <T> response type
 */
 public class RBHttpFileUploadMultipart<T> extends BaseRequestManager<T> {

    public RBHttpFileUploadMultipart(RequestPOJO<T> requestPojo, OnResponseListener<T> listener) {
        super(requestPojo, listener);
    }

    @Override
    void requestForCloudDataAsync() {
        try {
            // Unlike the downloader, a cancelled upload returns without telling the listener.
            if (checkIsCallCancelled())
                return;
            modifyRequestPojo();
            enqueCall();
        } catch (Exception exception) {
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), exception);
        }
    }

    @Override
    SupportedRequest requestType() {
        return SupportedRequest.FILE_UPLOAD;
    }

    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager baseRequestManager) {
        // The mapper is set first because the wrapper reads it through getResponseMapper. This
        // uses its own request and listener rather than those of the argument.
        setResponseMapper(new FileUploadRequestTOStringResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(getRequestPojo(), getListener(), getRetryhandlerInstance(), getResponseMapper()));
    }

}
