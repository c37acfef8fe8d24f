/*
 * Wraps a native device handle and its CommBox manager. It opens connections and creates or
 * deletes printer, display, scanner, keyboard and simple-serial device objects through
 * asynchronous native calls. Each public operation checks its arguments and the handle, calls the
 * native method, and turns a non-zero status into an EposException. Results come back through
 * private adapter classes that log the event, call the user listener and update the shared list of
 * created device objects. Disconnect events and finalization both delete every tracked object, and
 * finalization then frees the manager and the handle.
 */
package com.epson.eposdevice;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.epson.eposdevice.commbox.CommBoxManager;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The device class is a class that connects to the device,
 * such as getting the instance for Printer class and Display class and so on.
 */
public class Device extends DeviceInnerImplement
{
	/** @brief TRUE data value */
	public static final int TRUE = 1;
	/** @brief FALSE data value */
	public static final int FALSE = 0;
	/** @brief Unspecified parameter value */
	public static final int PARAM_UNSPECIFIED = -1;
	/** @brief Default parameter value */
	public static final int PARAM_DEFAULT = -2;

	/** @brief, Device type: Printer device */
	public static final int DEV_TYPE_PRINTER = 0;
	/** @brief, Device type: Display device */
	public static final int DEV_TYPE_DISPLAY = 1;
	/** @brief, Device type: Keyboard device */
	public static final int DEV_TYPE_KEYBOARD = 2;
	/** @brief, Device type: Scanner device */
	public static final int DEV_TYPE_SCANNER = 3;
	/** @brief, Device type: Simple Serial device */
	public static final int DEV_TYPE_SIMPLE_SERIAL = 4;

	/**
	 * Creates the native handle without setting up logging; the Context constructor does the log
	 * setup first.
	 */
	public Device() throws EposException
	{
		initializeDeviceInstance();
	}

	public Device(Context context) throws EposException
	{
		//Logifの初期化処理
		String log_path = "";
		String os = "Android";
		String os_ver = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		long totalRam = 0;
		long freeRam = 0;
		long freeStorage = 0;
		String ram_str;
		String storage_str;

		// With no Context the log path stays empty; getExternalFilesDir can return null, and the
		// resulting exception is caught so the path falls back to empty as well.
		if(context != null){
			try{
				log_path = context.getExternalFilesDir(null).toString();
			}
			catch(Exception e){
				log_path = "";
			}
		}

		totalRam = getTotalMemorySize( Environment.getDataDirectory() );
		freeRam = getFreeMemorySize( Environment.getDataDirectory() );
		freeStorage = getFreeMemorySize( Environment.getExternalStorageDirectory() );

		// Free space comes first and total second, separated by a slash, and the pair is passed to
		// the log settings as one string.
		ram_str = String.format("%d/%d", freeRam, totalRam);
		storage_str = String.format("%d", freeStorage);

		// Any exception from reading the log settings is swallowed, so construction always goes on
		// to create the handle.
		try{
			nativeReadLogSettings(log_path, SDK_NAME, SDK_VERSION, os, os_ver, model, ram_str, storage_str);
		}
		catch(Exception e){
		}

		initializeDeviceInstance();
	}
	/**
	 * 引数は使わず、外部ストレージの空き容量を返す
	 */
	private static long getTotalMemorySize(File path){			//外部空き容量
		long totalSize = 0;
		try{
			totalSize = Environment.getExternalStorageDirectory().getFreeSpace();
		}
		catch(IllegalArgumentException e){
			totalSize = -1;
		}

		return totalSize;
	}
	private static long getFreeMemorySize(File path){			//外部空き容量
		// The result is -1 when the size query throws IllegalArgumentException, and that value is
		// passed on into the logged strings.
		long freeSize = 0;
		try{
			freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
		}
		catch(IllegalArgumentException e){
			freeSize = -1;
		}

		return freeSize;
	}

