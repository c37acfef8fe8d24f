package com.epson.epos2.commbox;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java side of a native CommBox session. The constructor creates the native handle and finalize
 * disconnects and destroys it. Each public call logs its entry and its return through the
 * reflected log methods, and the error paths log the same Epos2Exception before rethrowing it.
 */
public class CommBox {	
	/**
	* Native function only : CommBox handle.
	*/
	private long mCommBoxHandle = 0;

    /**
    * Native function only : Application's {@code Context}.
    */
    private Context mContext = null;

    /**
     * Listener for {@link ReceiveListener#onCommBoxReceive(CommBox, String, String, String)
     * onCommBoxReceive}
     */
    private ReceiveListener mReceiveListener = null;

    /**
     * Listener for {@link 
     * ConnectionListener#onConnection(Object, int) onConnection}
     */
    private ConnectionListener mConnectionListener = null;

    // Log output related information initialization

    /**
     * Native function only : Class of obtain for log.
     */
    private Class<?> mClassOutputLog = null;

    /**
     * Native function only : Function of obtain log method for output "Call Function".
     */
    private Method mOutputLogCallFunctionMethod = null;

    /**
     * Native function only : Function of obtain log method for output "Return Function".
     */
    private Method mOutputLogReturnFunctionMethod = null;

    /**
     * Native function only : Function of obtain log method for output Exception information.
     */
    private Method mOutputExceptionMethod = null;

    /**
     * Native function only : Function of obtain log methods for output Event information.
     */
    private Method mOutputLogEventMethod = null;

    /**
     * Native function only : Function of obtain log method for read the Log settings.
     */
    private Method mReadLogSettingsMethod = null;

    //-------------------------------------constants ----------------------------------------------

    // CommBox related error code defines.
    private static final int NO_EXCEPTION               = 0;

    private static final int RETURN_NULL_CHARACTER      = 256;
    /**
     * Logged as the result when getStatus receives null from native code.
     */
    private static final int RETURN_NULL                = 257;

    // Enum value defines.

    /**
     * TRUE
     */
    public  static final int TRUE                       = 1;

    /**
     * FALSE
     */
    public  static final int FALSE                      = 0;

    /**
     * PARAM_DEFAULT
     */
    public  static final int PARAM_DEFAULT              = -2;

    /**
     * Reconnecting to Server
     */
    public static final int EVENT_RECONNECTING          = 0;

    /**
     * Reconnected to Server
     */
    public static final int EVENT_RECONNECT             = 1;

    /**
     * Disconnection
     */
    public static final int EVENT_DISCONNECT            = 2;

    //------------------------------------end constants -------------------------------------------

    private static int connection = 0;

    //-----------------------Load library----------------------------------

