/*
 * Holds the settings for one HTTP client: a tag, certificate pins, a base URL, and connect, read
 * and write timeouts in seconds. The constructor reads the URL and timeouts from the
 * ConfigProvider network config, so each instance starts from the current global values.
 * NetworkServiceInstanceProvider caches clients by the tag and compares the URL and timeouts to
 * decide whether a cached client can be reused.
 */
package in.redbus.networkmodule;

import in.redbus.networkmodule.config.ConfigProvider;

import java.util.Map;

public class NetworkClientPropertyBuilder implements Cloneable {
    final String uniqueClientTag;
    final Map<String, String[]> certificatePinMap;
    String baseUrl;
    private int networktimeoutInSec;
    private int readtimeOutInsec;
    private int writeTimeOutinSec;

    public NetworkClientPropertyBuilder(String tag, Map<String, String[]> certificatePinMap) {
        networktimeoutInSec = ConfigProvider.INSTANCE.getNetworkConfig().getRequestTimeOut();
        readtimeOutInsec = ConfigProvider.INSTANCE.getNetworkConfig().getReadTimeOut();
        writeTimeOutinSec = ConfigProvider.INSTANCE.getNetworkConfig().getWriteTimeOut();
        baseUrl = ConfigProvider.INSTANCE.getNetworkConfig().getBaseUrl();
        // An empty tag is refused as well as a null one, both with NullPointerException, because
        // the tag is the key of the client cache.
        if (tag == null || "".equals(tag)) {
            throw new NullPointerException("You can not leave tag null or blank, plese provide unique tag for client  ");
        } else this.uniqueClientTag = tag;
        this.certificatePinMap = certificatePinMap;
    }

    public int getNetworktimeoutInSec() {
        return networktimeoutInSec;
    }

    public long getReadtimeOutInsec() {
        return this.readtimeOutInsec;
    }

    public long getWriteTimeOutinSec() {
        return this.writeTimeOutinSec;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "NetworkClientPropertyBuilder{" +
                "networktimeoutInSec=" + networktimeoutInSec +
                ", readtimeOutInsec=" + readtimeOutInsec +
                ", writeTimeOutinSec=" + writeTimeOutinSec +
                ", uniqueClientTag='" + uniqueClientTag + '\'' +
                ", certificatePinMap=" + certificatePinMap +
                '}';
    }

}
