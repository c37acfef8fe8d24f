/*
 * Called before the object's handle is cleared, so the listener can still read it.
 */
package com.epson.eposdevice;

/**
 * Result of Device.deleteDevice.
 */
public interface DeleteDeviceListener {
	public void onDeleteDevice(String ipAddress, String deviceId, int code);
}
