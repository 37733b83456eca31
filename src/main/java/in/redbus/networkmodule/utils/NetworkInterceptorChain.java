package in.redbus.networkmodule.utils;

import in.redbus.networkmodule.BaseDTO;
import in.redbus.networkmodule.RequestPOJO;

/**
 * Runs on every request before it is sent (an exception ends the request with that error), and on
 * every response before the listener gets it.
 */
public interface NetworkInterceptorChain<T> {
    RequestPOJO<T> interceptRequest(RequestPOJO<T> request) throws Exception;

    BaseDTO<T> interceptResponse(BaseDTO<T> response);
}
