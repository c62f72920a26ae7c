/*
 * Wraps the three ways a server request can fail (network error, HTTP status, data parse error) so
 * that makeToast can show the matching message. The private constructor means instances come only
 * from the three static factories.
 */
package com.miralin.app;

import java.net.SocketTimeoutException;

import android.content.Context;
import android.widget.Toast;

/**
 * 访问服务器失败（网络、HTTP 状态码、数据解析）时由 AppContext 抛出；服务器拒绝的请求不抛出，
 * 而是返回 success 为 false 的 Result。
 */
public class AppException extends Exception {

	private static final int TYPE_NETWORK = 1;
	private static final int TYPE_HTTP_CODE = 2;
	private static final int TYPE_JSON = 3;

	/**
	 * Chooses the message in makeToast; only the factories set it.
	 */
	private final int type;
	/**
	 * The HTTP status for TYPE_HTTP_CODE, and 0 for the other two types.
	 */
	private final int code;

	private AppException(int type, int code, Exception cause) {
		super("type " + type + ", code " + code, cause);
		this.type = type;
		this.code = code;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/** 提示用户请求失败的原因 */
	public void makeToast(Context ctx) {
		String message;
		switch (type) {
		case TYPE_HTTP_CODE:
			message = "服务器响应异常，错误码：" + code;
			break;
		case TYPE_JSON:
			message = "数据解析异常";
			break;
		// Network type: a timeout cause gets the retry message, and any other cause, including
		// none, gets the check-settings message.
		default:
			message = getCause() instanceof SocketTimeoutException ? "网络连接超时，请稍后重试"
					: "网络连接失败，请检查网络设置";
			break;
		}
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
