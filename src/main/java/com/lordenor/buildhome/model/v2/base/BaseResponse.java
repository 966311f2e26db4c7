package com.lordenor.buildhome.model.v2.base;

/**
 * Envelope of the ZhuJiaWebApi.ashx replies: {status, msg, data}; status 1 means success.
 */
public class BaseResponse<T> {

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSucceed() {
        return status == 1;
    }
}
