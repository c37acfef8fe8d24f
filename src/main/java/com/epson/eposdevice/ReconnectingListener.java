/*
 * Takes only the address. Setting it to null stops these events reaching the app.
 */
package com.epson.eposdevice;

/**
 * Raised while the connection to the device is being restored.
 */
public interface ReconnectingListener {
	public void onReconnecting(String ipAddress);
}
