/*
 * Base for adapters that turn a transport response object into the body, headers, status code and
 * success flag of one request. The request is fixed at construction. The response is attached
 * later through setResponseCallback and is null until then, so subclass getters must not run
 * before it is set.
 */
package in.redbus.networkmodule.mapper;

import in.redbus.networkmodule.RequestPOJO;

import java.util.Map;

public abstract class ResponseMapper<ResponseCallback, RequestBody, ResponseBody> {

    private final RequestPOJO request;
    private ResponseCallback responseCallback;

    public ResponseMapper(RequestPOJO request) {
        this.request = request;
    }

    public ResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public RequestPOJO getRequest() {
        return request;
    }

    abstract public ResponseBody getResponseBody() throws Exception;

    abstract public Map<String, String> getResponseHeader();

    abstract public int getResponseStatusCode();

    abstract public boolean isSuccess();
}
