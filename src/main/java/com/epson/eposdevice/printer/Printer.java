/*
 * Holds the native handle of a printer device, lets it be read or cleared, and offers empty log
 * hooks. All members are protected, so only subclasses and this package reach them.
 */
package com.epson.eposdevice.printer;

/**
 * Printer device object. Device creates it from the native handle of an opened device and routes its
 * log hooks to the native log.
 */
public class Printer {
	/**
	 * A value of zero marks the printer as deleted.
	 */
	private long mPrinterHandle = 0;

	protected Printer(long handle) {
		mPrinterHandle = handle;
	}

	protected long getInnerHandle() {
		return mPrinterHandle;
	}

	/**
	 * Lets go of the native handle; the object holds 0 afterwards.
	 */
	protected void innerDeleteInstance() {
		mPrinterHandle = 0;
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
