/*
 * Called once per connect with the address and result code, 0 on success.
 */
package com.epson.eposdevice;

/**
 * Result of Device.connect.
 */
public interface ConnectListener {
	public void onConnect(String ipAddress, int result);
}
