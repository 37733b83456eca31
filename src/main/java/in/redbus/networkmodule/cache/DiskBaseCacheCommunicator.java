/*
 * Declares an empty class with no fields or methods.
 */
package in.redbus.networkmodule.cache;

public class DiskBaseCacheCommunicator {
}
