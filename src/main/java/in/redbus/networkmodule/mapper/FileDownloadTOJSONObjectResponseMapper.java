/*
 * Maps a Retrofit response that carries a downloaded file. On the first body read it stores the
 * bytes in the disk cache under a name derived from the request. It then reports the stored file's
 * absolute path as a JSON object under "filepath". Status, headers and success are read straight
 * from the wrapped response, which must be attached through setResponseCallback before any getter
 * runs. For a failed response the body is the error text instead of a path.
 */
package in.redbus.networkmodule.mapper;

import android.text.TextUtils;

import in.redbus.networkmodule.CacheInstanceProvider;
import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.cache.Cache;
import in.redbus.networkmodule.cache.FileEntry;
import in.redbus.networkmodule.utils.NetworkUtility;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class FileDownloadTOJSONObjectResponseMapper extends ResponseMapper<retrofit2.Response<okhttp3.ResponseBody>, String, String> {
    /**
     * Keeps the stored path because the OkHttp body stream can be consumed only once. It stays
     * null when the write returned null, so a later call tries again.
     */
    private String savedfilePath = null;

    public FileDownloadTOJSONObjectResponseMapper(RequestPOJO request) {
        super(request);
    }

    @Override
    public String getResponseBody() throws Exception {
        if (TextUtils.isEmpty(savedfilePath)) {
            // Runs even for failed responses. There Retrofit's body() is null, so writeResponse
            // returns null and nothing is cached.
            savedfilePath = writeResponse(getResponseCallback(), CacheInstanceProvider.getDiskBasedCache());
        }
        return parseResponseBody(savedfilePath);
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

    private String parseResponseBody(String filepath) throws Exception {
        if (getResponseCallback().isSuccessful()) {
            final JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("filepath", filepath);
                return jsonObject.toString();
            } catch (JSONException ignored) {
            } catch (Throwable ignored) {
            }
            // Reached only when the put throws; the object is still empty, so "{}" is returned.
            return jsonObject.toString();
        } else {
            // On failure the error body text is preferred; "" is returned when neither body is
            // present.
            if (getResponseCallback().errorBody() != null) {
                return getResponseCallback().errorBody().string();
            } else if (getResponseCallback().body() != null) {
                return getResponseCallback().body().toString();
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the absolute path of the cached file, or null when there is no body or no cache
     * entry could be built from the headers and bytes.
     */
    public String writeResponse(final Response<okhttp3.ResponseBody> response,
                                final Cache<File, File> mDiskBasedCache) {

        String path = null;
        try {
            // Get headers and body of the response.
            Map<String, String> headers = ResponseHandlerUtil.parseHeaders(response);
            okhttp3.ResponseBody network = response.body();

            if (network == null) {
                return null;
            }

            // bytes() reads the whole body into memory and consumes the stream.
            FileEntry fileEntry = NetworkUtility.parseCacheHeaders(headers, network.bytes());
            if (fileEntry == null) {
                return null;
            }
            mDiskBasedCache.put(ResponseHandlerUtil.getfileName(getRequest()), fileEntry, mDiskBasedCache.getRootContainer());
            // Looks the node up with the same key and container used by the put, so the returned
            // path is that of the file just written.
            File file = mDiskBasedCache.getNodeForKey(ResponseHandlerUtil.getfileName(getRequest()), mDiskBasedCache.getRootContainer());
            path = file.getAbsolutePath();
        } catch (IOException e) {
            // An IOException from reading the body is rethrown unchecked and leaves
            // getResponseBody through its throws clause.
            throw new RuntimeException(e);
        }
        return path;
    }
}
