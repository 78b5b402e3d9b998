package com.melrevo.qingquvideo.http;

/**
 * The backend's reply envelope: code SUCCESS_CODE carries data, any other code a failure message.
 */
public class BaseResponse<T> {
    public static final int SUCCESS_CODE = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public T getData() { return data; }

    public boolean isSuccess() { return code == SUCCESS_CODE; }
}
