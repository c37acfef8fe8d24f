package com.epson.eposdevice;

import android.content.Context;

/**
 * ePOS-Device ログの設定等を行うクラスです。
 *
 */
public class Log {

    /**
     * ePOS-Device ログ設定を一時設定とすることを示す定数。
     */
    public static final int LOG_TEMPORARY = 0;

    /**
     * ePOS-Device ログ設定を恒久設定とすることを示す定数。
     */
    public static final int LOG_PERMANENT = 1;

    /**
     * ePOS-Device ログを出力しないことを示す定数。
     */
    public static final int LOG_DISABLE = 0;

    /**
     * ePOS-Device ログの出力先をストレージとすることを示す定数。
     */
    public static final int LOG_STORAGE = 1;

    /**
     * ePOS-Device ログの出力先を指定のTCPノードとすることを示す定数。
     */
    public static final int LOG_TCP = 2;

    /**
     * ePOS-Device ログのログレベルを示す定数。
     */
    public static final int LOG_LOW = 0;

    static {
        try {
            // Loads 'eposdevice' as Device does, so that a first call to setLogSettings finds its
            // native method.
            System.loadLibrary("eposdevice");
        } catch (NoClassDefFoundError e) {
        }
    }

    /**
     * Returns 0 on success. Any other value is an error status.
     */
    private native static int eposSetLogSettings(String path, int period, int enabled,
                                                 String ipAddress, int port, int logSize, int logLevel);

    /**
     * ePOS-Device ログ情報の設定をします。
     * @param context 現在のContext。外部ファイルディレクトリを取得できない場合は空のパスを使用します。
     * @param period ログ設定の期間。{@link #LOG_TEMPORARY}，{@link #LOG_PERMANENT}。
     * @param enabled ログの出力先。{@link #LOG_DISABLE}，{@link #LOG_STORAGE}，{@link #LOG_TCP}。
     * @param ipAddress ログ出力が {@link #LOG_TCP} の場合に出力する先のIPアドレス。
     * @param port ログ出力が {@link #LOG_TCP} の場合に出力する先のポート番号。
     * @param logSize ログのサイズ。
     * @param logLevel ログのログレベル。
     * @throws EposException 設定に失敗した場合に発生します。
     */
    public static void setLogSettings(Context context, int period, int enabled,
                                      String ipAddress, int port, int logSize, int logLevel) throws EposException {

        // If the external files directory cannot be read, for example when the call returns null
        // or context is null, an empty path is passed instead of failing.
        String storagePath = "";
        try {
            storagePath = context.getExternalFilesDir(null).toString();
        }
        catch (Exception e) {
            storagePath = "";
        }
        
        int errStatus = eposSetLogSettings(storagePath, period, enabled, ipAddress, port, logSize, logLevel);

        // A nonzero native status is thrown unchanged inside EposException.
        if (errStatus != 0) {
            throw new EposException(errStatus);
        }
}

}
