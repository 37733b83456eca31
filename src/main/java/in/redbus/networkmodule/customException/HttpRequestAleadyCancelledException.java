package in.redbus.networkmodule.customException;

/**
 * Declares no members; callers can tell it apart only by its type.
 */
public class HttpRequestAleadyCancelledException extends Exception {
}
