/*
 * deviceType echoes the request. A duplicate device ID gives code 8 and a null object.
 */
package com.epson.eposdevice;

/**
 * Result of Device.createDevice: the device object by type, null on a nonzero code.
 */
public interface CreateDeviceListener {
	public void onCreateDevice(String ipAddress, String deviceId, int deviceType, Object deviceObj, int code);
}
