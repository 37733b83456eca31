package in.redbus.networkmodule.cache;

/**
 * A store of response entries kept under a root container.
 *
 * @param <K> type of the node that holds one entry
 * @param <V> type of the root container
 */
public interface Cache<K, V> {
    V getRootContainer();

    FileEntry get(String key, V root);

    void put(String key, FileEntry entry, V root);

    K getNodeForKey(String key, V root);

    void deleteCachedNodeandEntry(String key);
}
