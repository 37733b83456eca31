package in.redbus.networkmodule;

import java.util.Map;

/**
 * Base class used for processing request data
 *
 * @param <T> This is a generic data which is expecting mapping to the response
 */
public class BaseDTO<T> implements Cloneable {
    public String responseasString;
    public int httpStatusCode;
    public Map<String, String> responseHeader;
    public Throwable error;
    private T response;

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the response, the header map and the
     * error with this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
