// Replacement for xUtils' HttpUtils: sends a form-encoded UTF-8 request on a worker thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		// Starts a fresh thread for each call and returns no handler, unlike xUtils, which runs
		// requests on a pool and returns a handler that can cancel them.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(params.toFormBody().getBytes("UTF-8"));
					out.close();
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String body = in == null ? "" : read(in);
					conn.disconnect();
					if (code >= 200 && code < 300) {
						mainHandler.post(new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>(code, body));
							}
						});
					} else {
						// On an error status, onFailure gets the response body as its message,
						// where xUtils passes the status reason phrase.
						fail(callBack, new HttpException("HTTP " + code, null), body);
					}
				} catch (final Exception e) {
					fail(callBack, new HttpException(e.getMessage(), e), e.getMessage());
				}
			}
		}.start();
	}

	private <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
