/*
 * Takes only the address and is cleared by passing null to Device.setReconnectEventCallback.
 */
package com.epson.eposdevice;

/**
 * Raised when the connection to the device is restored.
 */
public interface ReconnectListener {
	public void onReconnect(String ipAddress);
}
