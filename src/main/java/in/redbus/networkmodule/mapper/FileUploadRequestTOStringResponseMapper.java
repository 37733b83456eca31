/*
 * Adapts a Retrofit string response for an upload request, reading body, headers, status and
 * success directly from the wrapped response.
 */
package in.redbus.networkmodule.mapper;

import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import java.util.Map;

import retrofit2.Response;

public class FileUploadRequestTOStringResponseMapper extends ResponseMapper<retrofit2.Response<String>, String, String> {

    public FileUploadRequestTOStringResponseMapper(RequestPOJO request) {
        super(request);
    }

    @Override
    public String getResponseBody() {
        // Unlike the plain string mapper, there is no error-body fallback here. A failed response
        // yields null, because Retrofit's body() is null when the response is unsuccessful.
        return getResponseCallback().body();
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
