/*
 * Empty cloneable type that RequestPOJO keeps as upload file info.
 */
package in.redbus.networkmodule;

public class NetworkUploadedFilePOJO implements Cloneable {

}
