/*
 * Adapts a Retrofit string response into body, headers, status code and success flag, so that
 * callers always get text for the body.
 */
package in.redbus.networkmodule.mapper;

import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import java.util.Map;

import retrofit2.Response;

public class StringRequestToStringResponseMapper extends ResponseMapper<Response<String>, String, String> {

    public StringRequestToStringResponseMapper(RequestPOJO request) {
        super(request);
    }

    @Override
    public String getResponseBody() throws Exception {
        // The successful body is tried first, then the error body text, then "". This means
        // callers never receive null, even for failures with no payload.
        if (getResponseCallback().body() != null) {
            return getResponseCallback().body();
        } else if (getResponseCallback().errorBody() != null) {
            // string() drains the error stream, so calling this method a second time on a failed
            // response would not return the same text.
            return getResponseCallback().errorBody().string();
        } else {
            return "";
        }
    }

    @Override
    public Map<String, String> getResponseHeader() {
        return ResponseHandlerUtil.parseHeaders(getResponseCallback());
    }

    @Override
    public int getResponseStatusCode() {
         return getResponseCallback().code();
    }

    @Override
    public boolean isSuccess() {
        return getResponseCallback().isSuccessful();
    }
}
