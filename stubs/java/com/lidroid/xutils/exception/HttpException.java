// Stand-in for xUtils 2's HttpException: a failed request (error status or I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    /**
     * The status is only in the message; xUtils keeps it as getExceptionCode().
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