    /**
	 * @brief 初期化
	 * @details デバイスハンドルと CommBoxManager を取得します。
	 */
	protected void initializeDeviceInstance() throws EposException
	{
		// ハンドルを生成
    	long bufHandle[] = new long[1];
    	// The native call writes the new handle into the one-element array, which serves as an
    	// out-parameter.
    	int errStatus = nativeCreateHandle(bufHandle);
    	if (errStatus != 0)
    	{
    		throw new EposException(errStatus);
    	}
    	
		mDeviceHandle = bufHandle[0];

        // Clears the slot before reusing it for the manager handle, so it no longer holds the
        // device handle.
        bufHandle[0] = 0;
        // CommBoxManager を取得
        errStatus = nativeGetCommBoxManager(mDeviceHandle, bufHandle);
        // Deletes the new handle before throwing, so a failed CommBox lookup does not leave a
        // native handle behind, and clears the field so the finalizer does not delete it again.
        if (errStatus != 0) {
            // エラーの場合は一旦削除
            nativeDeleteHandle(mDeviceHandle);
            mDeviceHandle = 0;
            // エラーを返す
            throw new EposException(errStatus);
        }

        // Reached only when both native calls succeeded, so mCommBoxManager is set only when a
        // valid device handle is also held.
        mCommBoxManager = new CommBoxManagerInner(bufHandle[0]);
    }

    @Override
    protected void finalize() throws Throwable {
		try
		{
			// Tracked device objects are deleted first, then the manager, and the device handle
			// last, so nothing that was obtained through the handle outlives it.
			deleteAllDeviceObject();

            if(mCommBoxManager != null)
			{
                mCommBoxManager.deleteInstance();
                mCommBoxManager = null;
            }

			// ハンドル削除(コールバック設定初期化用) ///////////////////////
			if (mDeviceHandle != 0)
			{
                // コールバック登録は無効化
                nativeSetDeviceCallback( mDeviceHandle, null );

		    	// The handle is deleted only when it is non-zero; a failed
		    	// initializeDeviceInstance leaves it at 0 and skips this step.
		    	nativeDeleteHandle(mDeviceHandle);
			}
		}
		finally
		{
			super.finalize();
		}
	}

    /**
	 * @brief 	接続開始
	 * @details IPアドレスを指定し、Device接続を開始します。
	 * @param[in] ipAddress IPアドレス指定
	 * @param[in] listener connect処理コールバック関数
	 */

	public void connect( String ipAddress, ConnectListener listener ) throws EposException
	{
		// The call is logged before validation, so rejected calls are logged as well; the return
		// log further down is written only on success.
		outputLogCallFunction("connect", ipAddress, listener);
		try
		{
			if ((ipAddress == null) || (listener == null))
			{
				// A null address or listener fails with status 1 before any native call is made.
				throw new EposException(1);
			}
			
		    if (0 == mDeviceHandle)
		    	throw new EposException(5);

		    // The listener is wrapped in an adapter, and the connection result arrives later
		    // through nativeOnConnect rather than through this return value.
		    int errStatus = nativeConnect(mDeviceHandle, ipAddress, new ConnectCallbackAdapter(listener) );
		    if (errStatus != 0)
		    {
		    	throw new EposException(errStatus);
		    }
		}
		catch(EposException ex)
		{
		    // Logs the failure and rethrows the same exception, so the caller still sees it.
		    outputException("connect", ex);
		    throw ex;
		}

		outputLogReturnFunction("connect", ipAddress, listener);
	}

	/**
	* コネクションコールバックをラップするアダプタ
	*/
	private class ConnectCallbackAdapter implements NativeConnectCallbackAdapter
	{
		private ConnectListener mListener = null;
		
		public ConnectCallbackAdapter(ConnectListener listener)
		{
			mListener = listener;
		}
		
		@Override
		public void nativeOnConnect(String ipAddress, int errStatus) 
		{
			if (mListener != null)
			{
				// The event is logged only when a listener exists, just before the listener is
				// called.
				outputLogEvent("onConnect", ipAddress, errStatus);
				mListener.onConnect(ipAddress, errStatus);
			}
		}
	}
	
    /**
     * @brief サーバー接続解除 
	 */
	public void disconnect() throws EposException
	{
		outputLogCallFunction("disconnect");
		try
		{
			
		    // Without a handle the call fails with status 5 instead of passing 0 to native code.
		    if (0 == mDeviceHandle)
		    {
		    	throw new EposException(5);
		    }
		    
		    int errStatus = nativeDisconnect(mDeviceHandle);
		    if (errStatus != 0)
		    {
		    	throw new EposException(errStatus);
		    }
		}
		catch(EposException ex)
		{
		    outputException("disconnect", ex);
		    throw ex;
		}

		outputLogReturnFunction("disconnect");
	}

