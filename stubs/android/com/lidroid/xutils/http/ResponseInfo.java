// Replacement for xUtils' ResponseInfo: the status code and body text of a successful response.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final String body;

	public ResponseInfo(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}
}
