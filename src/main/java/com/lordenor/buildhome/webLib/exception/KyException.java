/*
 * Checked exception carrying an integer error code and a report flag, with helpers that map other
 * exceptions to codes. Codes fall into families: network 1000 and up, content 2000, JSON 3000,
 * file 4000, cancel 5000, unknown 9000 and up. STATUS_OK is 0 and STATUS_CANCELED is -1.
 */
package com.lordenor.buildhome.webLib.exception;

import org.json.JSONException;

public class KyException extends Exception{
    public static final int SINGLE_SIGN_ON = -99;
    public static final int USER_CANCEL = 5000;
    public static final int FILE_ERROR = 4000;
    public static final int JSON_ERROR = 3000;

    public static final int NETWORK_ERROR = 1000;
    /**
     * Equals 1001, one step above the general network code.
     */
    public static final int NETWORK_CONNECT_TIMEOUT_ERROR = NETWORK_ERROR + 1;
    public static final int CONTENT_ERROR = 2000;
    public static final int UNKNOWN_ERROR = 9000;
    public static final int STATUS_OK = 0;
    public static final int STATUS_CANCELED = -1;
    public static final int REMOTE_LOGIN_ERROR = 10000;
    /**
     * Equals 9001.
     */
    public static final int UNKNOWN_NETWORK_ERROR = UNKNOWN_ERROR + 1;
    public static final int LOGIN_TIME_OUT = 9;
    /**
     * Defaults to true; only the three-argument constructors can set it false.
     */
    private boolean report = true;
    private final int error ;

    public int getError() {
        return error;
    }

    /**
     * Compares exact classes, so subclasses of InterruptedException or JSONException map to
     * UNKNOWN_ERROR. For example, an InterruptedException gives -1.
     */
    public static int getCode(Exception exception){
        if (exception.getClass().equals(InterruptedException.class)){
            return KyException.STATUS_CANCELED;
        }
        if(exception.getClass().equals(JSONException.class)){
            return KyException.JSON_ERROR;
        }
        return KyException.UNKNOWN_ERROR;
    }
    /**
     * Returns e itself only when its class is exactly KyException. Anything else is wrapped with
     * code STATUS_OK and its message, and a null e gets a fixed fallback message.
     */
    public static KyException create(Exception e){
        if(e != null && e.getClass().equals(KyException.class)) return (KyException)e;
        return new KyException(STATUS_OK,e != null?e.getMessage():"不明异常!");

    }

    public KyException(int error, String msg, boolean report){
        super(msg);
        this.error = error;
        this.report = report;
    }

    /**
     * Keeps only the throwable's message, not the throwable as cause.
     */
    public KyException(int error, Throwable throwable, boolean report){
        super(throwable.getMessage());
        this.error = error;
        this.report = report;
    }
    /**
     * Two-argument constructors always set report to true.
     */
    public KyException(int error,String msg){
        this(error,msg,true);
    }
    public KyException(int error,Throwable throwable){
        this(error,throwable,true);
    }

    /**
     * Example: new KyException(1001, "timeout") prints "error:
     * 1001-com.lordenor.buildhome.webLib.exception.KyException: timeout".
     */
    @Override
    public String toString() {
        return "error: " + error + "-" + super.toString();
    }
    public boolean isReport(){
        return report;
    }
}
