/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves. send() makes the real request through
 * java.net.HttpURLConnection on a background thread and answers the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	/**
	 * This stub's send returns nothing, unlike xUtils 2, whose send returns an HttpHandler for the
	 * request, and it never calls the callback's onStart.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method.name());
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.toFormBody());
				}
				final int code = connection.getResponseCode();
				if (code >= 300) {
					final String msg = code + " " + connection.getResponseMessage();
					main.post(() -> callBack.onFailure(new HttpException(msg), msg));
					return;
				}
				final String result = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
			} catch (final IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(e.toString()), e.toString()));
			}
		}).start();
	}
}
