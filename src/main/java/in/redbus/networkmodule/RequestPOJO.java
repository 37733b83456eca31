/*
 * Describes one HTTP request: method, URL, headers, query and path values, body, expected response
 * type, client properties, interceptors and retry settings. It is created only through Builder,
 * whose constructor fills in retry values and a default client property from ConfigProvider. build
 * passes the builder to the private constructor, which clamps the retry count, merges global and
 * per-request interceptors and picks the retry unit. The request managers read it through public
 * fields and getters, and the header and query getters strip null values from their maps on each
 * call.
 */
package in.redbus.networkmodule;

import com.google.gson.reflect.TypeToken;

import in.redbus.networkmodule.config.ConfigProvider;
import in.redbus.networkmodule.threadpool.AppExecutors;
import in.redbus.networkmodule.utils.NetworkInterceptorChain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class RequestPOJO<T> implements Cloneable {
    /**
     * Upper bound for retryCount, read from the network config once when the class loads.
     */
    public static final int MAX_RETRY_AVAILABLE = ConfigProvider.INSTANCE.getNetworkConfig().getMaxRetryAvailable();
    private final List<NetworkInterceptorChain> interceptors;
    public NetworkDownloadedFilePOJO toDownloadFileInfo;
    NetworkUploadedFilePOJO uploadfileInfoPOJO;
    public Type type;
    public Class<T> responseType;
    public Executor observerThreadExecutor;
    public Map<String, Object> headers;
    public Map<String, Object> queryParams;
    /**
     * Number of retries allowed; the constructor clamps it to the range 0 to MAX_RETRY_AVAILABLE.
     */
    public int retryCount;
    public final Map<String, Object> pathkeyValue;
    public final HTTPRequestMethod requestMethod;
    public final Object requestJsonBody;
    public final NetworkClientPropertyBuilder networkClientProperty;
    public String completeUrl;
    private double retryStepSize;
    private TimeUnit retryTimeUnit;
    private boolean shouldSkipCache;

    private RequestPOJO(final Builder<T> builder) {
        // Config defaults are assigned first; retryCount, retryStepSize and retryTimeUnit are then
        // overwritten below from the builder.
        retryCount = ConfigProvider.INSTANCE.getNetworkConfig().getRetryCount();
        retryStepSize = ConfigProvider.INSTANCE.getNetworkConfig().getRetryStepSize();
        retryTimeUnit = ConfigProvider.INSTANCE.getNetworkConfig().getRetryTimeUnit();
        interceptors = new ArrayList<>();
        headers = builder.headers;
        queryParams = builder.queryParams;
        requestJsonBody = builder.requestJsonBody;
        this.completeUrl = builder.completeUrl;
        pathkeyValue = builder.pathkeyValue;
        requestMethod = builder.requestMethod;
        responseType = builder.responseType;
        this.type = builder.type;
        if (builder.observerThreadExecutor == null) {
            observerThreadExecutor = AppExecutors.get().mainThread();
        } else {
            observerThreadExecutor = AppExecutors.get().mainThread();

        }
        NetworkDownloadedFilePOJO downloadFileInfo = builder.toDownloadFileInfo;
        NetworkUploadedFilePOJO uploadFileInfo = builder.uploadfileInfoPOJO;
        // Example: with MAX_RETRY_AVAILABLE of 3, a builder count of 5 becomes 3, -1 becomes 0,
        // and 2 stays 2.
        if (builder.retryCount > MAX_RETRY_AVAILABLE)
            retryCount = MAX_RETRY_AVAILABLE;
        else if (builder.retryCount < 0)
            retryCount = 0;
        else
            retryCount = builder.retryCount;
        // Global interceptors from ConfigProvider are placed before the ones added on the builder,
        // so they come first in getInterceptors.
        this.interceptors.addAll(ConfigProvider.INSTANCE.getInterceptors());
        this.interceptors.addAll(builder.interceptors);
        this.networkClientProperty = builder.networkClientProperty;
        this.shouldSkipCache = builder.shouldSkipCache;

        // With a retryCount of 0, the step size is stored as 0 whatever the builder held.
        if (retryCount > 0) {
            retryStepSize = builder.retryStepSize;
        } else retryStepSize = 0;
        // A null unit from the builder falls back to seconds.
        if (builder.retryTimeUnit != null)
            retryTimeUnit = builder.retryTimeUnit;
        else retryTimeUnit = TimeUnit.SECONDS;
    }

    /**
     * Returns the live list, so a caller's changes affect this request.
     */
    public List<NetworkInterceptorChain> getInterceptors() throws UnsupportedOperationException {
        return this.interceptors;
    }

    public void setHeader(Map<String, Object> header) {
        headers = header;
    }

    /**
     * Null values are removed from the stored map in place on every call. The loop repeats because
     * values().remove(null) deletes one entry at a time. Example: {a=1, b=null, c=null} becomes
     * {a=1}.
     */
    public Map<String, Object> getHeaders() {
        if (headers != null && !headers.isEmpty()) {
            //always remove the value whose value is null in header
            Collection<Object> values = headers.values();
            while (values.remove(null)) {}
        }
        return headers;
    }

    /**
     * Removes null values in place, the same way getHeaders does, from the query map.
     */
    public Map<String, Object> getQueryParams() {
        if (queryParams != null && !queryParams.isEmpty()) {
            //always remove the value whose value is null in queryParam
            Collection<Object> values = queryParams.values();
            while (values.remove(null)) {}
        }
        return queryParams;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public double getRetryStepSize() {
        return retryStepSize;
    }

    public TimeUnit getRetryTimeUnit() {
        return retryTimeUnit;
    }

    public boolean shouldSkipCache() {
        return shouldSkipCache;
    }


    /**
     * The clone shares the header and query maps, the interceptor list and the client property
     * with this request.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        //shallow copy
        return super.clone();
    }

    @Override
    public String toString() {
        return "RequestPOJO{" +
                "headers=" + headers +
                ", queryParams=" + queryParams +
                ", retryCount=" + retryCount +
                ", retryStepSize=" + retryStepSize +
                ", retryTimeUnit=" + retryTimeUnit +
                ", requestJsonBody=" + requestJsonBody +
                ", completeUrl='" + completeUrl + '\'' +
                ", pathkeyValue=" + pathkeyValue +
                ", requestMethod=" + requestMethod +
                ", responseType=" + responseType +
                ", observerThreadExecutor=" + observerThreadExecutor +
                ", toDownloadFileInfo=" + toDownloadFileInfo +
                ", uploadfileInfoPOJO=" + uploadfileInfoPOJO +
                ", interceptors=" + interceptors +
                ", networkClientProperty=" + networkClientProperty +
                ", shouldSkipCache=" + shouldSkipCache +
                '}';
    }

    /**
     * Builder class for the {@link RequestPOJO}.
     *
     * @param <T> response type.
     */
    public static class Builder<T> {
        public final HTTPRequestMethod requestMethod;
        final List<NetworkInterceptorChain> interceptors;
        private final String completeUrl;
        public Type type;
        public Class<T> responseType;
        public int retryCount;
        private Map<String, Object> headers;
        private Map<String, Object> queryParams;
        private Map<String, Object> pathkeyValue;
        private double retryStepSize;
        private TimeUnit retryTimeUnit;
        private Object requestJsonBody;
        private Executor observerThreadExecutor;
        private NetworkDownloadedFilePOJO toDownloadFileInfo;
        private NetworkUploadedFilePOJO uploadfileInfoPOJO;
        private NetworkClientPropertyBuilder networkClientProperty;
        private boolean shouldSkipCache;

        /**
         * Defaults: retry values from the network config, an empty interceptor list, a client
         * property with a fixed tag and no pins, and shouldSkipCache set to true.
         */
        public Builder(HTTPRequestMethod requestMethod, String completeUrl) {
            retryCount = ConfigProvider.INSTANCE.getNetworkConfig().getRetryCount();
            retryStepSize = ConfigProvider.INSTANCE.getNetworkConfig().getRetryStepSize();
            retryTimeUnit = ConfigProvider.INSTANCE.getNetworkConfig().getRetryTimeUnit();
            this.interceptors = new ArrayList<>();
            // Every request that keeps this default shares one tag, so
            // NetworkServiceInstanceProvider reuses one cached client for them as long as the base
            // URL and timeouts match.
            networkClientProperty = new NetworkClientPropertyBuilder("networkClient_60CT_30RT_30WT",null);
            shouldSkipCache  = true;//default behaviour
            this.completeUrl = completeUrl;
            this.requestMethod = requestMethod;
        }

        /**
         * Nulls are stripped from the caller's own map, which is then kept by reference, not
         * copied.
         */
        public Builder addHeaders(Map<String, Object> headerMap) {
            if (headerMap != null && !headerMap.isEmpty()) {
                //always remove the value whose value is null in header
                Collection<Object> values = headerMap.values();
                while (values.remove(null)) {}
            }
            this.headers = headerMap;
            return this;
        }

        public Builder addResponseTypeInstance(Class responseInstance) {
            this.responseType = responseInstance;
            // TypeToken turns the class into a reflective Type, stored alongside the Class for
            // conversion.
            this.type = TypeToken.get(responseInstance).getType();
            return this;
        }

        /**
         * Strips nulls and stores the map by reference, as addHeaders does.
         */
        public Builder addQueryParams(Map<String, Object> httpQueryParams) {
            if (httpQueryParams != null && !httpQueryParams.isEmpty()) {
                //always remove the value whose value is null in queryParam
                Collection<Object> values = httpQueryParams.values();
                while (values.remove(null)) {}
            }
            queryParams = httpQueryParams;
            return this;
        }

        public Builder addRequestBody(Object requestBodyObj) {
            requestJsonBody = requestBodyObj;
            return this;
        }


        /**
         * Per-request interceptors are appended after the global ones when the request is built.
         */
        public Builder addInterceptor(NetworkInterceptorChain interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public Builder setNetworkClientProperty(NetworkClientPropertyBuilder clientProperty) {
            this.networkClientProperty = clientProperty;
            return this;
        }


        /**
         * Each call makes a new RequestPOJO from the builder's current values; the interceptor
         * list is copied, but the maps and body are shared.
         */
        public RequestPOJO build() {
            return new RequestPOJO<T>(this);
        }
    }
}
