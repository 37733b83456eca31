package in.redbus.networkmodule;

/**
 * Receives the result of a request: the response, or the error in {@link BaseDTO#error}.
 */
public interface OnResponseListener<T> {
    void onNetworkResponse(BaseDTO<T> response);
}
