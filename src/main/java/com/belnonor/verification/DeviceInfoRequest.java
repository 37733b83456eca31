package com.belnonor.verification;

/**
 * The device and app a verification runs on, and the phone number being verified.
 */
class DeviceInfoRequest {
    String phoneNumber;
    String packageName;
    String manufacturer;
    String model;
    String osVersion;
    int sdkInt;
    String sdkVersion;
}
