/*
 * Wraps the simple serial, display, keyboard, scanner and printer device classes, plus the comm
 * box manager, in inner subclasses that expose a native handle and route their base classes' four
 * logging hooks to one shared formatter. Each hook calls processOutputLogData or
 * processOutputExceptionLog on the enclosing instance with a type code and the object's handle.
 * Those two methods turn the arguments or a stack trace into one string for nativeLogOutput. The
 * wrappers are inner, non-static classes, so they can only be built from an instance of a concrete
 * subclass, and they share its log constants and formatter.
 */
package com.epson.eposdevice;

import com.epson.eposdevice.commbox.CommBoxManager;
import com.epson.eposdevice.display.Display;
import com.epson.eposdevice.keyboard.Keyboard;
import com.epson.eposdevice.printer.Printer;
import com.epson.eposdevice.scanner.Scanner;
import com.epson.eposdevice.simpleserial.SimpleSerial;

import java.io.PrintWriter;
import java.io.StringWriter;

abstract class DeviceInnerImplement extends NativeDevice {
	/**
	 * Type codes sent as the first argument of nativeLogOutput: entry to a call, return with
	 * values, exit through an exception, and a callback event. Every inner class reads these
	 * fields from its enclosing instance, so changing one changes the code that all the wrappers
	 * send.
	 */
	protected int LOGIF_FUNC_IN = 0;
	protected int LOGIF_FUNC_OUT_WITH_RET = 1;
	protected int LOGIF_FUNC_OUT_WITHOUT_RET = 2;
	protected int LOGIF_FUNC_CB_EVENT = 3;

	/**
	 * The five device wrappers follow the same pattern. The handle comes from getInnerHandle,
	 * deleteInstance defers to innerDeleteInstance, and the four log hooks differ only in the type
	 * code they pass.
	 */
	protected class SimpleSerialInner extends SimpleSerial implements IDeviceObject {

		protected SimpleSerialInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		@Override
		public void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}
		
		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			// An exception is logged with the exit-without-return code, and its message is the
			// full stack trace instead of an argument list.
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	protected class DisplayInner extends Display implements IDeviceObject {
		protected DisplayInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		@Override
		public void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}
		
		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	protected class KeyboardInner extends Keyboard implements IDeviceObject {
		protected KeyboardInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		@Override
		public void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}
		
		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	protected class ScannerInner extends Scanner implements IDeviceObject {
		protected ScannerInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		@Override
		public void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}
		
		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	protected class PrinterInner extends Printer implements IDeviceObject {
		protected PrinterInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		@Override
		public void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}
		
		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	/**
	 * Adds deletion to the handle accessor. The comm box manager implements only IHandleObject, so
	 * it cannot be reached through this interface.
	 */
	protected interface IDeviceObject extends IHandleObject {
		void deleteInstance();
	}

	/**
	 * Lets processOutputLogData print any wrapper passed as an argument as its hex handle rather
	 * than through toString.
	 */
	protected interface IHandleObject {
		long getDeviceHandle();
	}

	protected class CommBoxManagerInner extends CommBoxManager implements IHandleObject {
		protected CommBoxManagerInner(long internal_handle) {
			super(internal_handle);
		}

		@Override
		public long getDeviceHandle() {
			return this.getInnerHandle(); 
		}

		/**
		 * Not declared by any interface here, so callers need a CommBoxManagerInner reference, not
		 * an IDeviceObject, to reach it.
		 */
		protected void deleteInstance() {
			this.innerDeleteInstance();
		}

		@Override
		protected CommBoxInner createCommBoxInstance(long internal_handle) {
			return new CommBoxInner(internal_handle);
		}

		/**
		 * A box logs through its owning manager's hooks, so each box log line carries the
		 * manager's handle, not the box's own handle from getHandle. The box handle shows up only
		 * when the box itself is passed as a logged argument.
		 */
		protected class CommBoxInner extends CommBoxManager.CommBoxAccessor implements IHandleObject {
			protected CommBoxInner(long internal_handle) {
				super(internal_handle);
			}

			@Override
			public long getDeviceHandle() {
				return this.getHandle();
			}

			@Override
			protected  void outputBoxLogCallFunction(String func_name, Object... arg_array) {
				CommBoxManagerInner.this.outputLogCallFunction(func_name, arg_array);
			}

			@Override
			protected  void outputBoxLogReturnFunction(String func_name, Object... arg_array) {
				CommBoxManagerInner.this.outputLogReturnFunction(func_name, arg_array);
			}

			@Override
			protected  void outputBoxException(String func_name, Exception e) {
				CommBoxManagerInner.this.outputException(func_name, e);
			}

			@Override
			protected  void outputBoxLogEvent(String func_name, Object... arg_array) {
				CommBoxManagerInner.this.outputLogEvent(func_name, arg_array);
			}
		}

		@Override
		protected  void outputLogCallFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_IN, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputLogReturnFunction(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.getDeviceHandle(), func_name, arg_array);
		}

		@Override
		protected  void outputException(String func_name, Exception e) {
			processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.getDeviceHandle(), func_name, e);
		}

		@Override
		protected  void outputLogEvent(String func_name, Object... arg_array) {
			processOutputLogData(LOGIF_FUNC_CB_EVENT, this.getDeviceHandle(), func_name, arg_array);
		}
    }

	/**
	 * Builds a parenthesised, comma-separated argument list and hands it to native logging with
	 * the given type and handle. A null array and an empty array both give "()". Each element is
	 * printed as "null", as the string itself, as a zero-padded hex handle for an IHandleObject,
	 * or through toString otherwise. For example, {"abc", null, 42, an object with handle 255}
	 * yields "(abc, null, 42, 000000ff)".
	 */
	protected void processOutputLogData(int type, long handle, String func_name, Object[] args) {
		String output_strings = "(";
		String delimiter = "";

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// The delimiter is empty for the first element and is set to ", " after each one,
				// so no separator leads or trails.
				output_strings += delimiter;
				if(args[i] == null) {
					output_strings += "null";
				}
				else if (args[i] instanceof String) {
					output_strings += args[i];
				}
				else if (args[i] instanceof IHandleObject) {
					// %08x pads to at least eight hex digits but never cuts a longer handle. A
					// value above 32 bits, or a negative one, prints with up to sixteen digits.
					output_strings += String.format("%08x", ((IHandleObject)args[i]).getDeviceHandle());
				}
				else {
					output_strings += args[i].toString();
				}

				delimiter = ", ";
			}
		}

		output_strings += ")";

		nativeLogOutput(type, handle, func_name, output_strings);
	}

    /**
     * Prints the exception's full stack trace into a string and logs it under the given type,
     * handle and function name.
     */
    protected void processOutputExceptionLog(int type, long handle, String func_name, Exception e) {
		StringWriter output_buf = new StringWriter();
		PrintWriter pw = new PrintWriter(output_buf);
		e.printStackTrace(pw);
		// Flushing before reading the StringWriter ensures no printed text is left buffered in the
		// PrintWriter.
		pw.flush();
		nativeLogOutput(type, handle, func_name, output_buf.toString());
	}
    
}
