package in.redbus.networkmodule.utils;

import android.text.TextUtils;
import android.util.Log;

import in.redbus.networkmodule.BaseDTO;
import in.redbus.networkmodule.CacheInstanceProvider;
import in.redbus.networkmodule.OnResponseListener;
import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.cache.Cache;
import in.redbus.networkmodule.cache.FileEntry;
import in.redbus.networkmodule.config.ConfigProvider;
import in.redbus.networkmodule.converter.GsonRequestResponseSerializerDeserializer;
import in.redbus.networkmodule.mapper.ResponseMapper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Builds the {@link BaseDTO} of a response and delivers results on the request's observer thread.
 */
public class ResponseHandlerUtil {

    private static final String TAG = "networkmodule";

    /**
     * Delivers a failed request: the DTO carries only the error.
     */
    public static <T> void postErrorOnRequestedThread(OnResponseListener<T> listener, RequestPOJO<T> requestPOJO, Throwable error) {
        BaseDTO<T> dto = new BaseDTO<>();
        dto.error = error;
        postSuccessOnRequestedThread(requestPOJO, dto, listener);
    }

    /**
     * Runs the request's interceptors over the DTO, then calls the listener on the observer thread.
     */
    public static <T> void postSuccessOnRequestedThread(RequestPOJO<T> requestPOJO, BaseDTO<T> dto, OnResponseListener<T> listener) {
        if (listener == null) return;
        requestPOJO.observerThreadExecutor.execute(() -> {
            BaseDTO<T> result = dto;
            for (NetworkInterceptorChain chain : requestPOJO.getInterceptors()) {
                result = (BaseDTO<T>) chain.interceptResponse(result);
            }
            listener.onNetworkResponse(result);
        });
    }

    /**
     * Status, headers and body text (the error body for a failed status) are always filled; the
     * typed response only for a successful status with a content type.
     */
    public static BaseDTO formatSuccessResponseData(ResponseMapper mapper, RequestPOJO requestPOJO) throws Exception {
        BaseDTO dto = new BaseDTO();
        dto.httpStatusCode = mapper.getResponseStatusCode();
        dto.responseHeader = mapper.getResponseHeader();
        dto.responseasString = (String) mapper.getResponseBody();
        String contentType = (String) dto.responseHeader.get("content-type");
        if (mapper.isSuccess() && requestPOJO.responseType != null && contentType != null) {
            dto.setResponse(new GsonRequestResponseSerializerDeserializer().handleResponse(contentType.toLowerCase(),
                    dto.responseasString, requestPOJO.responseType, requestPOJO.type));
        }
        return dto;
    }

    /**
     * Stores a successful text response in the disk cache, unless the request skips the cache or
     * there is no cache.
     */
    public static void cacheResponseInDisk(Response response, RequestPOJO requestPOJO) {
        Cache<File, File> cache = CacheInstanceProvider.getDiskBasedCache();
        if (cache == null || requestPOJO.shouldSkipCache() || !response.isSuccessful() || !(response.body() instanceof String))
            return;
        FileEntry entry = NetworkUtility.parseCacheHeaders(parseHeaders(response), ((String) response.body()).getBytes(StandardCharsets.UTF_8));
        if (entry != null) cache.put(getfileName(requestPOJO), entry, cache.getRootContainer());
    }

    public static void printLogState(Call call, Response response) {
        if (ConfigProvider.INSTANCE.getNetworkConfig().isDebug())
            Log.d(TAG, call.request().method() + " " + call.request().url() + " -> " + response.code() + " " + response.message());
    }

    public static void printLogState(Call call, Throwable error) {
        if (ConfigProvider.INSTANCE.getNetworkConfig().isDebug())
            Log.d(TAG, call.request().method() + " " + call.request().url() + " failed: " + error);
    }

    /**
     * Decodes with the content type's charset, UTF-8 when it names none.
     */
    public static String byteToResponseStringInGivenFormat(byte[] data, String contentType) {
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            try {
                charset = Charset.forName(contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
            } catch (Exception ignored) {
            }
        }
        return new String(data, charset);
    }

    /**
     * Header names in lower case; repeated headers are joined with ", ".
     */
    public static Map<String, String> parseHeaders(Response<?> response) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet()) {
            headers.put(header.getKey(), TextUtils.join(", ", header.getValue()));
        }
        return headers;
    }

    /**
     * The last segment of the request URL, the name its cache entry is kept under.
     */
    public static String getfileName(RequestPOJO requestPOJO) {
        return requestPOJO.completeUrl.substring(requestPOJO.completeUrl.lastIndexOf('/') + 1);
    }
}
