/*
 * Holds one cached response: both header maps, the raw body bytes and its ttl.
 */
package in.redbus.networkmodule.cache;

import java.util.Collections;
import java.util.Map;

public class FileEntry {

    public Map<String, String> allResponseHeaders;
    public Map<String, String> responseHeaders = Collections.emptyMap();
    public byte[] data;
    public long ttl;
}
