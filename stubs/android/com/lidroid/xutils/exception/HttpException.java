// Replacement for xUtils' HttpException: a failed request (error status or I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
