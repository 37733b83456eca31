/*
 * Builds the Retrofit clients the app uses to reach its servers. getClient chooses the header
 * values for the current caller and returns one Retrofit instance, created on first use and then
 * reused. Its OkHttp network interceptor reads the static header fields on every request, so
 * values set by a later getClient call apply to the same cached client. getHappyClient builds a
 * fresh client for a second base URL on each call, with shorter timeouts and no added headers.
 */
package com.ralvimex.drive.appcontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvimex.drive.activity.MobikwikLogin;
import com.ralvimex.drive.interfaces.AppConstants;
import com.ralvimex.drive.utilities.SharedPreference;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

  /**
   * Created once by getClient and shared by every later caller, so the base URL and client chosen
   * on the first call stay in force.
   */
  private static Retrofit retrofit = null;
  private static String authorizationValue;
  private static String authtoken_Value;
  private static String authorizationToken = "<AUTHENTICATION_TOKEN>"; // Authentication token used when user is not logged into the application.
  private static String ssoToken = ""; // Authentication token used when user is  logged into the application.

  /**
   * Each timeout is 100 seconds. The interceptor appends both auth headers to every outgoing
   * request, using what the static fields hold when the request is sent rather than when the
   * client was built.
   */
  private static OkHttpClient getHeader() {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(100, TimeUnit.SECONDS);
    builder.writeTimeout(100, TimeUnit.SECONDS);
    builder.readTimeout(100, TimeUnit.SECONDS);
    builder.addNetworkInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder()
            .addHeader("AuthenticationToken", authorizationValue)
            .addHeader("Authorization", authtoken_Value);

        Request build = requestBuilder.build();
        return chain.proceed(build);
      }
    });
    return builder.build();
  }


  public static Retrofit getClient(Context context) {

    // Re-read from shared preferences on every call, so a token saved after login reaches requests
    // once any caller has gone through getClient again.
    authtoken_Value =
        new SharedPreference(MyApplication.getInstance()).getString("AuthorizationToken", "");

    // The imported login activity always sends the pre-login token; any other context sends the
    // stored SSO token.
    if (context instanceof MobikwikLogin) {
      authorizationValue = authorizationToken;
    } else {
      // A token shorter than 5 characters, or the pre-login fallback, counts as not loaded. Once a
      // stored SSO token is cached it is never re-read; it falls back to the pre-login token when none is stored.
      if (ssoToken.length() < 5 || ssoToken.equals(authorizationToken)) {
        ssoToken = new SharedPreference(MyApplication.getInstance()).getDeviceDetails("SSOToken", authorizationToken);
      }
        authorizationValue = ssoToken;
    }

    String BASE_URL = AppConstants.DOMAINNAME;
    // Lenient parsing lets Gson accept JSON that is not strictly well formed.
    Gson gson = new GsonBuilder()
        .setLenient()
        .create();
    if (retrofit == null) {
      // Callbacks are posted to the main looper, so response handlers run on the UI thread.
      retrofit = new Retrofit.Builder()
          .baseUrl(BASE_URL)
          .client(getHeader())
          .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
          .addConverterFactory(GsonConverterFactory.create(gson))
          .build();
    }
    return retrofit;
  }

  private static OkHttpClient setConnectiontimeout() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(40, TimeUnit.SECONDS);
    builder.writeTimeout(40, TimeUnit.SECONDS);
    builder.readTimeout(40, TimeUnit.SECONDS);
    return builder.build();
  }

  /**
   * Unlike getClient, this builds a new Retrofit on every call, with 40-second timeouts and no
   * auth headers; callbacks likewise run on the main thread.
   */
  public static Retrofit getHappyClient(Context context) {

    String BASE_URL = AppConstants.HAPPY_DOMAIN_NAME;
    Gson gson = new GsonBuilder()
        .setLenient()
        .create();
    return new Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(setConnectiontimeout())
        .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();
  }

}
