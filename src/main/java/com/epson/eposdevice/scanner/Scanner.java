/*
 * Holds the native handle of a scanner device, lets it be read or cleared, and offers empty log
 * hooks. All members are protected, so only subclasses and this package reach them.
 */
package com.epson.eposdevice.scanner;

/**
 * Scanner device object. Device creates it from the native handle of an opened device and routes its
 * log hooks to the native log.
 */
public class Scanner {
	/**
	 * A value of zero marks the scanner as deleted.
	 */
	private long mScannerHandle = 0;

	protected Scanner(long handle) {
		mScannerHandle = handle;
	}

	protected long getInnerHandle() {
		return mScannerHandle;
	}

	/**
	 * Lets go of the native handle; the object holds 0 afterwards.
	 */
	protected void innerDeleteInstance() {
		mScannerHandle = 0;
	}

	protected void outputLogCallFunction(String func_name, Object... arg_array) {
	}

	protected void outputLogReturnFunction(String func_name, Object... arg_array) {
	}

	protected void outputException(String func_name, Exception e) {
	}

	protected void outputLogEvent(String func_name, Object... arg_array) {
	}
}
