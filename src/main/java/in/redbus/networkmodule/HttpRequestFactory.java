package in.redbus.networkmodule;

/**
 * A entry of handler of network request.
 * This class will validate the request and create the request object accordingly.
 * Based on the configuration of the request type this class will call the specific request object.
 */
public class HttpRequestFactory {


    /**
     * The order of checks matters. The download check comes before GET and the multipart check
     * before POST, because each pair shares the same method. The match is made on the enum name
     * without regard to case, and any other method throws UnsupportedOperationException.
     */
    private static <T> BaseRequestManager generateRequest(RequestPOJO<T> pojo, OnResponseListener<T> responseHandler) {
        String requestType = pojo.requestMethod.name();

        if (isFileDownloadRequest(requestType, pojo)) {
            return new RBHttpFileDownloader<>(pojo, responseHandler);
        } else if (HTTPRequestMethod.GET.toString().equalsIgnoreCase(requestType)) {
            return new HttpGetRequestManager<>(pojo, responseHandler);
        } else if (isMultipartFileUpload(requestType, pojo)) {
            return new RBHttpFileUploadMultipart<>(pojo, responseHandler);
        } else if (HTTPRequestMethod.POST.toString().equalsIgnoreCase(requestType)) {
            return new HttpPostRequestManager<>(pojo, responseHandler);
        } else if (HTTPRequestMethod.PUT.toString().equalsIgnoreCase(requestType)) {
            return new HttpPutRequestManager<>(pojo, responseHandler);
        } else if (HTTPRequestMethod.DELETE.toString().equalsIgnoreCase(requestType)) {
            return new HttpDeleteRequestManager<>(pojo, responseHandler);
        } else if (HTTPRequestMethod.PATCH.toString().equalsIgnoreCase(requestType)) {
            return new HttpPatchRequestManager<>(pojo, responseHandler);
        }
        throw new UnsupportedOperationException(requestType + " Not supported");
    }

    /**
     * This method will validate if the given request is of type file to download or not.
     *
     * @param requestType type of request in raw format sent with {@link #request(RequestPOJO, OnResponseListener)} method.
     * @param pojo        generic pojo for the request object.
     * @return always false.
     */
    private static boolean isFileDownloadRequest(String requestType, RequestPOJO pojo) {
        if (HTTPRequestMethod.GET.toString().equalsIgnoreCase(requestType)) {
            NetworkDownloadedFilePOJO toDownloadFileInfo = pojo.toDownloadFileInfo;
        }
        return false;
    }

    /**
     * method to validate if the request type is of file upload.
     *
     * @param requestType type of request in raw format sent with {@link #request(RequestPOJO, OnResponseListener)} method.
     * @param pojo        generic pojo for the request object.
     * @return always false.
     */
    private static boolean isMultipartFileUpload(String requestType, RequestPOJO pojo) {
        if (HTTPRequestMethod.POST.toString().equalsIgnoreCase(requestType)) {
            NetworkUploadedFilePOJO uploadfileInfoPOJO = pojo.uploadfileInfoPOJO;
        }
        return false;

    }

    /**
     * This method will create the request object based on the type of the request such as HttpGet , HttpPost, Http Put, delete, FileUpload, FileDownload.
     *
     * @param pojo             input data for the network request generic pojo.
     * @param responseCallBack implementation of the response handler used for listen the request state. {@link OnResponseListener}
     * @param <T>              type of the pojo which is used for the network request.
     * @return BaseRequestHandler instance based on the input data (HttpRequesttype).
     */
    public static <T> BaseRequestManager<T> request(RequestPOJO<T> pojo, OnResponseListener<T> responseCallBack) {
        // The request is sent at once. The manager returned is already in flight, or has already
        // reported an error to the listener.
        BaseRequestManager<T> baseRequestHandler = generateRequest(pojo, responseCallBack);
        baseRequestHandler.requestForCloudDataAsync();
        return baseRequestHandler;
    }
}
