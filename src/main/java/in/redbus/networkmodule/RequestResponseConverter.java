/*
 * Turns a raw response string into the requested class or Type.
 */
package in.redbus.networkmodule;

import java.lang.reflect.Type;

public interface RequestResponseConverter {
    <E> E handleResponse(String requestTAG, String response, Class<E> responseClass, Type type) throws Exception;
}
