/*
 * Wraps the native handle of a CommBox manager, and wraps each box handle in a CommBoxAccessor;
 * neither class calls native code itself. Constructors and hooks are protected, so only subclasses
 * and this package reach them. The log hooks here do nothing and only log when a subclass
 * overrides them.
 */
package com.epson.eposdevice.commbox;

/**
 * Manager of the device's CommBoxes, made from the native handle that the Device obtains. Device
 * routes its log hooks, and those of the boxes it creates, to the native log.
 */
public class CommBoxManager {
	/**
	 * Zero means the manager holds no native handle, as after innerDeleteInstance.
	 */
	private long mCommBoxManagerHandle = 0;

	protected CommBoxManager(long handle) {
		mCommBoxManagerHandle = handle;
	}

	protected long getInnerHandle() {
		return mCommBoxManagerHandle;
	}

	/**
	 * Lets go of the native handle; the manager holds 0 afterwards.
	 */
	protected void innerDeleteInstance() {
		mCommBoxManagerHandle = 0;
	}

	/**
	 * Each call wraps the handle in a new accessor; nothing here caches or tracks the accessors it
	 * returns.
	 */
	protected CommBoxAccessor createCommBoxInstance(long handle) {
		return new CommBoxAccessor(handle);
	}

	protected void outputLogCallFunction(String func_name, Object... arg_array) {
	}

	protected void outputLogReturnFunction(String func_name, Object... arg_array) {
	}

	protected void outputException(String func_name, Exception e) {
	}

	protected void outputLogEvent(String func_name, Object... arg_array) {
	}

	/**
	 * One CommBox of the manager, held by its native handle.
	 */
	protected static class CommBoxAccessor {
		/**
		 * Set once by the constructor; nothing in this class clears it.
		 */
		private long mCommBoxHandle = 0;

		protected CommBoxAccessor(long handle) {
			mCommBoxHandle = handle;
		}

		protected long getHandle() {
			return mCommBoxHandle;
		}

		protected void outputBoxLogCallFunction(String func_name, Object... arg_array) {
		}

		protected void outputBoxLogReturnFunction(String func_name, Object... arg_array) {
		}

		protected void outputBoxException(String func_name, Exception e) {
		}

		protected void outputBoxLogEvent(String func_name, Object... arg_array) {
		}
	}
}
