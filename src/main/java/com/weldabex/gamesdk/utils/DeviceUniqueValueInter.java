package com.weldabex.gamesdk.utils;

/**
 * Receives the device's unique value from DeviceUtils.getDeviceUniqueValue(Context, ...).
 */
public interface DeviceUniqueValueInter {
    void getSuccess(String value);
}
