package com.melrevo.qingquvideo.http;

/**
 * The backend's reply envelope: code 200 carries data, any other code a failure message.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public T getData() { return data; }

    public boolean isSuccess() { return code == 200; }
}
