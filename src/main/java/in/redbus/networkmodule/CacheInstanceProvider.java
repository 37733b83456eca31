package in.redbus.networkmodule;

import in.redbus.networkmodule.cache.Cache;
import in.redbus.networkmodule.cache.DiskBasedCache;

import java.io.File;

/**
 * Class which provides instance of DiskBasedCache
 */
public class CacheInstanceProvider extends DiskBasedCache.DiskBaseCacheCommunicator {

    private static Cache instance;

    /**
     * method to get the DiskBasedCache instance used by this library
     *
     * @return DiskBasedCache instance
     */
    public static Cache<File, File> getDiskBasedCache() {
        // This returns the static shared instance and never creates one.
        return instance;
    }

}
