/*
 * Each key is mapped to a file through getNodeForKey, so keys that end in the same segment share
 * the same pair of files, and the later put replaces the earlier one. put writes the body as raw
 * bytes and the rest of the FileEntry as Gson JSON. get parses that JSON back and then attaches
 * the body bytes. I/O errors are printed, and they become a null result or a skipped write.
 */
package in.redbus.networkmodule.cache;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Keeps each entry as two files in the root directory: the body under the key's last URL segment
 * and its headers and expiry beside it in "&lt;name&gt;.meta".
 */
public class DiskBasedCache implements Cache<File, File> {

    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public File getRootContainer() {
        return rootDirectory;
    }

    @Override
    public FileEntry get(String key, File root) {
        File node = getNodeForKey(key, root);
        File meta = new File(node.getPath() + ".meta");
        // Both files must exist; if either is missing, get returns null and the caller treats it
        // as a cache miss.
        if (!node.exists() || !meta.exists()) return null;
        try {
            // The meta JSON has no body, so the body bytes are attached after parsing.
            FileEntry entry = new Gson().fromJson(new String(read(meta), StandardCharsets.UTF_8), FileEntry.class);
            entry.data = read(node);
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void put(String key, FileEntry entry, File root) {
        File node = getNodeForKey(key, root);
        byte[] data = entry.data;
        try {
            root.mkdirs();
            write(node, data);
            // Clearing data keeps the body out of the meta JSON; the finally block puts it back,
            // so the caller's entry is the same afterwards even when a write fails.
            entry.data = null;
            write(new File(node.getPath() + ".meta"), new Gson().toJson(entry).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            entry.data = data;
        }
    }

    @Override
    public File getNodeForKey(String key, File root) {
        // Keeps the text after the last '/', e.g. "api/trips/list" gives "list"; a key with no '/'
        // gives index 0 and so the whole key.
        return new File(root, key.substring(key.lastIndexOf('/') + 1));
    }

    @Override
    public void deleteCachedNodeandEntry(String key) {
        // Uses this cache's own root, while get and put use the root they are given; a missing
        // file just makes delete return false.
        File node = getNodeForKey(key, rootDirectory);
        node.delete();
        new File(node.getPath() + ".meta").delete();
    }

    private static byte[] read(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteArray();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.write(data);
        }
    }

    /**
     * Base for the classes that hand out this cache.
     */
    public static class DiskBaseCacheCommunicator extends in.redbus.networkmodule.cache.DiskBaseCacheCommunicator {
    }
}
