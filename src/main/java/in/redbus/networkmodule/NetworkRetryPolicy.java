/*
 * Decides whether a failed request may be retried: only failures that are unknown-host, socket or
 * socket-timeout exceptions, subclasses included, qualify.
 */
package in.redbus.networkmodule;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

public class NetworkRetryPolicy {

    private final static HashSet<Class<?>> retryExceptionList;

    static {
        retryExceptionList = new HashSet<>();
        retryExceptionList.add(UnknownHostException.class);
        retryExceptionList.add(SocketException.class);
        retryExceptionList.add(SocketTimeoutException.class);
    }

    public static boolean isRetryApplicableForThisError(Throwable throwable) {
        for (Class c : retryExceptionList) {
            // isInstance also matches subclasses, so a ConnectException, which extends
            // SocketException, returns true.
            if (c.isInstance(throwable)) {
                return true;
            }
        }
        return false;
    }


}
