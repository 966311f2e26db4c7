/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo: how an upload ended.
 */
package com.qiniu.android.http;

import org.json.JSONObject;

public final class ResponseInfo {

    /** statusCode when the request got no reply. */
    public static final int NETWORK_ERROR = -1;

    public final int statusCode;
    /** Null when the upload succeeded. */
    public final String error;
    /** The storage's JSON reply ({"key":..,"hash":..}) when the upload succeeded, else null. */
    public final JSONObject response;
    /** Where the file was sent (Configuration.uploadHost). */
    public final String host;

    public ResponseInfo(int statusCode, String error, JSONObject response, String host) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
        this.host = host;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + ", response=" + response + ", host=" + host + "}";
    }
}
