package com.zhouyou.http.exception;

/**
 * Stand-in for RxEasyHttp's ApiException (com.zhouyou.http, not served): why a request failed (no
 * connection, an HTTP error status, ...), with the cause kept.
 */
public class ApiException extends Exception {
    public ApiException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public static ApiException handleException(Throwable e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(e);
    }
}