    /**
	 * @brief 接続状態取得
	 * @details 現在の接続状態を取得します。
	 */
	public boolean isConnected()
	{
	    // Returns false without a handle, so no native call is made with a 0 handle.
	    if (0 == mDeviceHandle)
	    {
	    	return false;
	    }
	    return nativeIsConnect(mDeviceHandle);
	}

	/**
	 * @brief interface生成
	 * @details Simple Serialデバイス、またはDevice と 通信を行うためのデバイスオブジェクトを生成し、Device Object を取得します。<br>
	 * deviceTypeパラメータで指定するデバイスのタイプを、以下に示します。<br>
	 * <ul>
	 * <li>DEV_TYPE_DISPLAY</li>
	 * <li>DEV_TYPE_KEYBOARD</li>
	 * <li>DEV_TYPE_PRINTER</li>
	 * <li>DEV_TYPE_SCANNER</li>
	 * <li>DEV_TYPE_SIMPLE_SERIAL</li>
	 * </ul>
	 * 結果はコールバックで返されます。
	 */
	public void createDevice( String deviceId, int deviceType, int crypto, int buffer, CreateDeviceListener listener ) throws EposException
	{
		outputLogCallFunction("createDevice", deviceId, deviceType, crypto, buffer, listener);
		try
		{
			if ((deviceId == null) || (listener == null))
			{
				throw new EposException(1);
			}
			
		    if (0 == mDeviceHandle)
		    {
		    	throw new EposException(5);
		    }
		    
		    // A zero status here only means the request was accepted; the device object is
		    // delivered later to CreateDeviceCallbackAdapter.
		    int errStatus = nativeCreateDevice(mDeviceHandle, deviceId, deviceType, crypto, buffer, new CreateDeviceCallbackAdapter(listener));
		    if (errStatus != 0)
		    {
		    	throw new EposException(errStatus);
		    }
		}
		catch(EposException ex)
		{
		    outputException("createDevice", ex);
		    throw ex;
		}

		outputLogReturnFunction("createDevice", deviceId, deviceType, crypto, buffer, listener);
	}
	
	/**
	* 作成コールバックのアダプタ
	*/
	private class CreateDeviceCallbackAdapter implements NativeCreateDeviceCallbackAdapter
	{
		private CreateDeviceListener mListener = null;
		
		public CreateDeviceCallbackAdapter(CreateDeviceListener listener)
		{
			mListener = listener;
		}
		
		@Override
		public void nativeOnCreateDevice(String ipAddress, String deviceId, int deviceType, long deviceObjectHandle, int errStatus) 
		{
			IDeviceObject deviceObj = null;
			
			// A device object is built and tracked only when creation succeeded; on failure the
			// listener receives a null object.
			if (errStatus == 0)
			{
				// Maps the type code to the wrapper class for that device; for example,
				// DEV_TYPE_SCANNER (3) yields a ScannerInner holding the native object handle.
				switch(deviceType)
				{
					case DEV_TYPE_PRINTER:
						deviceObj = new PrinterInner( deviceObjectHandle );
						break;
					case DEV_TYPE_DISPLAY:
						deviceObj = new DisplayInner( deviceObjectHandle );
						break;
					case DEV_TYPE_SCANNER:
						deviceObj = new ScannerInner( deviceObjectHandle );
						break;
					case DEV_TYPE_KEYBOARD:
						deviceObj = new KeyboardInner( deviceObjectHandle );
						break;
					case DEV_TYPE_SIMPLE_SERIAL:
						deviceObj = new SimpleSerialInner( deviceObjectHandle );
						break;
				};

				// Tracking the new object lets onDisconnect and finalize delete it later through
				// deleteAllDeviceObject.
				mCreatedDeviceList.add( deviceObj );
			}
			
			if (mListener != null)
			{
				outputLogEvent("OnCreateDevice", ipAddress, deviceId, deviceType, deviceObj, errStatus);
				mListener.onCreateDevice(ipAddress, deviceId, deviceType, deviceObj, errStatus);
			}
		}
	}

