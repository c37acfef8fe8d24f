/*
 * Takes only the address. With it unset, disconnect leaves device objects undeleted.
 */
package com.epson.eposdevice;

/**
 * Raised when the connection to the device is lost; Device then deletes its device objects.
 */
public interface DisconnectListener {
	public void onDisconnect(String ipAddress);
}
