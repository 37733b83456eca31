package in.redbus.networkmodule.cache;

import in.redbus.networkmodule.BaseDTO;
import in.redbus.networkmodule.OnResponseListener;
import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.threadpool.AppExecutors;
import in.redbus.networkmodule.utils.ApplicationUtil;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache reads, skip-cache eviction and listener dispatch for requests, all against the disk cache
 * given at construction.
 */
public class CacheResponseManager {

    private final Cache<File, File> disccacheInstance;

    public CacheResponseManager(Cache disccacheInstance) {
        this.disccacheInstance = disccacheInstance;
    }

    /**
     * Create a dummy response object which holds the downloaded file path for the given request.
     *
     * @param request request POJO holding the request details
     * @return BaseDTO object with file path as JSON object
     * @throws JSONException in case of parsing failure
     */
    public BaseDTO<JSONObject> getfileDownloadCustomResponseBaseDTO(
            RequestPOJO request) throws JSONException {

        final BaseDTO<JSONObject> responseDTO = new BaseDTO<>();
        final File file =
                new File(disccacheInstance.getRootContainer(), request.completeUrl.substring(request.completeUrl.lastIndexOf('/') + 1));
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("filepath", file.getAbsolutePath());
        responseDTO.setResponse(jsonObject);
        return responseDTO;
    }

    /**
     * Reads the cache entry stored under the file name taken from the request URL.
     *
     * @param request       {@link RequestPOJO} object to get cache parameters.
     * @param cacheInstance {@link Cache} the cache provider instance
     * @return FileEntry, or null if there is no cache instance
     */
    public FileEntry readFileEntryIfFileExist(RequestPOJO request, Cache cacheInstance) {
        if (cacheInstance == null) return null;
        // Uses the same last-segment rule as getfileDownloadCustomResponseBaseDTO, so reads find
        // the file that method points at.
        final String fileName =
                request.completeUrl.substring(request.completeUrl.lastIndexOf('/') + 1);
        return cacheInstance.get(fileName, cacheInstance.getRootContainer());

    }

    /**
     * Checks whether a file should be loaded from cache based on the cache entry's TTL.
     *
     * @param cachEntry the FileEntry object to check
     * @return true if the cache entry exists and TTL is valid, false otherwise
     */
    public boolean shouldLoadFromCache(FileEntry cachEntry) {
        // ttl is an absolute expiry in epoch milliseconds; an entry whose ttl equals the current
        // time still counts as fresh.
        return cachEntry != null && cachEntry.ttl >= System.currentTimeMillis();
    }

    /**
     * Dispatches cached response if available and valid.
     *
     * @param request     the request POJO
     * @param listener    the response listener
     * @param responseDTO the base response DTO
     * @return true if response was dispatched from cache, false otherwise
     */
    public boolean isCacheDispatched(RequestPOJO request, OnResponseListener listener, BaseDTO responseDTO) {
        FileEntry cachEntry = getFileEntry(request);
        if (shouldLoadFromCache(cachEntry)) {
            // A null DTO is replaced so formatCacheResponse always has an object to fill.
            BaseDTO dto = responseDTO != null ? responseDTO : new BaseDTO();
            dispatchCatchResponse(cachEntry, dto, request, listener);
            return true;
        }
        return false;
    }

    /**
     * Gets the FileEntry for the specified request, respecting skip cache settings.
     *
     * @param request the request POJO
     * @return FileEntry or null if not found or cache should be skipped
     */
    public FileEntry getFileEntry(RequestPOJO request) {
        FileEntry cachEntry = readFileEntryIfFileExist(request, disccacheInstance);
        // Skip-cache evicts the stored entry rather than only ignoring it; the eviction is keyed
        // by the complete URL.
        if (request.shouldSkipCache() && cachEntry != null) {
            disccacheInstance.deleteCachedNodeandEntry(request.getCompleteUrl());
            cachEntry = null;
        }
        return cachEntry;
    }

    /**
     * Dispatch catch response
     *
     * @param cachResponseEntry cache entry
     * @param responseTypeDTO   BaseDTO
     * @param requestPOJO       the request POJO
     * @param listener          the response listener
     */
    private <T> void dispatchCatchResponse(FileEntry cachResponseEntry, BaseDTO<T> responseTypeDTO, RequestPOJO<T> requestPOJO, OnResponseListener<T> listener) {
        // The listener runs on the networkIO executor, so isCacheDispatched returns true before
        // the listener is called.
        AppExecutors.get().networkIO().execute(() -> {
            if (requestPOJO != null && listener != null && responseTypeDTO != null) {
                listener.onNetworkResponse(formatCacheResponse(cachResponseEntry, responseTypeDTO, requestPOJO.responseType, requestPOJO.type));
            }
        });
    }

    /**
     * Format cache response to BaseDTO
     *
     * @param cachResponseEntry cache entry
     * @param responseTypeDTO   BaseDTO
     * @return the filled BaseDTO
     */
    private <T> BaseDTO<T> formatCacheResponse(FileEntry cachResponseEntry, BaseDTO<T> responseTypeDTO,
                                               Class<T> responseModelType, Type type) {
        // Every response built from cache carries status 601.
        responseTypeDTO.httpStatusCode = 601;
        responseTypeDTO.responseHeader = cachResponseEntry.allResponseHeaders;
        // A DTO that already holds a response keeps it; only its status and headers are
        // overwritten.
        if (responseTypeDTO.getResponse() == null) {
            String response = ResponseHandlerUtil.byteToResponseStringInGivenFormat(
                    cachResponseEntry.data, cachResponseEntry.responseHeaders.get("content-type"));
            if (responseModelType != null) {
                // On JSONException the response stays null. Without a model type the raw string
                // goes into responseasString.
                try {
                    responseTypeDTO.setResponse(ApplicationUtil.stringToJsonModelConverter(response, responseModelType, type));
                } catch (JSONException ignored) {
                }
            } else {
                responseTypeDTO.responseasString = response;
            }
        }
        return responseTypeDTO;
    }


}