    /**
	 * @brief interface解放
	 * @details デバイスオブジェクトを破棄します。
	 */
	public void deleteDevice( Object deviceObj, DeleteDeviceListener listener ) throws EposException
	{
		outputLogCallFunction("deleteDevice", deviceObj, listener);
		try
		{
			
			if ((deviceObj == null) || (listener == null))
			{
				throw new EposException(1);
			}
			
			// Only objects created by this class carry a native handle, so other types are
			// rejected with status 1.
			if(!(deviceObj instanceof IDeviceObject) )
				throw new EposException(1);
			
		    if (0 == mDeviceHandle)
		    	throw new EposException(5);
		    
		    long deviceObjectHandle = ((IDeviceObject)deviceObj).getDeviceHandle();
		    // The adapter holds the wrapper so that it can be removed from the list and freed once
		    // native code reports the result.
		    int errStatus = nativeDeleteDevice(mDeviceHandle, deviceObjectHandle, new DeleteDeviceCallbackAdapter(listener, (IDeviceObject)deviceObj));		    
		    if (errStatus != 0)
		    {
		    	throw new EposException(errStatus);
		    }
		}
		catch(EposException ex)
		{
		    outputException("deleteDevice", ex);
		    throw ex;
		}

		outputLogReturnFunction("deleteDevice", deviceObj, listener);
	}

	/**
	* 削除コールバックのアダプタ
	*/
	private class DeleteDeviceCallbackAdapter implements NativeDeleteDeviceCallbackAdapter
	{
		private DeleteDeviceListener mListener = null;
		private IDeviceObject mDeleteObj = null;
		
		public DeleteDeviceCallbackAdapter(DeleteDeviceListener listener, IDeviceObject deleteObj)
		{
			mListener = listener;
			mDeleteObj = deleteObj;
		}
		
		@Override
		public void nativeOnDeleteDevice(String ipAddress, String deviceId, int errStatus) 
		{
			// The listener is told first, so during its callback the wrapper is still tracked and
			// not yet freed.
			if (mListener != null)
			{
				outputLogEvent("OnDeleteDevice", ipAddress, deviceId, errStatus);
				mListener.onDeleteDevice(ipAddress, deviceId, errStatus);
			}
			
			//成功の場合はリストから外してデバイスオブジェクトを削除
			if (errStatus == 0)
			{
				// On failure the object stays in the list, and it remains deletable by a later
				// deleteDevice call, a disconnect or finalize.
				mCreatedDeviceList.remove(mDeleteObj);

				mDeleteObj.deleteInstance();
			}
		}
	}

    /**
	 * @brief 取得
	 * @details ePOS-Device 親機情報を取得します。
	 */
	public String getAdmin()
	{
	    if (0 == mDeviceHandle)
	    {
	    	// Returns null when there is no handle but an empty string when the native call yields
	    	// nothing, so callers can tell the two cases apart.
	    	return null;
	    }
	    String adminInfo = nativeGetAdmin(mDeviceHandle);
		if (adminInfo == null){
			adminInfo = "";
		}
	    return adminInfo;
	}

	/**
	 * @brief 取得
	 * @details ePOS-Device 機器ロケーション情報を取得します。
	 */
	public String getLocation()
	{
	    if (0 == mDeviceHandle)
	    {
	    	// Uses the same null versus empty-string rule as getAdmin.
	    	return null;
	    }
	    String locInfo = nativeGetLocal(mDeviceHandle);
		if(locInfo == null){
			locInfo = "";
		}
	    return locInfo;
	}

    /**
     * @brief Get CommBox Manager
     * @details Returns the CommBox manager of this device.
     */
    public CommBoxManager getCommBoxManager() {
        return mCommBoxManager;
    }

    /// 再接続中イベントコールバック設定
	public void setReconnectingEventCallback(ReconnectingListener listener){
		// Registers this object for native events only when the first listener of the three is
		// being set; if it is already registered, nothing is repeated.
		if(isEmptyCallbacks() && listener != null) nativeSetDeviceCallback(mDeviceHandle, this);

		mReconnectingListener = listener;

		// After the assignment, clearing the last remaining listener unregisters the object. For
		// example, setting a disconnect listener and then setting it to null registers and then
		// unregisters it.
		if(isEmptyCallbacks()) nativeSetDeviceCallback(mDeviceHandle, null);
	}

	/// 再接続イベントコールバック設定
	public void setReconnectEventCallback(ReconnectListener listener){
		if(isEmptyCallbacks() && listener != null) nativeSetDeviceCallback(mDeviceHandle, this);

		mReconnectListener = listener;

		if(isEmptyCallbacks()) nativeSetDeviceCallback(mDeviceHandle, null);
	}

