/*
 * Declares the Retrofit endpoints that BaseRequestManager calls: one method per HTTP verb, each
 * taking a full URL through @Url and a header map, plus a body for POST, PUT, PATCH and one form
 * of DELETE. Text replies come back as Call<String>, while downloads return the raw ResponseBody.
 */
package in.redbus.networkmodule;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * This interface used by retrofit2 library to create client instance of API
 */
interface GenericNetworkInterface {

    @GET
    Call<String> getRequest(@Url String url, @HeaderMap Map<String, Object> headers);


    @POST
    Call<String> postRequest(@Url String url,
                             @HeaderMap Map<String, Object> headers,
                             @Body Object bodyData);


    @PUT
    Call<String> putRequest(@Url String url,
                            @HeaderMap Map<String, Object> headers,
                            @Body Object bodyData);


    @DELETE
    Call<String> deleteRequest(@Url String url,
                               @HeaderMap Map<String, Object> headers);

    @HTTP(method = "DELETE", hasBody = true)
    Call<String> deleteRequest(@Url String url,
                               @HeaderMap Map<String, Object> headers,
                               @Body Object body);

    @PATCH
    Call<String> patchRequest(@Url String url,
                              @HeaderMap Map<String, Object> headers,
                              @Body Object bodyData);

    /**
     * Returns ResponseBody instead of String so the file content is handed over as raw bytes.
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url,
                                    @HeaderMap Map<String, Object> headers);
}
