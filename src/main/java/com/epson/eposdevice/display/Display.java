/*
 * Holds the native handle of a display device, lets it be read or cleared, and offers empty log
 * hooks. All members are protected, so only subclasses and this package reach them.
 */
package com.epson.eposdevice.display;

/**
 * Display device object. Device creates it from the native handle of an opened device and routes its
 * log hooks to the native log.
 */
public class Display {
	/**
	 * A value of zero marks the display as deleted.
	 */
	private long mDisplayHandle = 0;

	protected Display(long handle) {
		mDisplayHandle = handle;
	}

	protected long getInnerHandle() {
		return mDisplayHandle;
	}

	/**
	 * Lets go of the native handle; the object holds 0 afterwards.
	 */
	protected void innerDeleteInstance() {
		mDisplayHandle = 0;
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
