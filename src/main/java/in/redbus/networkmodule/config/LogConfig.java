/*
 * A plain holder read through public fields. The string settings also have getters, while
 * logLevel, zipEnabled and dynamicLogConfigs are reached only through their fields.
 */
package in.redbus.networkmodule.config;

import java.util.HashMap;
import java.util.Map;

/**
 * MRI network-log settings: the values sent with every log upload, where logs go, and whether
 * logging is on (off by default).
 */
public class LogConfig {
    public String gaClientId;
    public String gaSessionId;
    public String mriSessionId;
    public String eventSource;
    public String appversion;
    public String appVersionCode;
    public String oSVersion;
    public String country;
    public String selectedCurrency;
    public String language;
    public String logEndPoint;
    /**
     * Boolean objects, so either field can be set to null; isLoggingEnable() reads a null as off.
     */
    public Boolean isLoggingEnable = false;
    public Boolean zipEnabled = false;
    public int logLevel;
    /**
     * Starts empty and mutable, so entries can be added without replacing the map.
     */
    public Map<String, Object> dynamicLogConfigs = new HashMap<>();

    public String getGaClientId() {
        return gaClientId;
    }

    public String getGaSessionId() {
        return gaSessionId;
    }

    public String getMriSessionId() {
        return mriSessionId;
    }

    public String getEventSource() {
        return eventSource;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getOSVersion() {
        return oSVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getSelectedCurrency() {
        return selectedCurrency;
    }

    public String getLanguage() {
        return language;
    }

    public String getLogEndPoint() {
        return logEndPoint;
    }

    /**
     * Boolean.TRUE.equals gives false for both null and false, and never unboxes a null.
     */
    public boolean isLoggingEnable() {
        return Boolean.TRUE.equals(isLoggingEnable);
    }
}
