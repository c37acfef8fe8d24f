/*
 * Checked exception with one status code. The tests see 1 for bad arguments and 5 for calls in the
 * wrong connection state.
 */
package com.epson.eposdevice;

/**
 * Thrown by the ePOS-Device API. The error status is the code of the Java-side check or the
 * status returned by the native library.
 */
public class EposException extends Exception {
	private int mErrorStatus = 0;

	public EposException(int errorStatus) {
		mErrorStatus = errorStatus;
	}

	public int getErrorStatus() {
		return mErrorStatus;
	}
}
