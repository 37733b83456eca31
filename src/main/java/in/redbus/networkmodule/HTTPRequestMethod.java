package in.redbus.networkmodule;

/**
 * Enum used for listing the type of request supports by this library
 */
public enum HTTPRequestMethod {
    /**
     * HttpRequestFactory matches these names without regard to case. The file request types exist
     * only in SupportedRequest.
     */
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