	/// 切断イベントコールバック設定
	public void setDisconnectEventCallback(DisconnectListener listener){
		if(isEmptyCallbacks() && listener != null) nativeSetDeviceCallback(mDeviceHandle, this);

		mDisconnectListener = listener;

		if(isEmptyCallbacks()) nativeSetDeviceCallback(mDeviceHandle, null);
	}

	/// 何もコールバックが設定されてなければ true
	protected boolean isEmptyCallbacks(){
		// Returns true only when all three listeners are null; the three setters use this result
		// to decide whether to register or unregister.
		boolean ret = false;
		if(mReconnectingListener == null && mReconnectListener == null && mDisconnectListener == null)
		{
			ret = true;
		}
		return ret;
	}

	/// 再接続中イベント
	private void onReconnecting(String ipAddress)
    {
		if (mReconnectingListener != null){
			outputLogEvent("onReconnecting", ipAddress);
			mReconnectingListener.onReconnecting(ipAddress);
		}
    }

    /// 再接続イベント
	private void onReconnect(String ipAddress)
    {
		if (mReconnectListener != null){
			outputLogEvent("onReconnect", ipAddress);
			mReconnectListener.onReconnect(ipAddress);
		}
    }

    /// 切断イベント。 管理していた device Objectはすべて削除する
	private void onDisconnect(String ipAddress)
    {
		if (mDisconnectListener != null){
			outputLogEvent("onDisconnect", ipAddress);
			mDisconnectListener.onDisconnect(ipAddress);
		}

		// 管理していた device オブジェクトはすべて削除
		deleteAllDeviceObject();
    }

	// Native側イベント
	@Override
	protected void nativeOnDisconnect(String ipAddress)
	{
		// These overrides receive native events and forward them to the private handlers, which
		// check for a listener and log the event.
		onDisconnect(ipAddress);
	}
	@Override
	protected void nativeOnReconnecting(String ipAddress)
	{
		onReconnecting(ipAddress);
	}
	@Override
	protected void nativeOnReconnect(String ipAddress)
	{
		onReconnect(ipAddress);
	}

	protected void deleteAllDeviceObject()
	{
		// Each tracked object frees its native instance before the list is emptied in one step.
		Iterator<IDeviceObject> iterator = mCreatedDeviceList.iterator();
		while(iterator.hasNext()){
			iterator.next().deleteInstance();
		}
		mCreatedDeviceList.removeAllElements();
	}

	/**
	 * A value of 0 means no handle; every public method checks for it before calling native code.
	 */
	private long mDeviceHandle = 0;							//Device handle
	private CommBoxManagerInner mCommBoxManager = null;		//CommBOX管理変数
	/**
	 * Vector is synchronized, so adding from creation callbacks and clearing on disconnect do not
	 * corrupt it.
	 */
	private Vector<IDeviceObject> mCreatedDeviceList = new Vector<>();	//生成されたデバイスオブジェクトリスト

	/**
	 * Any one of these three listeners being non-null keeps this object registered for native
	 * events.
	 */
	private ReconnectingListener mReconnectingListener;
	private ReconnectListener mReconnectListener;
	private DisconnectListener mDisconnectListener;

	/// ロギング用のファクション
	protected void outputLogCallFunction(String methodName, Object... args){
		// Each helper tags the entry with its LOGIF kind and the current device handle, which lets
		// log lines be grouped by device.
		processOutputLogData(LOGIF_FUNC_IN, mDeviceHandle, methodName, args);
	}
	protected void outputLogReturnFunction(String methodName, Object... args){
		processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, mDeviceHandle, methodName, args);
	}
	protected void outputException(String methodName, Exception e){
		// Exceptions are logged as an exit without a return value, in contrast to the normal
		// return log.
		processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, mDeviceHandle, methodName, e);
	}
	protected void outputLogEvent(String methodName, Object... args){
		processOutputLogData(LOGIF_FUNC_CB_EVENT, mDeviceHandle, methodName, args);
	}

	static {
		try {
			// Loads the native library when the class initializes, before any native method is
			// called; a NoClassDefFoundError is ignored.
			System.loadLibrary("eposdevice");
		} catch (NoClassDefFoundError e) {
		}
	}

	/// SDKバージョン
	private static final String SDK_NAME = "ePOS-Device SDK for Android";
	/**
	 * Passed together with SDK_NAME into the log settings when the Context constructor runs.
	 */
	private static final String SDK_VERSION = "1.2.0";
}