    static { // Loads the 'epos2' shared-object file.
        // Only NoClassDefFoundError is swallowed here. Any other error from loading the library
        // propagates out of class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
        }
    }

    //----------------------------native functions ---------------------------------------------

    // CommBox related native functions.

    private native int nativeEpos2CreateHandle(long[] commBoxDesc);
    
    private native int nativeEpos2DestroyHandle(long commBoxDesc);

    private native int nativeEpos2Connect(
        long commBoxDesc, String serverAddress, long timeout, String userID,
        Object contextObj);

    private native int nativeEpos2Disconnect(
        long commBoxDesc);

    protected native int nativeEpos2GetCommHistory(long commBoxDesc, 
        CommBoxHistoryCallbackAdapter callbackObject);

    protected native int nativeEpos2SendMessage(long commBoxDesc, 
        String message, String destinationUserID,
        CommBoxSendMessageCallbackAdapter callbackObject);

    protected native CommBoxStatusInfo nativeEpos2GetStatus(long commBoxDesc);

    //------------------------------ end native functions -------------------------------------------

    //-----------------------------public functions -----------------------------------------------

    /**
     * CommBox Constructor.
     *
     * @param context : Application's {@code Context}.
     */
    public CommBox(Context context) throws Epos2Exception {
        // Initialize log related instance members from native library.
        initializeOutputLogFunctions(context);

        //*****************************Log Manager Obtain Log**************************************
        outputLogCallFunction("CommBox", context);
        //*****************************************************************************************

        try {
            // NativeInitializer is reached by reflection. If loading or invoking it fails, the
            // exception is logged and printed, and construction continues.
            Class<?> classInitializer = Class.forName("com.epson.epos2.NativeInitializer");
            Method initializeMethod =
                classInitializer.getDeclaredMethod("initializeNativeEnv", Context.class);
            // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call
            // them.
            initializeMethod.setAccessible(true);
            initializeMethod.invoke(classInitializer, context);
        }
        catch (Exception e) {

            //**********************Log Manager Output Exception***************************************
            this.outputException("CommBox", e);
            //*****************************************************************************************

            e.printStackTrace();
        }

        // Kept for connect, which passes the context to the native connect call.
        mContext = context;

        // Initialize CommBox instance on the native library via JNI.
        initializeCommBoxInstance();

        //********************Log Manager Output Return Function for Obtain Log************************
        outputLogReturnFunction("CommBox", NO_EXCEPTION, context);
        //*****************************************************************************************
    }

    /**
     * Native function only : Initialize CommBox instance.
     *
     * @exception Epos2Exception
     */
    protected void initializeCommBoxInstance() throws Epos2Exception {
        long[] bufHandle = new long[1];
        // Native code writes the new handle into the one-element array. A nonzero status is
        // thrown, so the constructor fails and skips its return log.
        int errStatus = nativeEpos2CreateHandle(bufHandle);

        if (NO_EXCEPTION != errStatus) {
            throw new Epos2Exception(errStatus);
        }

        // The handle field is set only after a zero status.
        mCommBoxHandle = bufHandle[0];

        // Clear the local copy of the handle.
        bufHandle[0] = 0;
    }

    /**
     * Cleanup instance memory on the garbage collection.
     *
     * @exception Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Cut off relationship of instances
        mReceiveListener = null;

        // Both listeners are dropped before teardown, so events raised during the native
        // disconnect reach no listener.
        mConnectionListener = null;

        try {
            if (mCommBoxHandle != 0) {

                //*******************Log Manager Output Call function****************************************
                outputLogCallFunction("finalize");
                //******************************************************************************************

                nativeEpos2Disconnect(mCommBoxHandle);

                // Disconnect runs before destroy, so the session is closed while the handle is
                // still valid. Both return codes are ignored here.
                nativeEpos2DestroyHandle(mCommBoxHandle);

                // Zeroing the handle makes a second finalize do nothing. It also makes later calls
                // fail the handle checks instead of passing a destroyed handle to native code.
                mCommBoxHandle = 0;

            }
        }
        finally {
            super.finalize();
        }
    }

    /**
     * connect : Create a connection with Server or PC.
     *
     * @exception Epos2Exception
     *
     * @param target : The Server or PC communication settings.
     * @param timeout : Timeout
     * @param myId : ID of local device
     */
    public void connect(
        String target,
        int timeout,
        String myId
    ) throws Epos2Exception {

        //*****************************Log Manager Call function***********************************
        outputLogCallFunction("connect", target, timeout, myId);
        //*****************************************************************************************

        try {
            // A null target fails with error 1 before the handle is checked. A null myId is
            // allowed and is sent as an empty string.
            if (null == target) {
                throw new Epos2Exception(1);
            }

            // Check for mCommBoxHandle.
            checkHandle();

            // The substitute goes into a separate variable so that the return logs still record
            // the caller's original myId, null included.
            String paramMyId = myId;
            if (paramMyId == null) {
                paramMyId = "";
            }

            // Connect
            int errStatus =
                nativeEpos2Connect(mCommBoxHandle, target, timeout, paramMyId, mContext);

            // Any nonzero native status becomes the exception's error status. The catch below logs
            // it and rethrows the same exception.
            if (NO_EXCEPTION != errStatus) {
                // throw Exception
                throw new Epos2Exception(errStatus);
            }
        }
        catch (Epos2Exception ex) {

            //*********************Log Manager Output Exception*****************************************
            this.outputException("connect", ex);
            //*****************************************************************************************

            //**********************Log Manager Output Return Function for Obtain Log******************
            outputLogReturnFunction(
                "connect",
                ex.getErrorStatus(),
                target,
                timeout,
                myId
            );
            //*****************************************************************************************

            throw ex;
        }

        //**********************Log Manager Output Return Function for Obtain Log**********************
        outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout, myId);
        //*********************************************************************************************
    }

    /**
     * disconnect : Disconnect the communication with Server or PC.
     *
     * @exception Epos2Exception
     */
    public void disconnect()
        throws Epos2Exception{
        //********************Log Manager Call function***********************************************
        outputLogCallFunction("disconnect");
        //********************************************************************************************

        try {

            // Check for mCommBoxHandle.
            checkHandle();

            // Disconnect
            int errStatus = nativeEpos2Disconnect(mCommBoxHandle);

            if (NO_EXCEPTION != errStatus) {
                // throw Exception
                throw new Epos2Exception(errStatus);
            }
        }
        catch (Epos2Exception ex) {

            //******************************Log Manager Output Exception***************************
            this.outputException("disconnect", ex);
            //*************************************************************************************

            //***************************Log Manager Output Return Function for Obtain Log*********
            outputLogReturnFunction("disconnect", ex.getErrorStatus());
            //*************************************************************************************

            throw ex;
        }

        //****************************Log Manager Output Return Function for Obtain Log************
        outputLogReturnFunction("disconnect", NO_EXCEPTION);
        //******************************************************************************************
    }

    /**
     * checkHandle : check for CommBoxHandle.
     *
     * @exception Epos2Exception
     */
    protected void checkHandle() throws Epos2Exception {
        // Check for CommBox handle.
        if (mCommBoxHandle == 0) {
            // Used only by connect and disconnect; getCommHistory and sendMessage test the handle
            // inline with a different code.
            throw new Epos2Exception(255);
        }
    }

    /**
     * getCommHistory : Request the communication history; the result is passed to the
     * GetCommHistoryCallback.
     *
     * @exception Epos2Exception
     *
     * @param callback : GetCommHistoryCallback object
     */
    public void getCommHistory(GetCommHistoryCallback callback)
        throws Epos2Exception {

        //*************************** Log Manager Call function *********************************
        outputLogCallFunction("getCommHistory", callback);
        //***************************************************************************************

        try {

            // A missing handle is reported here with error 5. connect and disconnect use
            // checkHandle, which reports 255 for the same condition.
            if (mCommBoxHandle == 0) {
                throw new Epos2Exception(5);
            }

            if (callback == null) {
                throw new Epos2Exception(1);
            }

            // The history reaches the callback through the adapter, not through this return value.
            // A nonzero return is thrown here, and in that case the callback may never be invoked.
            int errState =
                nativeEpos2GetCommHistory(
                    mCommBoxHandle,
                    new CommBoxHistoryCallbackAdapter(
                        mCommBoxHandle,
                        callback,
                        this
                    )
                );

            if (errState != NO_EXCEPTION) {
                throw new Epos2Exception(errState);
            }
        }
        catch (Epos2Exception e) {

            //************************ Log Manager Output Exception *******************************
            outputException("getCommHistory", e);
            //*************************************************************************************

            //********************* Log Manager Output Return Function for Obtain Log ***************
            outputLogReturnFunction(
                "getCommHistory", e.getErrorStatus(),
                callback
            );
            //***************************************************************************************

            throw e;
        }

        //********************* Log Manager Output Return Function for Obtain Log *******************
        outputLogReturnFunction("getCommHistory", NO_EXCEPTION, callback);
        //***************************************************************************************
    }

    /**
     * sendMessage : Send a message; the result is passed to the SendMessageCallback.
     *
     * @exception Epos2Exception
     *
     * @param message : Message to send
     * @param targetId : Destination ID
     * @param callback : SendMessageCallback object
     */
    public void sendMessage(String message, String targetId,
                            SendMessageCallback callback)
        throws Epos2Exception {

        //*************************** Log Manager Call function *********************************
        outputLogCallFunction("sendMessage", message, targetId, callback);
        //***************************************************************************************

        try {

            // The handle test runs before the argument checks, so a null argument with a handle of
            // 0 still yields 5.
            if (mCommBoxHandle == 0) {
                throw new Epos2Exception(5);
            }

            // Message and callback are both required. Only targetId may be null, and it is then
            // sent as an empty string.
            if ((message == null) || (callback == null)) {
                throw new Epos2Exception(1);
            }

            // targetId itself stays unchanged for the logs; only the native call gets the
            // empty-string substitute.
            String paramTargetId = targetId;
            if (paramTargetId == null) {
                paramTargetId = "";
            }

            // As with history, a nonzero return is thrown, and the send result reaches the
            // callback only through the adapter.
            int errState =
                nativeEpos2SendMessage(
                    mCommBoxHandle,
                    message,
                    paramTargetId,
                    new CommBoxSendMessageCallbackAdapter(
                        mCommBoxHandle,
                        callback,
                        this
                    )
                );

            if (errState != NO_EXCEPTION) {
                throw new Epos2Exception(errState);
            }
        }
        catch (Epos2Exception e) {

            //************************ Log Manager Output Exception *******************************
            outputException("sendMessage", e);
            //*************************************************************************************

            //********************* Log Manager Output Return Function for Obtain Log ***************
            outputLogReturnFunction(
                "sendMessage", e.getErrorStatus(),
                message, targetId, callback
            );
            //***************************************************************************************

            throw e;
        }

        //********************* Log Manager Output Return Function for Obtain Log *******************
        outputLogReturnFunction("sendMessage", NO_EXCEPTION, message, targetId, callback);
        //*******************************************************************************************
    }

    /**
     * setReceiveEventListener : Register/ Remove a receive event listener (ReceiveListener).
     *
     * @param listener : ReceiveListener object
     */
    public void setReceiveEventListener(ReceiveListener listener) {

        // Listener changes are silently ignored while the handle is 0, which is the case once
        // finalize has reset it.
        if (mCommBoxHandle==0){
            return;
        }

        // Both branches store the argument, so passing null removes the listener.
        if (listener != null) {
            mReceiveListener = listener;
        } 
        else {
            mReceiveListener = null;
        }
    }

    /**
     * onCommBoxReceive : one of ReceiveListener functions
     *(ReceiveListener.onCommBoxReceive).
     *
     * @param commBoxHandle : Commbox instance handle. 
     * @param senderID : From Device ID
     * @param receiverID : Destination Device ID
     * @param message : Communication messages
     */
    protected void onCommBoxReceive(
        long   commBoxHandle,
        String senderID,
        String receiverID,
        String message
    ) {
        // The commBoxHandle argument is not used. The event goes to the current listener, if any,
        // with this instance as the source.
        if (null != mReceiveListener) {
            mReceiveListener.onCommBoxReceive(
                this,
                senderID,
                receiverID,
                message
            );
        }
    }

    /**
     * getCommHistory creates a new adapter for every request, so each request collects its own
     * list. As an inner class, its log calls go through the enclosing CommBox and record that
     * object's current handle, not the one stored here.
     */
    protected class CommBoxHistoryCallbackAdapter {
        private long mAdapterCommBoxHandle = 0;
        private GetCommHistoryCallback mCallback = null;
        private CommBox mCommBoxObj = null;
        private ArrayList <HashMap <String, String>> mHistoryList =
            new ArrayList<HashMap<String, String>>();

        public long getAdapterCommBoxHandle() {
            return mAdapterCommBoxHandle;
        }

        public CommBoxHistoryCallbackAdapter(
            long currentCbxHandle,
            GetCommHistoryCallback callback,
            CommBox commboxObj) {
            // The handle is captured at creation. getAdapterCommBoxHandle keeps returning this
            // value even after the CommBox resets its own handle to 0.
            mAdapterCommBoxHandle = currentCbxHandle;
            mCallback = callback;
            mCommBoxObj = commboxObj;
        }

        /**
         * Native function only : It is callbacked when communication history is obtained from the
         * device.
         */
        public void onCommBoxHistory(long commBoxHandle, int code) {

            //*********************** Log Manager Call function ************************************
            outputLogCallFunction("onCommBoxHistory", commBoxHandle, code);
            //**************************************************************************************

            if (mCallback != null) {
                //**************** Log Manager Output Event Information ******************************
                outputLogEvent("onCommBoxHistory", commBoxHandle, code);
                //************************************************************************************
                if (code == NO_EXCEPTION) {
                    // The accumulated list itself is handed to the callback on success, so an
                    // entry added by addHistory after this call would still appear in it.
                    mCallback.onGetCommHistory(mCommBoxObj, code, mHistoryList);
                }
                else {
                    // Any nonzero code delivers null rather than a partial list, even if entries
                    // were already added.
                    mCallback.onGetCommHistory(mCommBoxObj, code, null);
                }

            }

            //********************** Log Manager Output Return Function for Obtain Log **************
            outputLogReturnFunction("onCommBoxHistory", NO_EXCEPTION, commBoxHandle, code);
            //**************************************************************************************
        }

        /**
         * Native function only : Add Information of History to ArrayList.
         */
        public void addHistory(String senderID, String receiverID, String message) {
            // Each history entry is one map with the keys "senderId", "receiverId" and "message".
            // Readers of the history depend on these exact keys.
            HashMap<String, String> history = new HashMap<String, String>();
            history.put("senderId", senderID);
            history.put("receiverId", receiverID);
            history.put("message", message);
            mHistoryList.add(history);
        }
    }

    /**
     * Native function only : Callback adaptor class for getting send message event.
     */

    protected class CommBoxSendMessageCallbackAdapter {
        private long mAdapterCommBoxHandle = 0;
        /**
         * The listener receives the message ID narrowed from long to int, which keeps only the low
         * 32 bits. For example, 4294967297 (2^32 + 1) arrives as 1.
         */
        private SendMessageCallback mListener = null;
        private CommBox mCommBoxObj = null;

        public long getAdapterCommBoxHandle() {
            return mAdapterCommBoxHandle;
        }

        public CommBoxSendMessageCallbackAdapter(
            long currentCbxHandle,
            SendMessageCallback callback,
            CommBox commboxObj
        ) {
            mAdapterCommBoxHandle = currentCbxHandle;
            mListener = callback;
            mCommBoxObj = commboxObj;
        }

        /**
         * Native function only : It is callbacked when send message to Communication Box.
         */
        public void onCommBoxSendMessage(
            long commBoxHandle,
            int code,
            long messageID
        ) {

            //*********************** Log Manager Call function ************************************
            outputLogCallFunction(
                "onCommBoxSendMessage",
                commBoxHandle,
                code,
                messageID
            );
            //**************************************************************************************

            // Notify code of send message to the listener
            if (mListener != null) {
                //*********************** Log Manager Output Event Information *********************
                outputLogEvent(
                    "onCommBoxSendMessage",
                    commBoxHandle,
                    code,
                    messageID
                );
                //**********************************************************************************

                mListener.onCommBoxSendMessage(
                    mCommBoxObj,
                    code,
                    (int)messageID
                );
            }

            //*********************** Log Manager Output Return Function for Obtain Log ************
            outputLogReturnFunction(
                "onCommBoxSendMessage",
                NO_EXCEPTION,
                commBoxHandle,
                code,
                messageID
            );
            //**************************************************************************************
        }

    }

    public CommBoxStatusInfo getStatus() {

        //********************Log Manager Call function***********************************************
        this.outputLogCallFunction("getStatus");
        //********************************************************************************************

        CommBoxStatusInfo status;
        // No handle check here: the handle goes to native code even when it is 0. A null result is
        // logged with RETURN_NULL and returned to the caller as null.
        status = nativeEpos2GetStatus(mCommBoxHandle);

        if (status != null) {
            // connection is static, so it holds the last status read by any CommBox instance, not
            // only this one.
            connection = status.getConnection();

            //******************** Log Manager Output Return Function for Obtain Log ***************
            outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
            //**************************************************************************************
        }
        else {//for Exception

            //******************** Log Manager Output Return Function for Obtain Log ***************
            outputLogReturnFunction("getStatus", RETURN_NULL);
            //**************************************************************************************

        }

        return status;
    }

    /**
     * getAdmin :  get contactAdmin
     *
     * @return Empty string.
     */
    public String getAdmin() {
        // Log start
        this.outputLogCallFunction("getAdmin");
        this.outputLogReturnFunction("getAdmin", NO_EXCEPTION);

        // Always an empty string; nothing is read from the device.
        return "";
    }

    /**
     * getLocation : get contactLocation
     *
     * @return Empty string.
     */
    public String getLocation() {
        // Log start
        this.outputLogCallFunction("getLocation");
        this.outputLogReturnFunction("getLocation", NO_EXCEPTION);

        // Always an empty string; nothing is read from the device.
        return "";
    }

    /**
     * setConnectionEventListener: Register a connection event listener.
     *
     * @param listener: ConnectionListener object
     */
    public void setConnectionEventListener(ConnectionListener listener) {

        // Same rule as the receive listener: ignored while the handle is 0, and null removes the
        // current listener.
        if (mCommBoxHandle == 0) {
            return;
        }

        if (listener != null) {
            mConnectionListener = listener;
        } else {
            mConnectionListener = null;
        }
    }
    /**
     * onConnection : one of ConnectionListener functions (onConnection).
     *
     * @param connectionEvent : Event Code.
     */
    private void onConnection(int connectionEvent) {

        //******************************Log Manager Call function*****************************
        outputLogCallFunction("onConnection", connectionEvent);
        //*************************************************************************************

        if (null != mConnectionListener) {

            //******************************Log Manager Output Event Information*****************
            outputLogEvent("onConnection", connectionEvent);
            //*************************************************************************************

            mConnectionListener.onConnection(this, connectionEvent);
        }

        //******************************Log Manager Output Return Function for Obtain Log**********
        outputLogReturnFunction("onConnection", NO_EXCEPTION, connectionEvent);
        //*************************************************************************************

    }
    
    //-----------------------private work functions --------------------------------------------
    //------------------------------------------------------------------------
    //  log function
    //------------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //
    // Function : Initialize log related instance members from native library.
    //
    //-----------------------------------------------------------------------
    private void initializeOutputLogFunctions(Context context) throws Epos2Exception {
        // Must run before the first log call, because the log helpers use the Method fields it
        // sets. It also reads the log settings with the context. Any failure is only printed,
        // which can leave some Method fields null.
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

            mOutputLogCallFunctionMethod =
                mClassOutputLog.getDeclaredMethod(
                    "outputLogCallFunction", String.class, long.class, Object[].class);
            mOutputLogCallFunctionMethod.setAccessible(true);

            mOutputLogReturnFunctionMethod =
                mClassOutputLog.getDeclaredMethod(
                    "outputLogReturnFunction", String.class, long.class, int.class, Object[].class);
            mOutputLogReturnFunctionMethod.setAccessible(true);

            mOutputExceptionMethod =
                mClassOutputLog.getDeclaredMethod(
                    "outputException", String.class, long.class, Exception.class);
            mOutputExceptionMethod.setAccessible(true);

            mOutputLogEventMethod =
                mClassOutputLog.getDeclaredMethod(
                    "outputLogEvent", String.class, long.class, Object[].class);
            mOutputLogEventMethod.setAccessible(true);

            mReadLogSettingsMethod =
                mClassOutputLog.getDeclaredMethod("readLogSettings", Context.class);
            mReadLogSettingsMethod.setAccessible(true);

            // The log settings are read once per CommBox, before the constructor's first log
            // entry.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //-----------------------------------------------------------------------
    //
    // Function : Output log about Call function.
    //
    //-----------------------------------------------------------------------
    private void outputLogCallFunction(String methodName, Object... param) {
        // Call log-manager function of the outputLogCallFunction().
        try {
            // If the Method field is null or the call fails, invoke throws and the exception is
            // ignored, so logging never interrupts the calling operation. param is passed as a
            // single element that fills the Object[] parameter. The handle logged is the current
            // one, which is 0 for the constructor's entry log.
            mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, param);
        }
        catch (Exception e) {
            // no operation.
        }
    }
    //-----------------------------------------------------------------------
    //
    // Function : Output log about Return function.
    //
    //-----------------------------------------------------------------------
    private void outputLogReturnFunction(String methodName, int result, Object... param) {
        // Call log-manager function of the outputLogReturnFunction().
        try {
            // Same pattern as the call log. result is either the error status of the thrown
            // exception or NO_EXCEPTION.
            mOutputLogReturnFunctionMethod.invoke(
                mClassOutputLog, methodName, mCommBoxHandle, result, param);
        }
        catch (Exception e) {
            // no operation.
        }
    }
    //-----------------------------------------------------------------------
    //
    // Function : Output Exception information.
    //
    //-----------------------------------------------------------------------
    private void outputException(String methodName, Exception exception) {

        //Call log-manager function of the outputException().
        try {
            // Failures while logging an exception are ignored, so the original exception is still
            // rethrown by the caller.
            mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, exception);
        }
        catch (Exception e) {
            // no operation.
        }
    }
    //-----------------------------------------------------------------------
    //
    // Function : Output Event information.
    //
    //-----------------------------------------------------------------------
    private void outputLogEvent(String methodName, Object... param) {
        //Call log-manager function of the outputLogEvent().
        try {
            // Event logs are written only when a listener or callback is present, just before it
            // is notified.
            mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, param);
        }
        catch (Exception e) {
            // no operation.
        }
    }
    //------------------------------------------------------------------------
    //  end log function
    //------------------------------------------------------------------------

}
