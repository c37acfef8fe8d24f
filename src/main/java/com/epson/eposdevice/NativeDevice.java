/*
 * Declares the Java side of the native device layer. Most native methods take a long handle and
 * return an int status. Results of asynchronous work come back through three callback adapter
 * interfaces, and connection state changes come through three abstract handlers that a subclass
 * implements.
 */
package com.epson.eposdevice;

abstract class NativeDevice {
	/**
	 * Adapters passed to nativeConnect, nativeCreateDevice and nativeDeleteDevice. The create
	 * callback also supplies the new device's handle and type code alongside the result.
	 */
	protected interface NativeConnectCallbackAdapter {
		public void nativeOnConnect(String target, int result);
	};

	protected interface NativeCreateDeviceCallbackAdapter {
		public void nativeOnCreateDevice(String target, String deviceName, int deviceType, long deviceHandle, int result);
	};

	protected interface NativeDeleteDeviceCallbackAdapter {
		public void nativeOnDeleteDevice(String target, String deviceName, int result);
	};

	/**
	 * Integer codes for true, false, and parameters left unspecified or set to default, for native
	 * calls that take ints.
	 */
	protected final static int NATIVE_TRUE = 1;
	protected final static int NATIVE_FALSE = 0;
	protected final static int NATIVE_PARAM_UNSPECIFIED = -1;
	protected final static int NATIVE_PARAM_DEFAULT = -2;

	/**
	 * Device type codes, as passed in nativeCreateDevice's deviceType argument and reported in
	 * nativeOnCreateDevice.
	 */
	protected final static int NATIVE_DEV_TYPE_PRINTER = 0;
	protected final static int NATIVE_DEV_TYPE_DISPLAY = 1;
	protected final static int NATIVE_DEV_TYPE_KEYBOARD = 2;
	protected final static int NATIVE_DEV_TYPE_SCANNER = 3;
	protected final static int NATIVE_DEV_TYPE_SIMPLE_SERIAL = 4;

	/**
	 * Connection state handlers that each concrete subclass must implement.
	 * nativeSetDeviceCallback takes a NativeDevice, through which these handlers can be reached.
	 */
	protected abstract void nativeOnDisconnect(String target);
	protected abstract void nativeOnReconnecting(String target);
	protected abstract void nativeOnReconnect(String target);
	protected native int nativeCreateHandle(long[] handle_array);
	protected native int nativeDeleteHandle(long handle);
	protected native int nativeConnect(long handle, String target, NativeConnectCallbackAdapter callback);
	protected native int nativeDisconnect(long handle);
	protected native boolean nativeIsConnect(long handle);
	protected native int nativeCreateDevice(long handle, String device_name, int deviceType, int crypto, int buffer, NativeCreateDeviceCallbackAdapter callback);
	protected native int nativeDeleteDevice(long handle, long device_handle, NativeDeleteDeviceCallbackAdapter callback);
	protected native String nativeGetAdmin(long handle);
	protected native String nativeGetLocal(long handle);
	protected native int nativeGetCommBoxManager(long handle, long[] comm_box_handle_array);
	protected native void nativeSetDeviceCallback(long handle, NativeDevice device);
	protected native int nativeReadLogSettings(String path, String period, String file_count, String file_size, String ip, String port, String output, String address);
	protected native void nativeLogOutput(int type, long handle, String func_name, String msg);
}
