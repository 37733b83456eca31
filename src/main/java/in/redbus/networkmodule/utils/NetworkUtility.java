package in.redbus.networkmodule.utils;

import in.redbus.networkmodule.RequestPOJO;
import in.redbus.networkmodule.cache.FileEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL building and header reading shared by the request managers.
 */
public class NetworkUtility {

    /**
     * Replaces each "{key}" in the URL with its value, e.g. "/trips/{id}" with {id=7} gives
     * "/trips/7".
     */
    public static String replacePathVariable(String url, Map<String, Object> pathkeyValue) {
        if (pathkeyValue == null) return url;
        for (Map.Entry<String, Object> entry : pathkeyValue.entrySet()) {
            url = url.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return url;
    }

    /**
     * Appends the params, URL-encoded, after "?" (or "&amp;" when the URL already has a query).
     */
    public static String updateUrlwithQueryParams(String url, Map<String, Object> queryParams) {
        if (queryParams == null || queryParams.isEmpty()) return url;
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * A request that asks for gzip itself through its Accept-Encoding header gets its response
     * unzipped by GzipResponseInterceptor.
     */
    public static boolean isZipRequest(RequestPOJO requestPOJO) {
        Map<String, Object> headers = requestPOJO.headers;
        if (headers == null) return false;
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            if ("Accept-Encoding".equalsIgnoreCase(header.getKey()) && String.valueOf(header.getValue()).contains("gzip"))
                return true;
        }
        return false;
    }

    /**
     * Entry for a response body; it stays fresh for Cache-Control max-age seconds, and is not
     * stored at all under no-store.
     */
    public static FileEntry parseCacheHeaders(Map<String, String> headers, byte[] data) {
        String cacheControl = headers.get("cache-control");
        long maxAgeSeconds = 0;
        if (cacheControl != null) {
            if (cacheControl.contains("no-store")) return null;
            Matcher matcher = Pattern.compile("max-age=(\\d+)").matcher(cacheControl);
            if (matcher.find()) maxAgeSeconds = Long.parseLong(matcher.group(1));
        }
        FileEntry entry = new FileEntry();
        entry.data = data;
        entry.allResponseHeaders = headers;
        entry.responseHeaders = headers;
        entry.ttl = System.currentTimeMillis() + maxAgeSeconds * 1000;
        return entry;
    }
}
