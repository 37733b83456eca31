package in.redbus.networkmodule;

/**
 * This class has no fields, so RequestPOJO only passes the reference along.
 */
public class NetworkDownloadedFilePOJO implements Cloneable {

    /* This is a POJO class for Downloaded file*/

}
