/*
 * Declares the Retrofit calls made through ApiClient. Only getParamData and validateOtp use paths
 * relative to the base URL; the rest take their address through @Url. Most also take a per-call
 * header map, which is sent along with the headers that the client's interceptor adds.
 */
package com.ralvimex.drive.appcontroller;

import com.google.gson.JsonObject;
import com.ralvimex.drive.model.ClearedTripModel;
import com.ralvimex.drive.model.DiscountingHistoryModel;
import com.ralvimex.drive.model.DiscountingResponseModel;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiInterface {
  /**
   * The param value fills the final path segment, so this one method reaches any operation of the
   * service by name.
   */
  @POST("DriverAppService.svc/{param}")
  Call<JsonObject> getParamData(@Path("param") String param, @Body RequestBody body);

  @POST
  Call<JsonObject> otpApi(@HeaderMap Map<String, String> maps, @Url String url, @Body RequestBody body);

  @POST("token/validate-otp")
  Call<JsonObject>validateOtp(@HeaderMap Map<String, String> maps,  @Body RequestBody body);

  @GET
  Call<ClearedTripModel> getApprovedTrips(@HeaderMap Map<String, String> maps, @Url String url);

  @GET
  Call<JsonObject> getLedgerDetails(@HeaderMap Map<String, String> maps, @Url String driver_id);

  @POST
  Call<DiscountingResponseModel> postDiscount(@HeaderMap Map<String, String> maps, @Url String url,@Body RequestBody body);

  @POST
  Call<JsonObject> requestAcceptApi(@HeaderMap Map<String, String> maps, @Url String url, @Body RequestBody body);

  @GET
  Call<DiscountingHistoryModel> getDiscountedHistory(@HeaderMap Map<String, String> maps, @Url String url);

  @GET
  Call<String> getDataFromUrl(@Url String url);

  @GET
  Call<JsonObject> getGoogleDistanceTime(@Url String url);

}
