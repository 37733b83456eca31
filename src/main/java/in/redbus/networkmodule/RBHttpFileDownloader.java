/*
 * Request manager for file downloads that first tries the disk cache and goes to the network only
 * when no cached response is dispatched to the listener. requestForCloudDataAsync rewrites the
 * request through modifyRequestPojo, asks CacheResponseManager for a cached response, and
 * otherwise calls enqueCall. responseHandler supplies a handler that maps the downloaded file to a
 * JSONObject.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.cache.Cache;
import in.redbus.networkmodule.cache.CacheResponseManager;
import in.redbus.networkmodule.customException.HttpRequestAleadyCancelledException;
import in.redbus.networkmodule.mapper.FileDownloadTOJSONObjectResponseMapper;
import in.redbus.networkmodule.responsehandler.GenericResponseHandlerWrapper;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import org.json.JSONObject;

public class RBHttpFileDownloader<T> extends BaseRequestManager<T> {
    private final Cache cache = CacheInstanceProvider.getDiskBasedCache();
    private final CacheResponseManager cacheHandler = new CacheResponseManager(cache);

    public RBHttpFileDownloader(RequestPOJO<T> requestPojo, OnResponseListener<T> listener) {
        super(requestPojo, listener);
    }

    @Override
    void requestForCloudDataAsync() {
        try {
            // A cancelled call is reported to the listener as an
            // HttpRequestAleadyCancelledException through the catch below; it is not dropped
            // silently.
            if (checkIsCallCancelled())
                throw new HttpRequestAleadyCancelledException();
            modifyRequestPojo();
            BaseDTO<JSONObject> resp = cacheHandler.getfileDownloadCustomResponseBaseDTO(getRequestPojo());
            if (!cacheHandler
                    .isCacheDispatched(getRequestPojo(), getListener(), resp)) {
                //network call to fetch data from network if cache is not dispatched.
                enqueCall();
            }
        } catch (Exception exp) {
            // Any failure in this method, cancellation included, is posted to the listener on the
            // thread the request asked for.
            ResponseHandlerUtil.postErrorOnRequestedThread(getListener(), getRequestPojo(), exp);
        }
    }


    @Override
    GenericResponseHandlerWrapper responseHandler(BaseRequestManager baseRequestManager) {
        // The mapper must be set before the wrapper is built, because getResponseMapper is read in
        // the same statement.
        setResponseMapper(new FileDownloadTOJSONObjectResponseMapper(getRequestPojo()));
        return new GenericResponseHandlerWrapper(GenericResponseHandlerWrapper.getGenericResponseHandler(baseRequestManager.getRequestPojo(), baseRequestManager.getListener(), baseRequestManager.getRetryhandlerInstance(), getResponseMapper()));
    }

    @Override
    BaseRequestManager.SupportedRequest requestType() {
        return BaseRequestManager.SupportedRequest.FILE_DOWNLOAD;
    }
}
